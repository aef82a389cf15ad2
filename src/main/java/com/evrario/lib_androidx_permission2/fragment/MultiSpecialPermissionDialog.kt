/*
 * A bottom-anchored dialog lists the special settings in selectedPermissions and, when its commit
 * button is tapped, checks which of them are still switched off on the device. The caller sets
 * selectedPermissions and listener before showing it. The lazily built adapter reads
 * selectedPermissions on every bind. onResume reapplies the window layout and refreshes the rows
 * each time the dialog comes back into view. On commit, the still-disabled subset goes to
 * listener, and then the fragment removes itself from the activity's fragment manager.
 */
package com.evrario.lib_androidx_permission2.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib_androidx_permission2.util.SimpleViewHolder
import com.evrario.lib_androidx_permission2.view.SpecialPermissionView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import common.support.base.app.core.SFApplication
import common.support.permission.PermissionType
import common.support.permission.R

class MultiSpecialPermissionDialog : DialogFragment() {

    /**
     * These are the rows shown and also the only types checked on commit. A new list assigned
     * after the adapter exists appears at the next onResume refresh.
     */
    var selectedPermissions: List<PermissionType> = mutableListOf()

    /**
     * Receives only the types found disabled, so it may get an empty list. It is invoked before
     * the dialog removes itself.
     */
    var listener: ((List<PermissionType>) -> Unit)? = null

    /**
     * Built on first access from initRecyclerView or onResume. Because it reads
     * selectedPermissions directly, it needs no copy of the list.
     */
    private val adapterLazy = lazy {
        object : RecyclerView.Adapter<SimpleViewHolder<SpecialPermissionView>>() {
            override fun onCreateViewHolder(
                parent: ViewGroup, viewType: Int
            ): SimpleViewHolder<SpecialPermissionView> {
                // Each row is a SpecialPermissionView that fills the width and is 50dp tall.
                return SimpleViewHolder(SpecialPermissionView(requireContext()).apply {
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, dpToPx(50f)
                    )
                })
            }

            override fun getItemCount(): Int {
                return selectedPermissions.size
            }

            override fun onBindViewHolder(holder: SimpleViewHolder<SpecialPermissionView>, position: Int) {
                holder.view.bindPermissionType(selectedPermissions[position])
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission list and listener are fields that do not survive recreation, so a
        // restored instance removes itself instead of showing an empty sheet.
        if (savedInstanceState != null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.multi_special_permission_dialog, container, false)
    }

    /**
     * Uses the activity's supportFragmentManager, so this only removes the dialog if it was added
     * there. commitAllowingStateLoss lets the removal run even after the activity has saved its
     * state.
     */
    private fun removeFromActivity() {
        requireActivity().apply {
            supportFragmentManager.beginTransaction().remove(this@MultiSpecialPermissionDialog).commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The layout is applied in onResume because the dialog and its window exist by then,
        // whereas they do not in onCreateView.
        applyWindowLayout()
        // Rebinds every row on each resume, for example after the user comes back from a settings
        // screen.
        adapterLazy.value.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        requireView().findViewById<TextView>(R.id.commitBtn).setOnClickListener {
            // Collects only the selected types whose setting is currently off. Types with no case
            // below are never reported.
            val requestPermissions = mutableListOf<PermissionType>()
            selectedPermissions.forEach {
                when (it) {
                    PermissionType.GPS -> {
                        (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                            .apply {
                                if (!isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    requestPermissions.add(PermissionType.GPS)
                                }
                            }
                    }
                    PermissionType.Bluetooth -> {
                        // getDefaultAdapter() returns null on a device without Bluetooth, and the
                        // check inside apply is then skipped.
                        BluetoothAdapter.getDefaultAdapter()?.apply {
                            if (!isEnabled) {
                                requestPermissions.add(PermissionType.Bluetooth)
                            }
                        }
                    }
                    PermissionType.FloatWindow -> {
                        // Below API 23 there is no overlay check, so FloatWindow is never added
                        // there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(context)) {
                                requestPermissions.add(PermissionType.FloatWindow)
                            }
                        }
                    }
                    PermissionType.Notification -> {
                        NotificationManagerCompat.from(requireContext()).apply {
                            if (!areNotificationsEnabled()) {
                                requestPermissions.add(PermissionType.Notification)
                            }
                        }
                    }
                    else -> Unit

                }
            }
            // The listener runs first, then the dialog is removed, and the click is tracked last.
            listener?.invoke(requestPermissions)
            removeFromActivity()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private fun initRecyclerView() {
        // The layout manager is set before the adapter, and both come from the same RecyclerView
        // lookup.
        requireView().findViewById<RecyclerView>(R.id.permissionRv).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.permissionRv).apply {
            adapter = adapterLazy.value
        }
    }

    private fun applyWindowLayout() {
        // Back presses and outside touches cannot close the dialog, so the commit button is the
        // only way out that this class provides.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                width = MATCH_PARENT
                // The window is full width and a fixed 550dp tall, pinned to the bottom. Its
                // background is transparent so that only the inflated layout's own background
                // shows.
                height = dpToPx(550f)
            }
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(ColorDrawable(0))
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50dp at density 2.75 gives
     * 137.5 + 0.5, which is 138. It reads the application's resources, so it does not depend on
     * the fragment being attached.
     */
    fun dpToPx(dp: Float): Int {
        val resources = SFApplication.instance.resources
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }
}
