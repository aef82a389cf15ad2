/*
 * Base for request models: each subclass names a path, and this code builds the server URL, the
 * headers and the parameter text for it from the shared session and from fields tagged with
 * PassParam. Headers hold a COOKIE entry built from the session cookies plus an ENV_LANG entry.
 * Form parameters start with fixed session values, then add the model's own tagged fields, which
 * are read by reflection.
 */
package com.evrario.pass.core.model.request

import android.text.TextUtils
import com.evrario.pass.core.PassSession
import com.evrario.pass.core.annotation.EnumParamType
import com.evrario.pass.core.annotation.PassParam
import com.evrario.pass.core.http.HttpConfig
import java.net.URLEncoder
import java.util.HashMap
import java.util.Locale

abstract class AbsBaseRequestModel {

    /**
     * 拼接请求path
     */
    abstract fun path(): String

    /**
     * 可重写，默认baseUrl
     * 拼接请求ServerUrl
     */
    open fun requestUrl(): String {
        return HttpConfig.baseUrl
    }

    /**
     * 可重写
     *
     * 拼接Cookie等Header信息
     */
    open fun header(): Map<String, String> {
        val headerMap = HashMap<String, String>()

        // createCookie never returns null, so the let always runs and adds exactly one entry,
        // COOKIE.
        val cookieMap : Map<String, String>? = createCookie()
        cookieMap?.let {
            headerMap.putAll(it)
        }

        // Only zh and en are ever sent: a session language of fr, for example, goes out as en.
        val lan = when(PassSession.language) {
            Locale.CHINESE.language -> "zh"
            Locale.ENGLISH.language -> "en"
            else -> "en"
        }

        headerMap["ENV_LANG"] = lan

        return headerMap
    }
}

/**
 * 将会话中非空的 Cookie 拼接为 COOKIE Header
 */
private fun createCookie(): HashMap<String, String> {
    val cookieMap: Map<String, String> = PassSession.cookieMap
    val cookieValue = StringBuilder()
    val cookieHeader = HashMap<String, String>()
    var count = 0
    for ((key, value) in cookieMap) {
        // Cookies with a null or empty value are left out of the header entirely.
        if (!TextUtils.isEmpty(value)) {
            cookieValue.append(key)
            cookieValue.append("=")
            cookieValue.append(value)
            cookieValue.append(";")
            count++
        }
    }
    // Removes the trailing semicolon, so {a=1, b=, c=2} yields a=1;c=2.
    if (count > 0) {
        cookieValue.deleteCharAt(cookieValue.length - 1)
    }
    // The COOKIE entry is added even when no cookie qualifies, in which case it holds no pairs.
    cookieHeader["COOKIE"] = cookieValue.toString()
    return cookieHeader
}

/**
 * 将标注了对应类型 PassParam 的非空字段拼接为 key=value& 形式的请求参数
 */
fun AbsBaseRequestModel.toRequestParamString(paramType: EnumParamType, isUrlEncode: Boolean = false): String {
    // FORM output begins with the common session parameters, which already end in &, so field
    // pairs follow straight on.
    val requestParamsStringBuilder = if (paramType == EnumParamType.FORM) {
        addFormCommonParams()
    } else {
        StringBuilder()
    }
    // declaredFields returns only the subclass's own fields, not inherited ones, in no guaranteed
    // order, so the parameter order may vary.
    val fields = this.javaClass.declaredFields
    for (field in fields) {
        // The constructor vals are stored in private fields, which have to be made accessible
        // before get can read them.
        field.isAccessible = true
        val annotation = field.getAnnotation(PassParam::class.java)
        // The subclasses use the @field: target, which places PassParam on the field itself so
        // that getAnnotation finds it.
        if (annotation == null || annotation.paramType != paramType) {
            continue
        }
        // Null values are skipped, so a GetSmsRequestModel with only phone set yields just the
        // phone pair.
        val value = field.get(this) ?: continue
        requestParamsStringBuilder.append(if (isUrlEncode) URLEncoder.encode(field.name) else field.name)
        requestParamsStringBuilder.append("=")
        requestParamsStringBuilder.append(if (isUrlEncode) URLEncoder.encode(value.toString()) else value.toString())
        requestParamsStringBuilder.append("&")
    }
    // Trims the final &. For FORM the builder is never empty, and for other types with no matching
    // field the result is an empty string.
    if (requestParamsStringBuilder.isNotEmpty()) {
        requestParamsStringBuilder.deleteCharAt(requestParamsStringBuilder.length - 1)
    }
    return requestParamsStringBuilder.toString()
}

/**
 * 表单请求的公共参数
 */
fun AbsBaseRequestModel.addFormCommonParams(): StringBuilder {
    val language = when (PassSession.language) {
        Locale.CHINESE.language -> "zh"
        Locale.ENGLISH.language -> "en"
        else -> "en"
    }
    // Every pair ends in & so that field pairs or the final trim can follow.
    return StringBuilder().
            append("platform=${PassSession.platformName}&").
            append("cuid=${PassSession.cuidValue}&").
            append("appid=${PassSession.appIdValue}&").
            append("channel=${PassSession.channelValue}&").
            append("ENV_LANG=${language}&")
}
