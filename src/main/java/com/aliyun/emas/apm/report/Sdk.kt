/*
 * Holds the SDK name and version sent with each report and converts them to and from JSON.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject

data class Sdk(val version: String, val name: String) {
    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("name", name)
            it.put("version", version)
        }
    }

    companion object {
        fun fromJson(json: JSONObject): Sdk {
            val name = json.getString("name")
            val version = json.getString("version")
            // The constructor takes version before name.
            return Sdk(version, name)
        }
    }
}
