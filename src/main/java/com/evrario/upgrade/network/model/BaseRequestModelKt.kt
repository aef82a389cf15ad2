/*
 * Builds a key=value string joined by '&' from the fields marked with PassParam whose paramType
 * matches the one asked for. Keys and values are URL-encoded only when needEncode is true, and
 * each pair is logged.
 */
package com.evrario.upgrade.network.model

import android.util.Log
import com.evrario.upgrade.network.annotation.EnumParamType
import com.evrario.upgrade.network.annotation.PassParam
import java.net.URLEncoder

fun BaseRequestModel.toRequestParamString(paramType : EnumParamType, needEncode : Boolean = false): String {
    val result = StringBuilder()
    val lastStr = "&"
    this.javaClass.declaredFields.forEach {
        it.isAccessible = true
        val anno = it.getAnnotation(PassParam::class.java) ?: return@forEach
        if (anno.paramType != paramType) return@forEach
        val value = it.get(this)
        val key = it.name
        result.append(if(needEncode) URLEncoder.encode(key) else key).append("=").append( if(needEncode) URLEncoder.encode(value.toString()) else value.toString())
        result.append(lastStr)
        Log.e("param","${key}:${it.get(this)}")
    }
    // Drops the trailing '&'. For example, fields a=1 and b=x give "a=1&b=x", and with no matching
    // fields the result is "". A null field value is written as "null".
    if(result.isNotEmpty()) result.deleteCharAt(result.length - 1)
    return result.toString()
}
