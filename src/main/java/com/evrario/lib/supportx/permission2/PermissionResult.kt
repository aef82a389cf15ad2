package com.evrario.lib.supportx.permission2

/**
 * 权限请求的最终结果.
 */
sealed class PermissionResult {

    /* 权限通过. */
    object Granted: PermissionResult()

    /* Denied: 申请的权限中，出现了没被允许的权限. */
    class Denied(private val failPermission: List<SFPermissionType>): PermissionResult()
}
