/*
 * Holds the app name, version, build and optional channel sent with each report, converting them
 * to and from JSON.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject

data class AppInfo(val name: String, val version: String, val build: Int, val channel: String?) {
    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("name", name)
            it.put("version", version)
            it.put("build", build)
            if (channel != null) {
                it.put("channel", channel)
            }
        }
    }

    companion object {
        fun fromJson(json: JSONObject): AppInfo {
            val name = json.getString("name")
            val version = json.getString("version")
            val build = json.getInt("build")
            // optString never returns null, so a channel left out by toJson comes back non-null.
            val channel = json.optString("channel")
            return AppInfo(name, version, build, channel)
        }
    }
}
