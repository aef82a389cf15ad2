/*
 * A UI-less fragment checks a list of runtime permission strings as soon as it is created. It
 * requests the denied ones with request code 1018 and reports the granted and denied lists through
 * onResult before removing itself. The caller must set permissions and the callbacks before the
 * fragment is added, because onCreate starts the check immediately. If some permissions are still
 * denied after the system prompt, they are grouped into PermissionType values for
 * SpecialPermissionGuide. The guide either reports the result right away, or sets
 * returnedFromSettings so that the next onStart rechecks and reports. rationaleCallback can step
 * in before the request; the request happens only if the caller invokes the function it is given.
 */
package com.evrario.lib_androidx_permission2.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import common.support.permission.PermissionType
import common.support.permission.SpecialPermissionGuide

class PermissionFragment : Fragment() {

    /**
     * Must be filled before onCreate runs. It is cleared again in onDestroy.
     */
    var permissions = mutableListOf<String>()

    /**
     * These hold the outcome of the latest checkGrantedPermissions. handleResult and onStart read
     * them.
     */
    private val grantedPermissions = ArrayList<String>()
    private val deniedPermissions = ArrayList<String>()

    /**
     * Set by the guide's second callback. The next onStart then rechecks and reports instead of
     * waiting for a request result.
     */
    private var returnedFromSettings = false

    var onResult: ((grantedPermissions: List<String>, deniedPermissions: List<String>) -> Unit)? = null
    /**
     * The callback receives a function that performs the request, together with the denied list.
     * If it never calls that function, no request is made, and this path reports no result.
     */
    var rationaleCallback: (((() -> Unit), permissions: List<String>) -> Unit)? = null


    private fun requestPermissions2(list: List<String>) {
        // handleResult ignores any result whose request code is not 1018.
        requestPermissions(list.toTypedArray(), 1018)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkGrantedPermissions()
        requestOrShowRationale()
    }

    @Suppress("DEPRECATION")
    private fun checkGrantedPermissions() {
        deniedPermissions.clear()
        grantedPermissions.clear()

        val targetSdkVersion = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).applicationInfo.targetSdkVersion

        permissions.forEach {
            var granted = true
            // Below API 23, permissions are granted at install time, so each one counts as
            // granted. For apps targeting below 23 on newer devices, PermissionChecker is used
            // instead of Context.checkSelfPermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    granted = requireContext().checkSelfPermission(
                        it
                    ) == PackageManager.PERMISSION_GRANTED
                } else {
                    granted = PermissionChecker.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
                }
            }
            if (granted) {
                grantedPermissions.add(it)
            } else {
                deniedPermissions.add(it)
            }
        }
    }

    override fun onDestroy() {
        // Dropping the callbacks means a result arriving after destruction invokes nothing.
        permissions.clear()
        onResult = null
        rationaleCallback = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        handleResult(requestCode, permissions, grantResults)
    }

    private fun finish() {
        requireActivity().apply {
            supportFragmentManager.beginTransaction().remove(this@PermissionFragment).commitAllowingStateLoss()
        }
    }

    private fun handleResult(requestCode:Int,
                             permissions1: Array<String>,
                             grantResults: IntArray){
        if (requestCode == 1018) {
            val grantedPermissions = mutableListOf<String>()
            val deniedPermissions = mutableListOf<String>()

            // The result starts from the permissions that were already granted before the request,
            // and newly granted ones are added after them.
            grantedPermissions.addAll(this.grantedPermissions)

            // Each requested permission is looked up only within the indices of grantResults. If
            // grantResults is shorter or empty, as when the prompt is cancelled, the leftovers
            // count as denied. For example, [CAMERA, RECORD_AUDIO] with an empty grantResults
            // gives both as denied.
            for (i in permissions1.indices) {
                val permission = permissions1[i]
                var matched = false
                for (j in grantResults.indices) {
                    if (permissions1[j] == permission) {
                        matched = true
                        if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                            grantedPermissions.add(permission)
                        } else {
                            deniedPermissions.add(permission)
                        }
                        break
                    }
                }
                if (!matched) {
                    deniedPermissions.add(permission)
                }
            }

            // When everything is granted, the result is reported without showing the guide.
            if (deniedPermissions.isEmpty()) {
                onResult?.invoke(grantedPermissions, deniedPermissions)
                finish()
                return
            }

            // Denied permissions are mapped to guide groups, with each group appearing at most
            // once. For example, denied READ and WRITE storage yield a single ReadWrite entry.
            // Other permissions map to nothing, so the list can be empty.
            val hasSpecialPermissionsTemp = mutableListOf<PermissionType>()
            deniedPermissions.forEach {
                when(it){
                    Manifest.permission.READ_EXTERNAL_STORAGE ,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        if(!hasSpecialPermissionsTemp.contains(PermissionType.ReadWrite)) {
                            hasSpecialPermissionsTemp.add(PermissionType.ReadWrite)
                        }
                    }
                    Manifest.permission.CAMERA -> {
                        if(!hasSpecialPermissionsTemp.contains(PermissionType.Camera)) {
                            hasSpecialPermissionsTemp.add(PermissionType.Camera)
                        }
                    }
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        if(!hasSpecialPermissionsTemp.contains(PermissionType.Location)) {
                            hasSpecialPermissionsTemp.add(PermissionType.Location)
                        }
                    }
                    Manifest.permission.READ_PHONE_STATE -> {
                        if(!hasSpecialPermissionsTemp.contains(PermissionType.PhoneState)) {
                            hasSpecialPermissionsTemp.add(PermissionType.PhoneState)
                        }
                    }
                }
            }
            // The first lambda reports the current lists and finishes. The second only marks the
            // return from settings, which leaves reporting to onStart.
            SpecialPermissionGuide.showGuide(requireActivity(), hasSpecialPermissionsTemp ,{
                this.onResult?.invoke(grantedPermissions, deniedPermissions)
                this.finish()
            }){
                returnedFromSettings = true
            }
        }
    }

    /**
     * 如果被拒绝的权限中有需要用户理解的，则进行权限组的展示
     */
    private fun requestOrShowRationale() {
        // Only the denied permissions are requested; granted ones are never asked for again.
        if (deniedPermissions.isNotEmpty()) {
            rationaleCallback?.let {
                var hasRationalePermissions = false
                deniedPermissions.forEach {
                    // A single permission that needs a rationale is enough to route through
                    // rationaleCallback.
                    if (shouldShowRequestPermissionRationale(it))
                        hasRationalePermissions = true
                }
                if (hasRationalePermissions) {
                    // Because let is inline, this return exits requestOrShowRationale, which skips
                    // the direct request below.
                    return it.invoke({
                        requestPermissions2(deniedPermissions)
                    }, deniedPermissions)
                }
            }
            requestPermissions2(deniedPermissions)
        } else {
            // With nothing denied, the whole permissions list is reported as granted without any
            // system prompt.
            onResult?.invoke(permissions, listOf())
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The lists are rebuilt from the current state rather than from the request result, and
        // the guide is not shown again.
        if (returnedFromSettings) {
            checkGrantedPermissions()
            onResult?.invoke(grantedPermissions, deniedPermissions)
            finish()
        }
    }
}
