/*
 * Turns a one-shot location result into a JSON payload and sends it to the web page's named
 * callback. Every field is read through a nullable location, so a failed fix still yields a
 * payload with errcode and errmsg.
 */
package com.evrario.lib.support.websdk

import android.util.Log
import com.amap.api.location.AMapLocation
import org.json.JSONObject

internal class RequestLocationCallback(
    private val fragment: WebFragment,
    private val callback: String
) : (AMapLocation?, Int, String) -> Unit {
    override fun invoke(location: AMapLocation?, errorCode: Int, errorInfo: String) {
        Log.e("wbb", location.toString())
        val json = JSONObject()
        json.put("errcode", errorCode)
        json.put("errmsg", errorInfo)
        // In org.json, put with a null value removes the key, so these fields are left out, not
        // sent as null, when location is null.
        json.put("latitude", location?.latitude)
        json.put("longitude", location?.longitude)
        json.put("accuracy", location?.accuracy)
        json.put("address", location?.address)
        json.put("country", location?.country)
        json.put("province", location?.province)
        json.put("city", location?.city)
        json.put("district", location?.district)
        json.put("street", location?.street)
        json.put("number", location?.streetNum)
        json.put("POIName", location?.poiName)
        json.put("AOIName", location?.aoiName)
        json.put("isFromMock", location?.isMock)
        // Because of that null rule, mockType never appears in the payload.
        json.put("mockType", null)
        json.put("type", location?.coordType)
        // Status 0 is sent whatever errorCode is, so the page must check errcode to find a
        // failure.
        fragment.callbackSuccess(callback, 0, json)
    }
}
