/*
 * Checks a list of permissions when it starts, requests any that are not granted, and reports the
 * outcome through callback as a PermissionResult. The caller sets permissions and callback before
 * the fragment is added. checkPermissions splits the list into grantedPermissions and
 * pendingPermissions, and reports everything as granted if nothing is pending. Otherwise
 * handleRequestResult merges the system's answer with the earlier grants. In both cases the
 * fragment removes itself, and onDestroy drops the callback. The remaining overrides only pass
 * lifecycle events to analytics tracking.
 */
package com.evrario.lib_permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

/**
 * 权限申请碎片
 */
class PermissionFragment : Fragment() {

    /**
     * Set in onAttach, used by removeFragment and cleared in onDestroy.
     */
    private var activity: FragmentActivity? = null
    var permissions = arrayListOf<String>()
    var callback: ((PermissionResult) -> Unit)? = null

    // 已经授权的权限列表（缓存）
    private val grantedPermissions = arrayListOf<String>()
    /**
     * Holds the permissions sent in the last request. handleRequestResult decides an outcome for
     * each of them and then clears the list.
     */
    private val pendingPermissions = arrayListOf<String>()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity as FragmentActivity
    }

    override fun onStart() {
        super.onStart()
        // The check runs each time the fragment starts, and getActivity() is asserted non-null
        // because the fragment is attached by then.
        checkPermissions(this, getActivity()!!, permissions)
    }

    /**
     * 申请权限，checkSelfPermission（）
     */
    private fun checkPermissions(fragment: Fragment, context: Context, permissions: List<String>) {
        val needRequestPermissions = arrayListOf<String>()
        // 获取当前应用target版本
        val targetSdkVersion =
                context.packageManager.getPackageInfo(context.packageName, 0).applicationInfo
                        .targetSdkVersion

        // 遍历判断权限是否已经授权
        permissions.forEach {
            // 系统版本大于等于23时才需要申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Apps that target below 23 get permissions at install, so PermissionChecker is
                // used for them because it also consults app-op state.
                val isUnGranted = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                } else {
                    PermissionChecker.checkSelfPermission(
                            context,
                            it
                    ) != PackageManager.PERMISSION_GRANTED
                }
                if (isUnGranted) {   // 未授权
                    needRequestPermissions.add(it)
                } else {
                    grantedPermissions.add(it)
                }
            } else {// 权限直接通过
                // Below API 23 there is no runtime prompt, so every permission counts as granted.
                grantedPermissions.add(it)
            }
        }
        if (needRequestPermissions.isNotEmpty()) {
            // 将缓存中的权限存起来（需要申请未授权）
            pendingPermissions.run {
                clear()
                addAll(needRequestPermissions)
            }
            // Request code 1018 must match the case in handleRequestResult; the answer comes back
            // through onRequestPermissionsResult.
            fragment.requestPermissions(pendingPermissions.toTypedArray(), 1018)
        } else {
            callback?.let {
                val result = PermissionResult().apply {
                    // Nothing needed requesting, so the whole input list is reported as granted.
                    addGranted(permissions)
                }
                it.invoke(result)
            }
            removeFragment()
        }
    }

    /**
     * 保存请求权限返回的结果（允、禁）
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        handleRequestResult(requestCode, permissions, grantResults)
    }

    private fun handleRequestResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            // g starts from the permissions already granted at check time, so the result covers
            // the whole list. Example: with [A, B], A already granted and B denied in the prompt,
            // the result is granted [A] and denied [B].
            1018 -> {    // 既往权限 + 新权限
                val g = arrayListOf<String>()
                g.addAll(grantedPermissions)
                val d = arrayListOf<String>()
                pendingPermissions.forEach { permission ->
                    var r = false
                    // Results are matched by name; each result shares its index with the
                    // permissions array.
                    grantResults.forEachIndexed { index, i ->
                        if (permissions[index] == permission) {
                            r = true
                            if (i == PackageManager.PERMISSION_GRANTED) {
                                g.add(permission)
                            } else {
                                d.add(permission)
                            }
                        }
                    }
                    // A pending permission missing from the returned arrays, for example when the
                    // arrays are empty, is counted as denied.
                    if (!r) {
                        d.add(permission)
                    }
                }
                pendingPermissions.clear()
                callback?.let {
                    val result = PermissionResult().apply {
                        addDenied(d)
                        addGranted(g)
                    }
                    it.invoke(result)
                }
                removeFragment()
            }
        }
    }

    // 执行完成后移除碎片
    private fun removeFragment() {
        // Once onDestroy has cleared activity, no removal is attempted.
        activity?.let {
            val manager = it.supportFragmentManager
            manager?.beginTransaction()?.remove(this@PermissionFragment)?.commit()
        }
    }

    override fun onDestroy() {
        // Clearing callback stops any late result from reaching the caller after destruction.
        activity = null
        permissions.clear()
        callback = null
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
