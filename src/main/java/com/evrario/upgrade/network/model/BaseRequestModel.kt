/*
 * Flattens a request model into a string map by reflection, with one entry per field declared
 * directly on the runtime class; inherited fields are not read. Int, Boolean, String and Char
 * values become plain text, and any other value is serialized to JSON through the shared Gson from
 * GsonHolder.
 */
package com.evrario.upgrade.network.model

import com.evrario.upgrade.network.gsonadapter.GsonHolder

open class BaseRequestModel {
    fun formatToMap(): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        this.javaClass.declaredFields.forEach {
            it.isAccessible = true
            val name = it.name
            val type = it.type
            val tempValue = it.get(this)
            if (tempValue is Int || tempValue == Short || tempValue == Long || tempValue == Float || tempValue == Double || tempValue == Byte) {
                result[name] = tempValue.toString()
            } else if (tempValue is Boolean) {
                result[name] = tempValue.toString()
            } else if (tempValue is String) {
                result[name] = tempValue
            } else if (tempValue is Char) {
                result[name] = tempValue.toString() + ""
            } else {
                // Passing the field's declared type makes Gson serialize by that type rather than
                // by the value's runtime class.
                val jsonStr = GsonHolder.gson().toJson(tempValue, type)
                result[name] = jsonStr
            }
        }
        return result
    }
}
