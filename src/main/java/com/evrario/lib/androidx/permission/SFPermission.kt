package com.evrario.lib.androidx.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

object SFPermission {

    /** The form PicViewContainerFragment calls: SFPermission.instance.openAppSettings(..). */
    val instance: SFPermission get() = this

    enum class SFPermissionType {
        Camera, Photo, Write, Read, ReadWrite, PhoneState, Location, Notification, GPS, Bluetooth, FloatWindow
    }

    // The activity of the request whose result is still due, and the requests made meanwhile.
    private var activeRequest: WeakReference<FragmentActivity>? = null
    private val waitingRequests = ArrayList<() -> Unit>()

    /**请求一组权限列表 */
    fun requestPermissions(
        fragment: FragmentActivity,
        permissions: List<String>,
        delegateRst: (PermissionResult) -> Unit
    ) {

        // One request at a time: a request made while another one's result is still due starts
        // once that result has been reported.
        val active = activeRequest?.get()
        if (active != null && !active.isDestroyed) {
            waitingRequests.add {
                if (fragment.isDestroyed) runWaitingRequest()
                else requestPermissions(fragment, permissions, delegateRst)
            }
            return
        }
        activeRequest = WeakReference(fragment)

        val permissionFragment = PermissionFragment()
        /**把权限和回调都保存到fragment中 */
        permissionFragment.getPermissions().addAll(permissions)
        permissionFragment.setResultCallback { result ->
            activeRequest = null
            delegateRst(result)
            runWaitingRequest()
        }
        /**再把fragment加到去，发起请求 */
        fragment.supportFragmentManager.beginTransaction()
            .add(permissionFragment, permissionFragment.javaClass.name).commitAllowingStateLoss()
    }

    private fun runWaitingRequest() {
        if (waitingRequests.isNotEmpty()) {
            waitingRequests.removeAt(0).invoke()
        }
    }

    /**打开App的请求权限页面 */
    fun openAppSettings(fragmentActivity: FragmentActivity) {
        val intent = Intent()
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", fragmentActivity.packageName, null)
        fragmentActivity.startActivity(intent)
    }

}
