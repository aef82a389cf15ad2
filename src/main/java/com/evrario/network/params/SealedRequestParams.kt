/*
 * Turns a request object into the shapes a request can carry. AbsRequestParams reads its
 * subclass's fields by reflection and renders them as a form or URL map, a JSON string, or a map
 * of files. Each call walks the fields again, so the output follows the fields' current values.
 * Host, path and headers are left to subclasses. AbsJsonRequestParams returns empty parameters and
 * fresh headers, and leaves the body to its abstract getJson.
 */
package com.evrario.network.params

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evrario.network.anno.AllowNull
import com.evrario.network.anno.UrlParam
import com.evrario.network.anno.isFieldNeedVerify
import java.io.File
import java.lang.reflect.Field

sealed class SealedRequestParams : RequestSpec {
    abstract class AbsRequestParams: SealedRequestParams() {
        /**
         * Recurses up the superclass chain and returns null at AbsRequestParams, so fields of
         * AbsRequestParams and its ancestors are excluded. Inherited fields come before the
         * subclass's own: for Login extending Base extending AbsRequestParams, the list holds
         * Base's fields, then Login's.
         */
        private fun getAllParams(c: Class<*>): List<Field>? {
            if (c == AbsRequestParams::class.java) {
                return null
            }
            val fieldList = mutableListOf<Field>()
            val superClass = c.superclass
            getAllParams(superClass)?.let {  fieldList.addAll(it) }
            fieldList.addAll(c.declaredFields)
            return fieldList
        }

        /**
         * Fails only a String that is empty; a value of any other type passes.
         */
        private fun doEmptyVerify(field: Field): Boolean {
            field.get(this).let {
                return if (it is String) {
                    it.toString().isNotEmpty()
                } else {
                    true
                }
            }
        }

        /**
         * Passes when the field carries AllowNull or currently holds a non-null value.
         */
        private fun doNullVerify(field: Field): Boolean {
            return field.isAnnotationPresent(AllowNull::class.java) || field.get(this) != null
        }

        /**
         * With urlOnly set, only UrlParam fields are kept. Fields for which isFieldNeedVerify
         * holds are dropped if they are null without AllowNull, or if they are empty strings.
         */
        private fun formatToMap(urlOnly: Boolean): Map<String, String> {
            val map = hashMapOf<String, String>()
            getAllParams(javaClass)?.forEach { field ->
                field.isAccessible = true
                if (urlOnly && !field.isAnnotationPresent(UrlParam::class.java)) {
                    return@forEach
                }
                if (field.isFieldNeedVerify() && !doNullVerify(field)) return@forEach
                val name = field.name
                val clazz = field.type
                val value = field.get(this)
                // File values are left out here, since formatToFile collects them.
                if (value is File) return@forEach
                // only Int is matched by type; the others compare against the companion objects
                if (value is Int || value == Long || value == Double || value == Float || value == Short || value == Byte) {
                    map[name] = value.toString()
                } else if (value is Boolean) {
                    map[name] = value.toString()
                } else if (value is String) {
                    if (field.isFieldNeedVerify() && !doEmptyVerify(field)) {
                        return@forEach
                    }
                    map[name] = value
                } else if (value is Char) {
                    map[name] = value.toString()
                } else {
                    // Other objects become a JSON string built from the field's declared type; a
                    // List field holding a and b becomes the text ["a","b"].
                    map[name] = Gson().toJson(value, clazz)
                }
            }
            return map
        }

        /**
         * Applies the same null and empty checks as formatToMap but ignores UrlParam. Numbers,
         * booleans and chars stay JSON primitives, not strings.
         */
        private fun formatToJson(): String {
            val jsonObject = JsonObject()
            getAllParams(javaClass)?.forEach { field ->
                field.isAccessible = true
                if (field.isFieldNeedVerify() && !doNullVerify(field)) return@forEach
                val name = field.name
                val clazz = field.type
                val value = field.get(this)
                // Any Number subclass, such as Long or Double, is added as a JSON number.
                if (value is Number) { // 数字型
                    jsonObject.addProperty(name, value)
                } else if (value is Boolean) {
                    jsonObject.addProperty(name, value)
                } else if (value is String) { // 字符串
                    if (field.isFieldNeedVerify() && !doEmptyVerify(field)) {
                        return@forEach
                    }
                    jsonObject.addProperty(name, value.toString())
                } else if (value is Char) { // 字符
                    jsonObject.addProperty(name, value)
                } else { // 其他类型
                    // toJsonTree nests the object as a JSON element, not as a quoted string.
                    jsonObject.add(name, Gson().toJsonTree(value, clazz))
                }
            }
            return jsonObject.toString()
        }

        /**
         * Collects only File-valued fields, keyed by field name, after the same null check.
         */
        private fun formatToFile(): Map<String, File> {
            val map = hashMapOf<String, File>()
            getAllParams(javaClass)?.forEach { field ->
                field.isAccessible = true
                if (field.isFieldNeedVerify() && !doNullVerify(field)) return@forEach
                val name = field.name
                val clazz = field.type
                val value = field.get(this)
                if (value is File) map[name] = value
            }
            return map
        }

        /**
         * Form parameters include every field, including UrlParam ones, so a UrlParam field
         * appears in both maps.
         */
        override fun getFormParams(): Map<String, String> {
            return formatToMap(false)
        }

        override fun getUrlParams(): Map<String, String> {
            return formatToMap(true)
        }

        override fun getJsonParams(): String {
            return formatToJson()
        }

        override fun getFileParams(): Map<String, File> {
            return formatToFile()
        }
    }

    /**
     * getJsonParams returns an empty string, leaving the body to getJson.
     */
    abstract class AbsJsonRequestParams : SealedRequestParams() {
        abstract fun getJson(): String
        override fun getFormParams(): Map<String, String> {
            return emptyMap()
        }
        override fun getUrlParams(): Map<String, String> {
            return emptyMap()
        }
        override fun getJsonParams(): String {
            return ""
        }

        override fun getFileParams(): Map<String, File> {
            return emptyMap()
        }

        /**
         * Returns a new empty RequestHeaders on each call, so changes to a returned object are not
         * kept.
         */
        override fun getHeaders(): RequestHeaders {
            return RequestHeaders()
        }
    }
}
