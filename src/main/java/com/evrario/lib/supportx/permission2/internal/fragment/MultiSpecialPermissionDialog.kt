/*
 * Shows a bottom sheet that lists special system settings, such as notifications, GPS, Bluetooth
 * and drawing over other apps, and on confirm reports which of them are still off. The caller
 * fills permissionTypes and sets the result callback before showing it. The adapter binds each
 * type to a SpecialPermissionView row, and every resume reapplies the window settings and rebinds
 * all rows. Confirm checks the live system state of each type, passes the ones still off to the
 * callback, then removes the dialog.
 */
package com.evrario.lib.supportx.permission2.internal.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.supportx.permission2.ResourceIds
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.lib.supportx.permission2.internal.SimpleViewHolder
import com.evrario.lib.supportx.permission2.internal.SpecialPermissionView

class MultiSpecialPermissionDialog() : DialogFragment() {

    /**
     * Receives only the types that are still off at confirm; if it is null, the result is dropped.
     */
    private var resultCallback: ((List<SFPermissionType>) -> Unit)? = null

    /**
     * Lazy, so it is first built in setupRecyclerView after the view exists; it reads
     * permissionTypes at bind time, so list changes appear after notifyDataSetChanged.
     */
    private val adapter by lazy {
        object : RecyclerView.Adapter<SimpleViewHolder<SpecialPermissionView>>() {
            override fun onBindViewHolder(
                holder: SimpleViewHolder<SpecialPermissionView>,
                position: Int
            ) {
                holder.view.bind(permissionTypes[position])
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): SimpleViewHolder<SpecialPermissionView> {
                // Rows are built in code rather than inflated, each one spanning the list width at
                // 50dp tall.
                val specialPermissionView = SpecialPermissionView(requireContext())
                specialPermissionView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    dpToPx(50f)
                )
                return SimpleViewHolder(specialPermissionView)
            }

            override fun getItemCount(): Int {
                return permissionTypes.size
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission list and callback are fields that do not survive recreation, so a
        // restored instance removes itself instead of showing an empty sheet.
        if (savedInstanceState != null) {
            // With showsDialog false, the restored instance does not create or show a dialog
            // window while it is being removed.
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceIds.LayoutIds.multiSpecialPermissionDialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        view.findViewById<TextView>(ResourceIds.ViewIds.confirmText).setOnClickListener {
            handleConfirm(it);
        }
    }

    /**
     * Must be filled before the dialog is shown; a duplicate type gives a duplicate row and can
     * give a duplicate result entry.
     */
    var permissionTypes = mutableListOf<SFPermissionType>()

    fun setResultCallback(callback: ((List<SFPermissionType>) -> Unit)?) {
        resultCallback = callback
    }

    /**
     * Checks the real system state instead of the rows, e.g. [GPS, Bluetooth] with only GPS on
     * gives [Bluetooth]; types without a branch here are never reported.
     */
    private fun handleConfirm(it: View) {
        val list = mutableListOf<SFPermissionType>()
        for (type in permissionTypes) {
            when (type) {
                SFPermissionType.Notification -> {
                    val manager =
                        NotificationManagerCompat.from(requireContext())
                    if (!manager.areNotificationsEnabled()) {
                        list.add(SFPermissionType.Notification)
                    }
                }

                SFPermissionType.GPS -> {
                    val locationManager =
                        requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        list.add(SFPermissionType.GPS)
                    }

                }

                SFPermissionType.Bluetooth -> {
                    // getDefaultAdapter returns null on devices without Bluetooth: it counts as off.
                    if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
                        list.add(SFPermissionType.Bluetooth)
                    }
                }

                SFPermissionType.FloatWindow -> {
                    // Below API 23 there is no canDrawOverlays check, so FloatWindow is never
                    // reported there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            list.add(SFPermissionType.FloatWindow)
                        }
                    }
                }

                else -> {
                }
            }
        }
        // The callback runs before the dialog is removed, even when the list is empty.
        resultCallback?.invoke(list)
        dismissSelf()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.permissionList).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
    }


    override fun onResume() {
        super.onResume()
        configureWindow()
        adapter.notifyDataSetChanged()
    }

    /**
     * Back presses and outside taps are ignored, so confirm is how the user leaves the sheet; the
     * window exists only once the dialog is created, hence this runs in onResume.
     */
    private fun configureWindow() {
        dialog?.setCancelable(false);
        dialog?.setCanceledOnTouchOutside(false);
        dialog?.window?.let {
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Fixed 550dp height in pixels, e.g. 1650 px at density 3.
            attributes.height = dpToPx(550f);
            it.attributes = attributes
            it.setGravity(Gravity.BOTTOM);
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 关闭弹窗
     */
    private fun dismissSelf() {
        // Allowing state loss lets confirm close the sheet even after the activity has saved its
        // state.
        requireActivity().supportFragmentManager.beginTransaction().remove(this)
            .commitAllowingStateLoss()
    }



    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 +
     * 0.5 = 138.
     */
    fun dpToPx(dp: Float): Int {
        val displayMetrics = BaseApplication.instance.resources.displayMetrics
        return ((dp * displayMetrics.density) + 0.5f).toInt()
    }
}
