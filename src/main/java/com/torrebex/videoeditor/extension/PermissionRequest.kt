package com.torrebex.videoeditor.extension

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * One runtime permission request and its callbacks, configured by the requestPermissions blocks.
 * A permission that warrants a rationale is asked again unless the caller handles onShowRationale.
 */
class PermissionRequest(
        val activity: FragmentActivity,
        val parentFragment: Fragment? = null
) {
    var permissions: MutableList<String> = mutableListOf()
    var onGranted: () -> Unit = {}
    var onDenied: (List<String>) -> Unit = {}
    var onNeverAskAgain: (List<String>) -> Unit = {}
    var onShowRationale: (PermissionRequestAgain) -> Unit = { it.retry() }

    fun request(vararg permissions: String) = request(permissions.toList())

    fun request(permissions: List<String>) {
        this.permissions = permissions.toMutableList()
    }

    fun permissions(vararg permissions: String) = request(permissions.toList())

    fun onGranted(block: () -> Unit) {
        onGranted = block
    }

    fun onAccepted(block: () -> Unit) = onGranted(block)

    fun onDenied(block: (List<String>) -> Unit) {
        onDenied = block
    }

    fun onForeverDenied(block: (List<String>) -> Unit) {
        onNeverAskAgain = block
    }
}
