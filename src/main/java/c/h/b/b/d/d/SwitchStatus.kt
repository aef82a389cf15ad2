package c.h.b.b.d.d

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings

/**
 * Device switches of the base library: the first is the Wi-Fi hotspot, the second mobile data.
 */
object SwitchStatus {
    fun isFirstEnabled(context: Context): Boolean = try {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.javaClass.getMethod("isWifiApEnabled").invoke(wifiManager) == true
    } catch (e: Exception) {
        false
    }

    fun isSecondEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 0) == 1
}
