/*
 * Collects the granted and denied permission names handed to PermissionFragment's callback; both
 * lists are only appended to.
 */
package com.evrario.lib_permission

/**
 * 权限回调结果
 */
class PermissionResult {

    private val granted = arrayListOf<String>()
    private val denied = arrayListOf<String>()

    fun addGranted(permissions: List<String>) {
        granted.addAll(permissions)
    }

    fun addDenied(permissions: List<String>) {
        denied.addAll(permissions)
    }
}
