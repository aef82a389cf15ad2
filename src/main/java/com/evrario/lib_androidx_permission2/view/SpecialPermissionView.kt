/*
 * Shows one row of a special-permission screen: a label for one of four permission types, and a
 * switch image that is selected when the matching system setting is on. `bindPermissionType` reads
 * that state once per call. It then sets a click listener that opens the matching settings screen
 * and reports the click to the tracking manager. Child views are found through a lazily created id
 * cache.
 */
package com.evrario.lib_androidx_permission2.view

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.permission.core.ColorIds
import com.permission.core.IdIds
import com.permission.core.LayoutIds
import com.permission.core.PermissionSettings
import com.permission.core.PermissionType
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class SpecialPermissionView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // The layout is attached to this view, so the ids looked up later are among its children;
        // this must run before any lookup.
        inflate(context, LayoutIds.view_special_permission_item, this)
        background = ContextCompat.getDrawable(context, ColorIds.white)
    }

    /**
     * Created on first lookup. An id whose lookup returned null is not kept, so it is searched
     * again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks a child view up by id once and keeps it for later calls
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        return viewCache?.let {
            if (it[id] == null) {
                it[id] = findViewById(id)
            }
            it[id]
        }
    }

    /**
     * The switch state is read only here, so call this again to refresh it after the user changes
     * a setting. The casts throw if the layout lacks these ids or they are not a TextView and an
     * ImageView.
     */
    fun bindPermissionType(sfPermissionType: PermissionType) {
        // For any other type, the label and switch keep whatever an earlier bind set.
        when (sfPermissionType) {
            PermissionType.Notification -> {
                (findCachedView(IdIds.permissionName) as TextView).text = "通知权限"
                (findCachedView(IdIds.permissionSwitch) as ImageView).isSelected =
                    NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
            PermissionType.GPS -> {
                (findCachedView(IdIds.permissionName) as TextView).text = "GPS开关"
                (findCachedView(IdIds.permissionSwitch) as ImageView).isSelected =
                    (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                    )
            }
            // getDefaultAdapter returns null on devices without Bluetooth, which shows the switch as off.
            PermissionType.Bluetooth -> {
                (findCachedView(IdIds.permissionName) as TextView).text = "蓝牙开关"
                (findCachedView(IdIds.permissionSwitch) as ImageView).isSelected =
                    BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
            }
            PermissionType.FloatWindow -> {
                (findCachedView(IdIds.permissionName) as TextView).text = "悬浮窗权限"
                (findCachedView(IdIds.permissionSwitch) as ImageView).isSelected =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        // Before API 23 there is no runtime overlay check, so the switch shows as
                        // on.
                        Settings.canDrawOverlays(context)
                    else
                        true
            }
            else -> {
            }
        }
        (findCachedView(IdIds.permissionSwitch) as ImageView).setOnClickListener {
            // For any other type, nothing opens but the click is still tracked.
            when (sfPermissionType) {
                PermissionType.Notification -> PermissionSettings.openNotificationSettings(context)
                PermissionType.GPS -> PermissionSettings.openGpsSettings(context)
                PermissionType.Bluetooth -> PermissionSettings.openBluetooth()
                PermissionType.FloatWindow -> PermissionSettings.openFloatWindowSettings(context)
                else -> {
                }
            }
            // Runs after the settings call, so it is skipped if that call throws.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
