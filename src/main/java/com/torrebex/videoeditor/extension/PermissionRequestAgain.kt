/*
 * Retry handle: retry asks again for the stored permissions under their original code, so the
 * registered request receives the result.
 */
package com.torrebex.videoeditor.extension

data class PermissionRequestAgain(
        private val kPermissionFragment: KPermissionFragment,
        private val permissions: MutableList<String>,
        private val requestCode: Int
) {
    fun retry() {
        kPermissionFragment.requestPermissions(permissions.toTypedArray(), requestCode)
    }
}
