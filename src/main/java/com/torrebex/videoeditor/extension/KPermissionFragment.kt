/*
 * Headless fragment that shows runtime permission prompts and hands each result to the
 * PermissionRequest registered under the same code. onRequestPermissionsResult sorts the answers
 * into granted, denied and permanently denied, then calls at most one callback of that request. It
 * also answers activity results for two fixed codes by reporting whether the app may write system
 * settings or draw overlays.
 */
package com.torrebex.videoeditor.extension

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment

class KPermissionFragment() : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes so a pending prompt's result still reaches this
        // instance.
        retainInstance = true
    }

    fun askPermissions(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permanentlyDeniedPermissions = mutableListOf<String>()
        val deniedPermissions = mutableListOf<String>()
        val grantedPermissions = mutableListOf<String>()

        permissions.forEachIndexed { index, permission ->
            when {
                // 权限拒绝
                grantResults[index] == PackageManager.PERMISSION_DENIED -> {
                    // 判断是否要弹窗提示
                    val list = if (shouldShowRequestPermissionRationale(permission)) {
                        deniedPermissions
                    } else {
                        // A denial with no rationale left to show is treated as never-ask-again.
                        permanentlyDeniedPermissions
                    }
                    list.add(permission)
                }
                // 权限允许
                grantResults[index] == PackageManager.PERMISSION_GRANTED ->
                    grantedPermissions.add(permission)
            }
        }

        val callback = CallbackRegistry.removeCallback(requestCode)
        // At most one callback runs, checked in the order never-ask-again, denied, granted; e.g.
        // one permanent and one plain denial report only the permanent list.
        callback?.run {
            // 如果拒绝了，拒绝之后首先要看他是永久拒绝还是单纯暂时拒绝
            if (permanentlyDeniedPermissions.isNotEmpty()) {
                this.onNeverAskAgain.invoke(permanentlyDeniedPermissions)
            } else if (deniedPermissions.isNotEmpty()) {
                this.onDenied.invoke(deniedPermissions)
            } else if (grantedPermissions.isNotEmpty()) {
                // An interrupted prompt answers with empty arrays and counts as cancelled.
                this.onGranted.invoke()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks below need API 23, so on older versions the listener is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        when (val listener = CallbackRegistry.getListener(requestCode)) {
            null -> return
            else -> {
                when (requestCode) {
                    // These codes are fixed rather than taken from the counter; any other code
                    // with a listener does nothing.
                    241 -> listener.invoke(Settings.System.canWrite(requireContext()))
                    242 -> listener.invoke(Settings.canDrawOverlays(requireContext()))
                }
            }
        }
    }
}
