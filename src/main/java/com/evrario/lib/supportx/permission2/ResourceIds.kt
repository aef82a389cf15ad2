/*
 * Collects the layout, view id and drawable ids of the permission screens from the app's R into
 * one object, grouped by resource kind. The permission code uses these names instead of importing
 * R. Each value is a plain Int id, read when its group object is first used.
 */
package com.evrario.lib.supportx.permission2

import com.evrario.sffood.user.R

/**
 * The resource ids of the permission views, taken from the app's R.
 */
object ResourceIds {
    /**
     * Layouts for the permission fragments, the multi-permission dialog and the item views.
     */
    object LayoutIds {
        val fragmentPermission = R.layout.fragment_permission
        val fragmentPermManage = R.layout.fragment_perm_manage
        val multiSpecialPermissionDialog = R.layout.dialog_multi_special_permission
        val specialPermissionView = R.layout.special_permission_view
        val permView = R.layout.perm_view
    }

    object ViewIds {
        val contentTv = R.id.contentTv
        val recyclerView = R.id.recyclerView
        val confirmText = R.id.confirmText
        val permissionList = R.id.permissionList
        val permissionTitle = R.id.permissionTitle
        val permissionSwitch = R.id.permissionSwitch
        val tvPermTitle = R.id.tvPermTitle
        val tvPermStatus = R.id.tvPermStatus
        val tvPermDesc = R.id.tvPermDesc
    }

    /**
     * Backgrounds for the permission screen and for each item view.
     */
    object DrawableIds {
        val permissionBackground = R.drawable.permission_background
        val permViewBackground = R.drawable.perm_view_background
    }
}
