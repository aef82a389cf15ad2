/*
 * Acts as the entry point for permission handling. requestPermissions forwards the request, with
 * its explanation text and result callback, to PermissionRequestHelper. The other methods send the
 * user to system settings screens for switches that a runtime dialog cannot grant. Each settings
 * opener tries a dedicated screen first and falls back to this app's details page when the Android
 * version lacks that screen or starting it throws. openAppSettings itself has no fallback, so an
 * exception there reaches the caller.
 */
package com.evrario.lib.supportx.permission2

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.supportx.permission2.internal.PermissionRequestHelper
import com.evrario.lib.supportx.permission2.internal.impl.PermissionDelegate

object PermissionHelper {
    private var callback: PermissionCallback = PermissionDelegate()

    /**
     * 展示 Dialog，解释请求当前权限的主要原因，然后弹起系统权限请求框.
     * @param desc 解释原因.
     * @param permissionTypes 需要请求的权限类型.
     * @param resultCallback 权限请求结果的回调. 通过：[PermissionResult.Granted] / 拒绝：[PermissionResult.Denied(List<SFPermissionType>)]
     *
     */
    fun requestPermissions(
        activity: FragmentActivity,
        desc: String,
        permissionTypes: List<SFPermissionType>,
        resultCallback: ((PermissionResult) -> Unit),
        failPermissionDeny: ((List<String>, () -> Unit) -> Unit)? = null
    ) {
        PermissionRequestHelper.requestPermissions(activity,desc,permissionTypes,resultCallback,failPermissionDeny)
    }

    /* Special kind of permission. */
    fun openNotificationSettings(context: Context){
        try {
            //判断是android 8.0以上  去打开应用通知权限控制页面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                context.startActivity(intent)
            } else {
                openAppSettings(context)
            }
        }catch (e:Exception){
            e.printStackTrace()
            openAppSettings(context)
        }
    }

    fun openLocationSettings(context: Context){
        try {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if(context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }catch (e:Exception){
            e.printStackTrace()
            openAppSettings(context)
        }
    }

    fun openOverlaySettings(context: Context){
        try {
            // The overlay permission screen exists from API 23; older versions show the app
            // details page instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                // The package: URI opens the overlay toggle for this app rather than the list of
                // all apps.
                intent.data = Uri.parse("package:" + context.packageName)
                if(context !is Activity){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }else{
                openAppSettings(context)
            }
        }catch (e:Exception){
            e.printStackTrace()
            openAppSettings(context)
        }
    }

    /**
     * Returns false when there is no adapter or when enable() could not start turning Bluetooth
     * on; true does not mean Bluetooth is already on.
     */
    fun enableBluetooth():Boolean{
        // A device without Bluetooth has no adapter.
        return BluetoothAdapter.getDefaultAdapter()?.enable() ?: false
    }

    fun openAppSettings(context: Context){
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if(context !is Activity){
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Opens this app's entry in system settings, identified by a URI of the form
        // package:<applicationId>.
        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        localIntent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(localIntent)
    }
}
