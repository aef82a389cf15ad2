/*
 * Shows one row per permission type and sends the user to the app's system settings to change it.
 * Entries come from the SFPermManageData stored in the arguments under "SFPermManageData". Each
 * onResume recomputes every entry's isOpen from the current grant state and refreshes the adapter,
 * so a change made in settings appears on return. Tapping a row opens settings directly when that
 * permission is off. When it is on, a confirmation dialog warns first that the related services
 * will stop.
 */
package com.evrario.lib.supportx.permission2.manage

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.lib.common.dsl.setMarginBottom
import com.evrario.lib.common.dsl.setMarginTop
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.ResourceIds
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.lib.supportx.permission2.internal.SimpleViewHolder
import com.evrario.lib.supportx.permission2.manage.model.SFPermManageData
import com.evrario.lib.supportx.permission2.manage.model.SFPermViewModel
import com.evrario.lib.supportx.permission2.manage.view.SFPermView

class SFPermManageFragment : Fragment() {

    /**
     * Shared by the adapter and reloadPermissionType; the adapter reads it live, so changes show
     * after notifyDataSetChanged.
     */
    internal val viewModels = ArrayList<SFPermViewModel>()

    override fun onResume() {
        super.onResume()
        // On first display this runs after onViewCreated, so readArguments has already filled
        // viewModels.
        reloadPermissionType()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds.LayoutIds.fragmentPermManage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Entries are replaced from arguments each time the view is created, so a recreated view
        // on the same instance shows each entry once.
        readArguments()
        setUpRecyclerView()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun readArguments() {
        // A missing or differently typed argument leaves the list empty.
        val data = arguments?.getSerializable("SFPermManageData") as? SFPermManageData
        viewModels.clear()
        viewModels.addAll(data?.types ?: emptyList())
    }

    private fun setUpRecyclerView() {
        val recyclerView: RecyclerView = requireView().findViewById(ResourceIds.ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The anonymous adapter captures viewModels rather than a copy.
        recyclerView.adapter = object : RecyclerView.Adapter<SimpleViewHolder<SFPermView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<SFPermView> {
                val view = SFPermView(requireContext())
                return SimpleViewHolder(view)
            }

            override fun onBindViewHolder(holder: SimpleViewHolder<SFPermView>, position: Int) {
                // getOrNull binds null instead of throwing for a position past the end of the
                // list.
                val viewModel = viewModels.getOrNull(position)
                holder.view.bindModel(viewModel) {
                    // The label comes from the type and is used in both the title and the message;
                    // any other type gives an empty label.
                    val txt: String = when(viewModel?.type){
                        SFPermissionType.Camera -> "相机"
                        SFPermissionType.ReadWrite -> "存储"
                        SFPermissionType.PhoneState -> "电话"
                        SFPermissionType.Location -> "定位"
                        else -> ""
                    }
                    // When the permission is on, cancelling only dismisses the dialog, while
                    // confirming opens settings and then dismisses it.
                    if (viewModel?.isOpen == true) {
                        DialogBuilderFactory.create(requireActivity())
                            .setTitle("$txt")
                            .withDefaults()
                            .setMessage("当前权限${txt}已开启，关闭后将无法提供${txt}相关的服务")
                            .addButton(
                                DialogFragmentButton(
                                    "取消",
                                    DialogStyle.CancelStatus
                                ) {
                                    it.dismissAllowingStateLoss()
                                }
                            ).addButton(
                                DialogFragmentButton(
                                    "确定",
                                    DialogStyle.PrimaryStatus,
                                ) {
                                    PermissionHelper.openAppSettings(requireContext())
                                    it.dismissAllowingStateLoss()
                                }
                            ).build()
                            .show()
                    } else {
                        // When the permission is off, settings open without a prompt.
                        PermissionHelper.openAppSettings(requireContext())
                    }
                }
                holder.view.toSfView().setMarginTop(10.toFloat())
                // Every row gets a top margin of 10 and only the last one a bottom margin of 10;
                // with 3 rows, positions 0 and 1 get 0 and position 2 gets 10.
                holder.view.toSfView().setMarginBottom(if (position != viewModels.size - 1) 0.toFloat() else 10.toFloat())
            }

            override fun getItemCount(): Int {
                return viewModels.size
            }
        }
    }

    private fun reloadPermissionType(){
        // The app's target SDK, read from its package info, selects the check used in
        // isPermissionGranted.
        val targetSdkVersion = requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0)
            .applicationInfo.targetSdkVersion
        for (viewModel in viewModels) {
            when (viewModel.type) {
                SFPermissionType.Camera -> {
                    viewModel.isOpen = isPermissionGranted(targetSdkVersion, Manifest.permission.CAMERA)
                }
                SFPermissionType.ReadWrite -> {
                    val isAccessWritePermissionGranted = isPermissionGranted(targetSdkVersion, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    val isAccessReadPermissionGranted = isPermissionGranted(targetSdkVersion, Manifest.permission.READ_EXTERNAL_STORAGE)
                    // Storage counts as open only when both write and read are granted; location
                    // below likewise needs both fine and coarse.
                    viewModel.isOpen = isAccessWritePermissionGranted && isAccessReadPermissionGranted
                }
                SFPermissionType.PhoneState -> {
                    viewModel.isOpen = isPermissionGranted(targetSdkVersion, Manifest.permission.READ_PHONE_STATE)
                }
                SFPermissionType.Location -> {
                    val isFineLocationGranted = isPermissionGranted(targetSdkVersion, Manifest.permission.ACCESS_FINE_LOCATION)
                    val isCoarseLocationGranted = isPermissionGranted(targetSdkVersion, Manifest.permission.ACCESS_COARSE_LOCATION)
                    viewModel.isOpen = isFineLocationGranted && isCoarseLocationGranted
                }
                else -> {
                    // Any other type is shown as off.
                    viewModel.isOpen = false
                }
            }
        }
        // When the fragment has no view, the lookup returns null and the refresh is skipped.
        val recyclerView: RecyclerView? = view?.findViewById(ResourceIds.ViewIds.recyclerView)
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun isPermissionGranted(targetSdkVersion: Int,permission: String): Boolean {
        // Apps targeting below M always go through PermissionChecker. Otherwise
        // checkSelfPermission is used on M and later devices and PermissionChecker below that.
        return if (targetSdkVersion < Build.VERSION_CODES.M) {
            (PermissionChecker.checkSelfPermission(requireContext(),permission) == PackageManager.PERMISSION_GRANTED)
        } else {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireContext().checkSelfPermission(permission)
            } else {
                PermissionChecker.checkSelfPermission(requireContext(),permission)
            }) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden, pause and visibility changes are forwarded to FragmentTrackHelper, as is resume
        // above.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser)
    }

}
