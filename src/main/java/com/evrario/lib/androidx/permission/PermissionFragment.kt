/*
 * Headless fragment that runs one runtime-permission request for SFPermission and reports the
 * outcome through a callback. The permission list and callback must be set before the fragment is
 * added. onStart then checks each permission: if none are missing it reports at once, otherwise it
 * asks the system for the missing ones and merges the reply with those already held. Either way it
 * removes itself afterwards, and onDestroy drops the activity, the list and the callback.
 */
package com.evrario.lib.androidx.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class PermissionFragment : Fragment() {

	private var activity: FragmentActivity? = null

	private var permissions: ArrayList<String> = ArrayList()
	private val grantedPermissions = ArrayList<String>()
	private val pendingPermissions = ArrayList<String>()

	private var resultCallback: ((PermissionResult) -> Unit)? = null

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		/**拿到关联的Activity */
		this.activity = activity as FragmentActivity
	}

	fun setResultCallback(resultCallback: ((PermissionResult) -> Unit)?) {
		this.resultCallback = resultCallback
	}

	fun getPermissions(): ArrayList<String> {
		return permissions
	}

	override fun onStart() {
		super.onStart()
		/**开始申请权限 */
		requestPermissionsIfNeeded(this, getActivity()!!, permissions)
	}

	/**
	 * 申请权限
	 * @param fragment  fragment类
	 * @param context  上下文
	 * @param permissions  权限列表
	 */
	private fun requestPermissionsIfNeeded(fragment: Fragment, context: Context, permissions: ArrayList<String>) {

		val deniedPermissions = ArrayList<String>()

		// The app's targetSdkVersion decides which permission check applies below.
		val pk = context.packageManager.getPackageInfo(context.packageName, 0)
		val targetSdkVersion = pk.applicationInfo.targetSdkVersion

		for (permission in permissions) {
			// Below Android 6.0 permissions are granted at install, so every one counts as
			// granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Apps targeting 6.0 or later use the plain check; older targets go through
				// PermissionChecker, which also reports a denied app-op as not granted.
				val result =
					if (targetSdkVersion >= Build.VERSION_CODES.M) /**android 6.0动态权限 */
						context.checkSelfPermission(permission)
					else
						PermissionChecker.checkSelfPermission(context, permission)


				if (result != PackageManager.PERMISSION_GRANTED) {
					/**拒绝了某些权限 */
					deniedPermissions.add(permission)
				} else {
					grantedPermissions.add(permission)
				}
			} else {
				grantedPermissions.add(permission)
			}
		}

		if (!deniedPermissions.isEmpty()) {
			pendingPermissions.clear()

			// Only the missing permissions are remembered, so dispatchPermissionResult can match
			// the system's reply against them.
			pendingPermissions.addAll(deniedPermissions)

			// 1018 must match the request code checked in dispatchPermissionResult.
			fragment.requestPermissions(deniedPermissions.toTypedArray(), 1018)
		} else {
			/**所有的权限都获得了 */
			resultCallback?.invoke(
				PermissionResult().apply {
					addGranted(permissions)
				}
			)
			/**立刻关闭 */
			removeFromActivity()
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		dispatchPermissionResult(requestCode, permissions, grantResults)
	}

	/**
	 * 权限结果回调
	 * @param requestCode  请求code
	 * @param requestedPermissions  请求的权限列表
	 * @param grantResults  允许结果
	 */
	private fun dispatchPermissionResult(requestCode: Int, requestedPermissions: Array<String>, grantResults: IntArray) {
		if (requestCode == 1018) {
			// Starts from the permissions already held when onStart ran and adds those the user
			// grants now.
			val grantedPermissions = ArrayList<String>()
			grantedPermissions.addAll(this.grantedPermissions)
			val deniedPermissions = ArrayList<String>()
			for (permission in pendingPermissions) {
				// Marks that the permission was found in the reply, not that it was granted.
				var granted = false

				for (i in grantResults.indices) {
					val result = grantResults[i]
					if (requestedPermissions[i] == permission) {
						if (result == PackageManager.PERMISSION_GRANTED) {
							grantedPermissions.add(permission)
						} else {
							deniedPermissions.add(permission)
						}

						granted = true
						break
					}
				}

				// A pending permission missing from the reply, for example when grantResults is
				// empty after an interrupted request, counts as denied.
				if (!granted) {
					deniedPermissions.add(permission)
				}
			}

			pendingPermissions.clear()

			/**返回请求权限结果 */
			resultCallback?.let { it ->
				it.invoke(
					PermissionResult().apply {
						addDenied(deniedPermissions)
						addGranted(grantedPermissions)
					}
				)
			}
			/**立刻关闭 */
			removeFromActivity()
		}
	}

	/**
	 * commitAllowingStateLoss lets removal go ahead even after the activity's state was saved.
	 */
	private fun removeFromActivity() {
		activity?.let { item ->
			item.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
		}
	}

	override fun onDestroy() {
		this.activity = null
		this.permissions.clear()
		resultCallback = null
		super.onDestroy()
	}
}
