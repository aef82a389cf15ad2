/*
 * Entry point for runtime permission requests and for the app settings screen. requestPermissions
 * fills a new PermissionFragment with the permissions and callback, then adds it without a view,
 * using its class name as the tag. The fragment does the checking once it starts and removes
 * itself after reporting.
 */
package com.evrario.lib.androidx.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

object SFPermission {

    /** The form PicViewContainerFragment calls: SFPermission.instance.openAppSettings(..). */
    val instance: SFPermission get() = this

    enum class SFPermissionType {
        Camera, Photo, Write, Read, ReadWrite, PhoneState, Location, Notification, GPS, Bluetooth, FloatWindow
    }

    /**请求一组权限列表 */
    fun requestPermissions(
        fragment: FragmentActivity,
        permissions: List<String>,
        delegateRst: (PermissionResult) -> Unit
    ) {

        /**判断是否已经存在Fragment */
        if (fragment.supportFragmentManager.findFragmentByTag(PermissionFragment::class.java.getName()) != null) {
            // While a request is still running under that tag, this call returns and never invokes
            // delegateRst.
            return
        }

        val permissionFragment = PermissionFragment()
        /**把权限和回调都保存到fragment中 */
        permissionFragment.getPermissions().addAll(permissions)
        permissionFragment.setResultCallback(delegateRst)
        /**再把fragment加到去，发起请求 */
        fragment.supportFragmentManager.beginTransaction()
            .add(permissionFragment, permissionFragment.javaClass.name).commitAllowingStateLoss()
    }

    /**打开App的请求权限页面 */
    fun openAppSettings(fragmentActivity: FragmentActivity) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package-scheme URI names this app, so the details screen opens on its entry.
        intent.data = Uri.fromParts("package", fragmentActivity.packageName, null)
        fragmentActivity.startActivity(intent)
    }

}
