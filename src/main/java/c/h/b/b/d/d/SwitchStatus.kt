package c.h.b.b.d.d

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings

/**
 * Device switches of the base library: the Wi-Fi hotspot and mobile data.
 */
object SwitchStatus {
    fun isWifiApEnabled(context: Context): Boolean = try {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.javaClass.getMethod("isWifiApEnabled").invoke(wifiManager) == true
    } catch (e: Exception) {
        false
    }

    fun isMobileDataEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 0) == 1
}
