/*
 * Requests a list of runtime permissions from inside a fragment and reports the outcome through
 * resultCallback as a granted list and a denied list. onCreate sorts the permissions into granted
 * and denied, then either reports at once when nothing is denied or asks the system for the denied
 * ones, optionally after rationaleCallback has run and called the continuation it was given.
 * onRequestPermissionsResult merges the answers with the already granted list. For denied
 * permissions that showed no rationale before or after the request, it gives rationaleCallback a
 * second call before reporting. Each reporting path in onCreate and the result handler then
 * removes the fragment from the activity's fragment manager.
 */
package com.evrario.lib.supportx.permission2.internal.fragment

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.lib.supportx.permission2.ResourceIds

internal class PermissionFragment : Fragment() {

    /**
     * Filled only by classifyPermissions, which clears both lists first so they reflect the latest
     * check alone.
     */
    private val grantedPermissions = ArrayList<String>()
    private val deniedPermissions = ArrayList<String>()
    /**
     * Rationale flag for each denied permission, taken just before the system request so
     * handlePermissionResults can compare it with the flag after the answer.
     */
    private val rationaleShown = HashMap<String, Boolean>()

    /**
     * Read in onCreate, so it and the callbacks must be set before the fragment is added.
     */
    var permissions: MutableList<String> = ArrayList()
    var message: String = ""
    /**
     * Receives the granted list first and the denied list second.
     */
    var resultCallback: ((List<String>, List<String>) -> Unit)? = null
    /**
     * Receives a permission list and a continuation: before the request the continuation launches
     * the system dialog, after it the continuation reports and removes the fragment, so the
     * fragment stays until the callback calls it.
     */
    var rationaleCallback: ((List<String>, () -> Unit) -> Unit)? = null

    private var pendingRecheck = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before checkRationaleAndRequest, which decides everything from
        // deniedPermissions.
        classifyPermissions()
        checkRationaleAndRequest()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds.LayoutIds.fragmentPermission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentTv: TextView = requireView().findViewById(ResourceIds.ViewIds.contentTv)
        contentTv.text = message
        // An empty message hides the text view instead of leaving a blank line.
        contentTv.visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
        // Forwards view creation to FragmentTrackHelper, as the hidden, pause, resume and
        // visibility overrides below do for their events.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (pendingRecheck) {
            classifyPermissions()
            resultCallback?.invoke(grantedPermissions, deniedPermissions)
            finishFragment()
        }
    }

    private fun classifyPermissions() {
        deniedPermissions.clear()
        grantedPermissions.clear()
        val targetSdkVersion = requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0)
            .applicationInfo.targetSdkVersion
        permissions.forEach { permission ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionGranted = if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    requireContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                } else {
                    // Apps targeting below M on an M or later device are checked through
                    // PermissionChecker instead of checkSelfPermission.
                    PermissionChecker.checkSelfPermission(requireContext(), permission) == PermissionChecker.PERMISSION_GRANTED
                }
                if (!permissionGranted) {
                    deniedPermissions.add(permission)
                } else {
                    grantedPermissions.add(permission)
                }
            } else {
                grantedPermissions.add(permission)
            }
        }
    }

    private fun checkRationaleAndRequest() {
        if (deniedPermissions.isEmpty()) {
            // Nothing denied: the whole input list is reported as granted without asking the
            // system.
            resultCallback?.invoke(permissions, emptyList())
            finishFragment()
            return
        }
        var needGuide = false
        deniedPermissions.forEach {
            val showRationale = shouldShowRequestPermissionRationale(it)
            if (showRationale) {
                needGuide = true
            }
            rationaleShown[it] = showRationale
        }
        val rationale = rationaleCallback
        // The rationale callback is used only when at least one denied permission shows a
        // rationale and a callback is set; otherwise the request goes out directly.
        if (needGuide && rationale != null) {
            rationale.invoke(deniedPermissions) {
                requestPermissionList(deniedPermissions)
            }
        } else {
            requestPermissionList(deniedPermissions)
        }
    }

    private fun requestPermissionList(permissions: List<String>) {
        // Requesting through the fragment routes the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions.toTypedArray(), RequestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        handlePermissionResults(requestCode, permissions, grantResults)
    }

    private fun handlePermissionResults(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Answers for any other request code are ignored.
        if (requestCode != RequestCode) {
            return
        }

        // Copy of the earlier grants so they appear in the result; e.g. A already granted and B
        // granted now gives allGranted [A, B] and an empty denied list.
        val allGranted = ArrayList<String>().apply { addAll(grantedPermissions) }
        val currentDenied = ArrayList<String>()
        permissions.forEach { permission ->
            val resultIndex = grantResults.indices.firstOrNull { permissions[it] == permission }
            // A requested permission with no matching result is counted as denied.
            if (resultIndex == null) {
                currentDenied.add(permission)
            } else {
                if (grantResults[resultIndex] == PackageManager.PERMISSION_GRANTED) {
                    allGranted.add(permission)
                } else {
                    currentDenied.add(permission)
                }
            }
        }

        if (currentDenied.isEmpty()) {
            resultCallback?.invoke(allGranted, currentDenied)
            finishFragment()
            return
        }

        // Denied permissions that showed no rationale before the request and still show none now
        val needGuidePermissionList = currentDenied.filter {
            val shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(it)
            // A permission missing from rationaleShown yields null, not false, so it is left out;
            // e.g. B had false before, is denied and still shows false, so only B is passed on.
            rationaleShown[it] == false && shouldShowRequestPermissionRationale.not()
        }
        if (needGuidePermissionList.isEmpty()) {
            resultCallback?.invoke(allGranted, currentDenied)
            finishFragment()
            return
        }

        val directFinish: () -> Unit = {
            resultCallback?.invoke(allGranted, currentDenied)
            finishFragment()
        }
        // With no rationaleCallback set, directFinish runs at once.
        rationaleCallback?.invoke(needGuidePermissionList, directFinish) ?: directFinish()
    }

    private fun finishFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Dropping the lambdas releases whatever they captured once the fragment is gone.
        permissions.clear()
        resultCallback = null
        rationaleCallback = null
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

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser)
    }

    companion object {
        /**
         * Passed with every request and checked when the answer arrives.
         */
        private const val RequestCode = 1018
    }
}
