/*
 * Gets a single AMap location fix and reports it through a callback as a location, a code and a
 * message. Each call makes its own client with a high-accuracy, uncached, one-shot option that has
 * mock locations turned off, then starts it. The listener passes on the result and destroys the
 * client. A missing context and setup exceptions report their own negative codes instead.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson

object AMapUtil {
    fun location(context: Context?, callBack: (AMapLocation?, Int, String) -> Unit) {
        // No client is made here; the callback gets a null location with -20082.
        if (context == null) {
            Log.e("AMapLocation", "context null")
            callBack.invoke(null, -20082, "context null")
            return
        }
        try {
            val mLocationClient = AMapLocationClient(context)
            //初始化定位参数
            val mLocationOption = AMapLocationClientOption()
            //应用场景
            mLocationOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Transport;
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
            //设置是否缓存
            mLocationOption.isLocationCacheEnable = false
            //单次定位
            mLocationOption.isOnceLocationLatest = true
            //关闭虚拟定位
            mLocationOption.isMockEnable = false
            // 10秒超时时间
            mLocationOption.httpTimeOut = 10000L
            //设置定位参数
            mLocationClient.locationOption = mLocationOption
            // 设置定位监听
            mLocationClient.locationListener = AMapLocationListener { location ->
                val locationCode = location.errorCode
                val locationInfo = location.errorInfo
                // Only code 0 passes the location on. Any other code gives the callback null with
                // AMap's own code and info, so callers must check the location for null.
                if (location.errorCode == 0) {
                    Log.e("AMapLocation", "成功: latitude: ${location.latitude}、longitude: ${location.longitude}")
                    callBack.invoke(location, locationCode, locationInfo)
                } else {
                    Log.e("AMapLocation", "失败: errorInfo: $locationInfo")
                    callBack.invoke(null, locationCode, locationInfo)
                }
                // The client is stopped and destroyed after its first result, so each call gets at
                // most one callback from the listener.
                mLocationClient.stopLocation()
                mLocationClient.onDestroy()
            }
            mLocationClient.stopLocation()
            mLocationClient.startLocation()
        } catch (ex: java.lang.Exception) {
            // Any exception while building or starting the client ends in -20083 and a null
            // location.
            Log.e("AMapLocation", "异常: Exception: ${Gson().toJson(ex)}")
            callBack.invoke(null, -20083, "AMapLocation 异常")
        }
    }
}
