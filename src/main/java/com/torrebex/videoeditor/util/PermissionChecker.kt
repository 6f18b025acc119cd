/*
 * Checks whether one permission is granted, both as a Context extension and through an object
 * wrapper for callers without extension syntax; below API 23 it always reports true.
 */
package com.torrebex.videoeditor.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat

/**
 * Check if the permission has been granted.
 */
fun Context.hasPermission(permission: String): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

object PermissionChecker {
    fun hasPermission(context: Context, permission: String): Boolean = context.hasPermission(permission)
}
