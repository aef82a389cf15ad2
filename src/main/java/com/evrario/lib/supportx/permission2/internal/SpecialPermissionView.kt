/*
 * Renders one row for a special permission switch: a title, and an ImageView whose selected state
 * mirrors the current system state when bind runs. Tapping the switch opens the matching settings
 * screen, or for Bluetooth turns it on, and records the click with the Sensors Data tracker. Child
 * views are looked up through findCachedView, which stores findViewById results in a map.
 */
package com.evrario.lib.supportx.permission2.internal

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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.ResourceIds
import com.evrario.lib.supportx.permission2.SFPermissionType

internal class SpecialPermissionView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, ResourceIds.LayoutIds.specialPermissionView, this)
        background = ContextCompat.getDrawable(context, ResourceIds.DrawableIds.permissionBackground)
    }



    /**
     * The switch shows the state at the time of the call, and returning from settings does not
     * update it unless bind is called again. Runtime types leave the title and switch as inflated.
     */
    fun bind(sfPermissionType: SFPermissionType) {
        when(sfPermissionType){
            SFPermissionType.Notification -> {
                findCachedView<TextView>(ResourceIds.ViewIds.permissionTitle)!!.text = "通知权限"
                findCachedView<ImageView>(ResourceIds.ViewIds.permissionSwitch)!!.isSelected = NotificationManagerCompat.from(context).areNotificationsEnabled()
            }
            SFPermissionType.GPS -> {
                findCachedView<TextView>(ResourceIds.ViewIds.permissionTitle)!!.text = "GPS开关"
                // isProviderEnabled checks only the GPS provider, so location that is on through
                // the network provider alone still shows as off.
                findCachedView<ImageView>(ResourceIds.ViewIds.permissionSwitch)!!.isSelected = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
            }
            SFPermissionType.Bluetooth -> {
                findCachedView<TextView>(ResourceIds.ViewIds.permissionTitle)!!.text = "蓝牙开关"
                // A device without an adapter shows the switch as off.
                findCachedView<ImageView>(ResourceIds.ViewIds.permissionSwitch)!!.isSelected = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
            }
            SFPermissionType.FloatWindow -> {
                findCachedView<TextView>(ResourceIds.ViewIds.permissionTitle)!!.text = "悬浮窗权限"
                // Below API 23 the overlay permission counts as granted: API 22 shows on, while
                // API 26 without the grant shows off.
                findCachedView<ImageView>(ResourceIds.ViewIds.permissionSwitch)!!.isSelected = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
            }
            else -> {}
        }

        findCachedView<ImageView>(ResourceIds.ViewIds.permissionSwitch)!!.setOnClickListener {
            when (sfPermissionType) {
                SFPermissionType.Notification -> {
                    PermissionHelper.openNotificationSettings(context)
                }
                SFPermissionType.GPS -> {
                    PermissionHelper.openLocationSettings(context)
                }
                SFPermissionType.Bluetooth -> {
                    // The result of enabling is not reflected on the switch until the next bind.
                    PermissionHelper.enableBluetooth()
                }
                SFPermissionType.FloatWindow -> {
                    PermissionHelper.openOverlaySettings(context)
                }
                else -> {}
            }
            // Tracking runs after the action for every type, including runtime types for which the
            // when above does nothing.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Initialized after the init block, so findCachedView works only once construction has
     * finished; a call from init would find this map still null.
     */
    private val views = mutableMapOf<Int,View>()
    fun <T: View> findCachedView(id:Int):T?{
        // Only non-null lookups are stored, so a missing id is searched again on each call. The
        // cast to T is unchecked, so asking for the wrong view type fails where the result is used
        // rather than here.
        return views[id] as T? ?: findViewById<T>(id)?.apply {
            views[id] = this
        }
    }
}
