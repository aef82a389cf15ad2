/*
 * Turns a request object's own fields, plus values added through addDynamicParam, into form, URL,
 * JSON and file parameter sets. Each view calls generateAllParams, which walks the declared fields
 * from the concrete class up to BaseRequest through getAllParams. It skips the listed property
 * names, drops required fields that are null (unless AllowNull2) or empty strings, and keys each
 * entry by its SerializedName value when one is present. The format functions then sort the
 * resulting (value, type) pairs by value kind. The views are getters, so each read rebuilds them
 * from the current field values.
 */
package com.evrario.network2.request

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.evrario.network2.anno.AllowNull2
import com.evrario.network2.anno.UrlParam2
import com.evrario.network2.anno.isRequired
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Type

abstract class BaseRequest : RequestParams {

    /**
     * Recomputed by reflection on every read; subclasses may override it.
     */
    open val formParams: Map<String, String> get() = formatToForm()
    /**
     * Passing true keeps only UrlParam2 fields and leaves out dynamic params.
     */
    open val urlParams: Map<String, String> get() = formatToForm(true)
    open val jsonParams: String get() = formatToJson()
    open val fileParams: Map<String, File> get() = formatToFile()

    /**
     * Convert all params as form representation.
     */
    private fun formatToForm(urlEncode: Boolean = false): Map<String, String> {
        val resultMap = hashMapOf<String, String>()
        val allField = generateAllParams(urlEncode)
        allField.forEach { (key, value) ->
            val valueContent = value.first
            val valueType = value.second
            // File values never go into form or URL maps; only fileParams carries them.
            if (valueContent is File) return@forEach
            when (valueContent) {
                is Int, Short, Long, Float, Double, Byte -> resultMap[key] = valueContent.toString()
                is Boolean -> resultMap[key] = valueContent.toString()
                is Char -> resultMap[key] = valueContent.toString()
                is String -> resultMap[key] = valueContent
                else -> resultMap[key] = Gson().toJson(valueContent, valueType)
            }
        }
        return resultMap
    }

    /**
     * Get all declared fields of this request, up to [BaseRequest].
     */
    private fun getAllParams(c: Class<*>): List<Field>? =
        when (c) {
            // Recursion stops here, so BaseRequest's own fields never appear. Superclass fields
            // are added first, so a subclass field with the same serialized name overwrites them
            // in the result map.
            BaseRequest::class.java -> null
            else -> ArrayList<Field>().apply {
                addAll(getAllParams(c.superclass) ?: listOf())
                addAll(c.declaredFields)
            }
        }

    private fun doNullVerify(field: Field): Boolean {
        // True means keep the field: AllowNull2 lets a null required field through.
        return (field.isAnnotationPresent(AllowNull2::class.java) || field.get(this) != null)
    }

    private fun doEmptyVerify(field: Field): Boolean {
        return field.get(this).let {
            // Non-string values always pass; strings pass only when non-empty.
            if (it !is String) true else {
                return it.toString().isNotEmpty()
            }
        }
    }

    /**
     * Convert all params as json representation.
     */
    private fun formatToJson(): String {
        val jsonObject = JsonObject()
        val allField = generateAllParams()
        allField.forEach { (key, value) ->
            val valueContent = value.first
            val valueType = value.second
            // Numbers, booleans, strings and chars become JSON primitives; anything else, File
            // included, becomes a Gson tree.
            when (valueContent) {
                is Number -> jsonObject.addProperty(key, valueContent)
                is Boolean -> jsonObject.addProperty(key, valueContent)
                is String -> jsonObject.addProperty(key, valueContent.toString())
                is Char -> jsonObject.addProperty(key, valueContent)
                else -> jsonObject.add(key, Gson().toJsonTree(valueContent, valueType))
            }
        }
        return jsonObject.toString()
    }

    /**
     * Convert all params as file representation.
     */
    private fun formatToFile(): Map<String, File> {
        val resultMap = hashMapOf<String, File>()
        generateAllParams().forEach { (key, value) ->
            val valueContent = value.first
            if (valueContent is File) resultMap[key] = valueContent
        }
        return resultMap
    }

    /**
     * Dynamic params are merged before fields, so a field with the same name replaces the dynamic
     * entry.
     */
    private val dynamicParams = HashMap<String, Pair<Any?, Type>>()

    /**
     * Add a dynamic param, mean adding to form params (as normal).
     * This will be merged with other params when generation a full params map.
     */
    fun <T : Any> addDynamicParam(key: String, value: T) {
        val type: Type = object : TypeToken<T>() {}.type
        // Adding the same key again replaces the earlier value.
        dynamicParams += key to Pair(value, type)
    }

    /**
     * Generate all params to a full map (in "param name" - "param value" manner).
     */
    private fun generateAllParams(urlEncode: Boolean = false): Map<String, Pair<Any?, Type>> {
        val resultMap = hashMapOf<String, Pair<Any?, Type>>()
        // These names are skipped so the request's property fields are not sent as parameters.
        val escapeFieldName = listOf("host", "path", "formParams", "fileParams", "urlParams", "jsonParams", "headers")
        if (!urlEncode) resultMap += dynamicParams
        val allField = getAllParams(javaClass) ?: listOf()
        for (field in allField) {
            // Required before reading private fields with get.
            field.isAccessible = true
            if (field.name in escapeFieldName) continue
            if (urlEncode && !field.isAnnotationPresent(UrlParam2::class.java)) continue
            // Optional fields skip both checks, so a null Optional field is still included with a
            // null value.
            if (field.isRequired() && !doNullVerify(field)) continue
            val realFieldName = if (field.isAnnotationPresent(SerializedName::class.java)) (field.getAnnotation(
                SerializedName::class.java).value) else (field.name)
            val type = field.type
            val fieldContent = field.get(this)
            // A required empty string is dropped, e.g. name = "" is omitted from every view.
            if (fieldContent is String && field.isRequired() && !doEmptyVerify(field)) continue
            // The type stored is the field's declared class, which Gson uses when converting.
            resultMap[realFieldName] = Pair(fieldContent, type)
        }
        return resultMap
    }
}
