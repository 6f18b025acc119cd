/*
 * Receives the flattened permission list when the dialog's grant button is pressed.
 */
package com.torrebex.videoeditor.ui.newui

/**
 * 权限结果监听器
 */
interface PermissionResultListener {

    fun onPermissionsResult(permissions: List<String>)

}
