/*
 * Collects granted and denied permission names by appending lists; only the denied list can be
 * read, and denied returns the backing list itself.
 */
package com.evrario.lib.androidx.permission

class PermissionResult {

    private val grantedPermissions = ArrayList<String>()

    private val deniedPermissions = ArrayList<String>()

    fun addGranted(permissions: List<String>) {
        grantedPermissions.addAll(permissions)
    }

    fun addDenied(permissions: List<String>) {
        deniedPermissions.addAll(permissions)
    }

    val denied: List<String>
        get() {
            return deniedPermissions
        }
}
