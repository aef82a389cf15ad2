/*
 * Shows a two-button dialog that asks the user to enable a permission in system settings, and
 * separately maps each permission type to the settings action that enables it. showSettingsDialog
 * only reports which button was pressed through its callbacks. Opening a screen is done by
 * openSettings, which routes each SFPermissionType to a PermissionHelper call.
 */
package com.evrario.lib.supportx.permission2.internal

import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.SFPermissionType

internal object PermissionDialogHelper {
    fun showSettingsDialog(
        fragmentActivity: FragmentActivity,
        permissionType: SFPermissionType,
        cancelCallback: () -> Unit,
        confirmCallback: () -> Unit
    ) {
        DialogBuilderFactory.builder(fragmentActivity)
            .setTitle("应用申请开启功能")
            .setMessage("请前往「系统设置」开启以下功能：\n${permissionName(permissionType)}")
            .addButton(
                DialogFragmentButton(
                    "取消",
                    DialogStyle.CancelStyle,
                    { dialog ->
                        dialog.dismissAllowingStateLoss()
                        // dismissAllowingStateLoss keeps a tap made after the activity saved its
                        // state from throwing, and the callback runs only after the dialog is
                        // dismissed.
                        cancelCallback.invoke()
                    }
                ))
            .addButton(
                DialogFragmentButton("去设置",
                    DialogStyle.PrimaryStyle,
                    { dialog ->
                        dialog.dismissAllowingStateLoss()
                        // Same order as the cancel button: dismiss first, then hand control to the
                        // caller.
                        confirmCallback.invoke()
                    }
                )
            )
            .create()
            .show()
    }

    /**
     * Because this when is used as an expression, it must cover every SFPermissionType constant,
     * so adding a constant fails compilation until a label is added here.
     */
    private fun permissionName(type: SFPermissionType) = when (type) {
        SFPermissionType.Camera -> "相机权限"
        SFPermissionType.Photo -> "相册读取权限"
        SFPermissionType.ReadWrite -> "文件读写权限"
        SFPermissionType.PhoneState -> "读取电话状态权限"
        SFPermissionType.Location -> "位置权限"
        SFPermissionType.Notification -> "开启通知开关"
        SFPermissionType.GPS -> "开启GPS开关"
        SFPermissionType.Bluetooth -> "开启蓝牙开关"
        SFPermissionType.FloatWindow -> "开启悬浮窗开关"
    }

    fun openSettings(fragmentActivity: FragmentActivity, permissionType: SFPermissionType) {
        // Runtime permissions (Camera, Photo, ReadWrite, PhoneState, Location) fall to else and
        // open the app details page, where the user can toggle them.
        when (permissionType) {
            SFPermissionType.Notification -> {
                PermissionHelper.openNotificationSettings(fragmentActivity)
            }
            SFPermissionType.GPS -> {
                PermissionHelper.openLocationSettings(fragmentActivity)
            }
            SFPermissionType.Bluetooth -> {
                // Bluetooth is switched on directly without opening a screen, and the Boolean
                // result is ignored here.
                PermissionHelper.enableBluetooth()
            }
            SFPermissionType.FloatWindow -> {
                PermissionHelper.openOverlaySettings(fragmentActivity)
            }
            else -> PermissionHelper.openAppSettings(fragmentActivity)
        }
    }
}
