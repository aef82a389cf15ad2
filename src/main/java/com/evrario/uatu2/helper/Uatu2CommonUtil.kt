/*
 * Reads device and app state through Android system services and turns each fact into a short
 * string for log records. networkType runs the private checks in a fixed order (permission,
 * connectivity, then Wi-Fi) and maps each outcome to a fixed label. permissionStatus and
 * switcherStatus pack booleans into strings of "1" and "0" digits. Several readers catch
 * exceptions and fall back to a sentinel such as "Exce" or an empty string, while batteryLeft,
 * memoryInfo and getAvailableRom let exceptions propagate. The object holds no state, and
 * appVersionName and ip are computed again on every read.
 */
package com.evrario.uatu2.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.Formatter

import androidx.core.app.NotificationManagerCompat

import c.h.b.b.d.d.SwitchStatus
import c.h.b.b.e.ConnectionHelper

import com.evrario.uatu2.Uatu2

import java.net.Inet4Address
import java.net.NetworkInterface

internal object Uatu2CommonUtil {

    // 检查权限
    private fun checkPermission(context: Context, permission: String): Boolean {
        // Checks the app's own package, so the result says whether this app holds the permission.
        val pm = context.packageManager
        val hasPermission =
            PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.packageName)
        return hasPermission
    }

    // 不区分移动网络类型，统一返回 NULL
    @SuppressLint("MissingPermission")
    private fun mobileNetworkType(
        context: Context,
        telephonyManager: TelephonyManager,
        connectivityManager: ConnectivityManager?
    ): String {
        return "NULL"
    }


    // 本地是否已连接网络
    internal fun isNetworkAvailable(connectivityManager: ConnectivityManager?): Boolean {
        // A null manager, no active network or null capabilities all give false. On M and later
        // the answer comes from isNetworkValid; before M it comes from
        // activeNetworkInfo.isConnected.
        var hasNet = false
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetworkT = connectivityManager.activeNetwork
                val capabilities = activeNetworkT?.let {
                    connectivityManager.getNetworkCapabilities(it)
                }
                capabilities ?: return hasNet
                hasNet = isNetworkValid(capabilities)
            } else {
                val activeNetwork = connectivityManager.activeNetworkInfo
                hasNet = activeNetwork?.isConnected ?: false
            }
        }
        return hasNet
    }

    @SuppressLint("NewApi")
    private fun isNetworkValid(capabilities: NetworkCapabilities?) =
        if (capabilities != null) {
            // Any one of the four transports is enough, so a Wi-Fi network that has not passed
            // validation still counts as available; the VALIDATED capability on its own also
            // counts.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||//蜂窝网络
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||//WiFi网络
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||//以太网
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||//VPN
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)//网络是否可用
        } else false

    // 是否为WiFi
    private fun isWiFiNetwork(connectivityManager: ConnectivityManager): Boolean {
        // On M and later only the active network's transport is checked. Before M the Wi-Fi
        // network info is read directly, so a connecting Wi-Fi counts even when another network is
        // the active one.
        var isWiFi = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.activeNetwork?.let {
                val capabilities = connectivityManager.getNetworkCapabilities(it)
                if (capabilities != null) {
                    isWiFi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                }
            }
        } else {
            isWiFi =
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnectedOrConnecting
                    ?: false
        }
        return isWiFi
    }

    // 获取当前网络连接类型
    internal fun networkType(context: Context): String {
        val connectivityManager: ConnectivityManager
        try {
            // The first match decides the label. A missing ACCESS_NETWORK_STATE gives "NoANS", no
            // usable network gives the Chinese "network unavailable" label and Wi-Fi gives "WIFI";
            // any other case goes to mobileNetworkType.
            if (!checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "NoANS"
            }

            connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (!isNetworkAvailable(connectivityManager)) {
                return "网络不可用"
            }

            if (isWiFiNetwork(connectivityManager)) {
                return "WIFI"
            }

            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return mobileNetworkType(context, telephonyManager, connectivityManager)
        } catch (e: Exception) {
            // Ignore
        }

        // Reached only after an exception is caught, since every path inside the try returns.
        return "Exce"
    }

    internal fun batteryLeft(context: Context): String {
        // Below Lollipop the result is the literal text "null", not a Kotlin null.
        var bat = "null"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, so 87 becomes
            // "87".
            bat = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
        }
        return bat
    }

    /**
     * 运营商
     */
    internal fun carrier(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // simOperator holds the SIM's MCC followed by its MNC as digits. The when table maps
            // the listed codes to a carrier name in Chinese, and an unlisted code, a null value or
            // an exception all give an empty string.
            val iNumeric = tm.simOperator
            if (iNumeric != null) {
                return when (iNumeric) {
                    "46000", "46002", "46007", "46008" -> {
                        "中国移动"
                    }
                    "46001", "46006", "46009" -> {
                        "中国联通"
                    }
                    "46003", "46005", "46011" -> {
                        "中国电信"
                    }
                    "46004" -> {
                        "中国卫通"
                    }
                    "46020" -> {
                        "中国铁通"
                    }
                    else -> ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /*读取内存空间信息*/
    internal fun memoryInfo(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        val availMem = Formatter.formatFileSize(context, memInfo.availMem)// 获取可用内存大小
        val totalMem = Formatter.formatFileSize(context, memInfo.totalMem)// 获取总内存大小
        val totalVmdz = Formatter.formatFileSize(
            context,
            Runtime.getRuntime().totalMemory()
        )// 获取总虚拟内存
        // Used heap is the allocated heap minus its free part; for example, 24 MB allocated with
        // 10 MB free gives 14 MB.
        val usedVmdz = Formatter.formatFileSize(
            context,
            Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        )// 获取已用虚拟内存
        // The format is "available/total used/allocated". The first pair is device RAM from
        // ActivityManager, and the second pair is this process's Java heap from Runtime, each
        // formatted by Formatter.formatFileSize.
        return "$availMem/$totalMem $usedVmdz/$totalVmdz"
    }

    /**
     * 可用存储空间
     */
    fun getAvailableRom(context: Context): String {
        // Measures the internal data partition, not external storage.
        val file = Environment.getDataDirectory()
        // Byte counts are block counts times block size. For example, 1,000,000 available blocks
        // of 4096 bytes give 4,096,000,000 bytes, and the result reads "free/total".
        val statFs = StatFs(file.path)
        //每个块的大小
        val blockSizeLong = statFs.blockSizeLong
        //可用的空闲大小
        val availableBlocksLong = statFs.availableBlocksLong
        //总存储大小
        val blockCountLong = statFs.blockCountLong
        //格式化输出
        return Formatter.formatFileSize(
            context,
            availableBlocksLong * blockSizeLong
        ) + "/" + Formatter.formatFileSize(context, blockCountLong * blockSizeLong)
    }

    /**
     * Looks up the host app's package on every access; any failure, such as the package not being
     * found, gives an empty string.
     */
    internal val appVersionName: String get() = try {
        val packageManager: PackageManager = Uatu2.application.packageManager
        val packageInfo: PackageInfo = packageManager.getPackageInfo(Uatu2.application.packageName, 0)
        packageInfo.versionName
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    internal fun permissionStatus(context: Context): String {
        // Builds nine digits: the seven permissions in list order, then overlay, then
        // notifications. Before O the overlay digit is always "1". For example, camera and both
        // storage permissions granted, the rest denied, a pre-O device and notifications off give
        // "111000010".
        var status = ""
        listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).forEach {
            val permission = context.packageManager.checkPermission(it, context.packageName)
            status += if (PackageManager.PERMISSION_GRANTED == permission) "1" else "0"
        }

        // Draw over other app
        status += if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(context)) "1" else "0"
        } else {
            "1"
        }

        // The last digit is whether notifications are enabled for this app.
        status += if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "1" else "0"

        return status
    }


    internal fun switcherStatus(context: Context): String {
        val isWiFiAPEnable = SwitchStatus.isWifiApEnabled(context)
        // A null default adapter means the device has no Bluetooth adapter, which counts as off.
        val isBlueEnable =
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                false
            } else {
                BluetoothAdapter.getDefaultAdapter().isEnabled
            }
        val isGPSEnable = ConnectionHelper.isConnected(ConnectionHelper.getState(context))
        val isMobileDataEnable = SwitchStatus.isMobileDataEnabled(context)

        // Four digits in this order: Wi-Fi hotspot, Bluetooth, connection state, mobile data.
        return (if (isWiFiAPEnable) "1" else "0") +
                (if (isBlueEnable) "1" else "0") +
                (if (isGPSEnable) "1" else "0") +
                (if (isMobileDataEnable) "1" else "0")
    }



    internal val ip: String get() {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface = en.nextElement()
                val enAddress = networkInterface.inetAddresses
                while (enAddress.hasMoreElements()) {
                    val inetAddress = enAddress.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is Inet4Address) {
                            return inetAddress.getHostAddress()?.toString() ?: ""
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


}
