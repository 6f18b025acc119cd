/*
 * Lets the permission request dialog report a close without granting.
 */
package com.torrebex.videoeditor.ui.newui

interface PermissionDialogListener {

    fun onClose()

}
