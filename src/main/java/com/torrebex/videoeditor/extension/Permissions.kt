/*
 * Kotlin builder entry points for runtime permissions from an activity or fragment: the block
 * configures a PermissionRequest, then dispatchRequest acts on it. If everything is already
 * granted, onGranted runs at once. Otherwise the request is registered under a code, and the
 * missing permissions are either handed to onShowRationale as a retry handle or asked directly
 * through a shared headless KPermissionFragment.
 */
package com.torrebex.videoeditor.extension

import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
fun FragmentActivity.requestPermissions(init: PermissionRequest.() -> Unit) {
    // init runs before dispatch, so the permissions and callbacks set in the block are what get
    // checked.
    val request = PermissionRequest(
            activity = this,
    )
    init.invoke(request)
    request.dispatchRequest()
}

@RequiresApi(Build.VERSION_CODES.M)
fun Fragment.requestPermissions(init: PermissionRequest.() -> Unit) {
    // requireActivity throws if this fragment is not attached.
    val request = PermissionRequest(
            activity = this.requireActivity(),
            parentFragment = this,
    )
    init.invoke(request)
    request.dispatchRequest()
}

@RequiresApi(Build.VERSION_CODES.M)
@JvmName("requestPermissionsOf")
fun requestPermissions(activity: FragmentActivity, init: PermissionRequest.() -> Unit) =
        activity.requestPermissions(init)

@RequiresApi(Build.VERSION_CODES.M)
@JvmName("requestPermissionsOf")
fun requestPermissions(fragment: Fragment, init: PermissionRequest.() -> Unit) =
        fragment.requestPermissions(init)

private fun isPermissionGranted(activity: FragmentActivity, permission: String): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}

@RequiresApi(Build.VERSION_CODES.M)
private fun PermissionRequest.dispatchRequest() {
    // An empty list calls no callback at all, not even onGranted.
    if (this.permissions.isEmpty()) {
        return
    }
    // When nothing is missing it calls onGranted itself, so a true result means the caller has
    // already been told.
    fun fullyGranted(): Boolean {
        val failed = mutableListOf<String>()
        this.permissions.forEach { permission ->
            if (!isPermissionGranted(this.activity, permission)) {
                failed.add(permission)
            }
        }
        return if (failed.isEmpty()) {
            this.onGranted.invoke()
            true
        } else false
    }

    if (!fullyGranted()) {
        // Registered only for a request that goes on to a prompt, whose result removes it.
        val requestCode = CallbackRegistry.addCallback(this)
        val deniedPermissions = mutableListOf<String>()
        val permanentlyDeniedPermissions = mutableListOf<String>()
        this.permissions.forEach {
            // When one warrants a rationale, the caller gets onShowRationale, whose retry asks for
            // all missing ones; otherwise they are requested at once. One request per code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, it)) {
                deniedPermissions.add(it)
            } else {
                permanentlyDeniedPermissions.add(it)
            }
        }
        // just requires granting the access
        if (deniedPermissions.isNotEmpty()) {
            val fragment = this.getOrCreateFragment()
            this.onShowRationale.invoke(
                    PermissionRequestAgain(
                            kPermissionFragment = fragment,
                            permissions = (deniedPermissions + permanentlyDeniedPermissions).toMutableList(),
                            requestCode = requestCode,
                    )
            )
        } else if (permanentlyDeniedPermissions.isNotEmpty()) {
            val fragment = this.getOrCreateFragment()
            fragment.askPermissions(permanentlyDeniedPermissions.toTypedArray(), requestCode)
        }
    }
}

private fun PermissionRequest.getOrCreateFragment(): KPermissionFragment {
    // A request from a fragment hosts the helper in its child manager; otherwise the activity's
    // manager hosts it.
    val fragmentManager: FragmentManager = (this.parentFragment?.childFragmentManager
            ?: this.activity.supportFragmentManager)
    // The fixed tag lets later requests reuse one helper fragment per manager.
    val fragment = fragmentManager.findFragmentByTag("base.k.permission.fragment.tag")
    if (fragment is KPermissionFragment) {
        return fragment
    }
    val result = KPermissionFragment()
    fragmentManager.beginTransaction()
            .add(result, "base.k.permission.fragment.tag")
            .commitNowAllowingStateLoss()
    return result
}
