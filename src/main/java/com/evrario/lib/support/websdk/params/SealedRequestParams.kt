/*
 * Builds string maps of request parameters by reflection, or, in the custom branch, exposes a
 * ready body, headers, content type, type and URL. Subclasses of AbsRequestParams declare fields.
 * getUrlParams keeps only fields marked @UrlParam, while getFormParams takes every field. Both go
 * through formatToMap, which collects the fields with getAllParams and turns each value into a
 * string.
 */
package com.evrario.lib.support.websdk.params

import com.google.gson.Gson
import com.evrario.lib.support.websdk.network.anno.AllowNull
import com.evrario.lib.support.websdk.network.anno.UrlParam
import com.evrario.lib.support.websdk.network.anno.isFieldNeedVerify
import java.lang.reflect.Field

sealed class SealedRequestParams : IRequestParams {

    abstract class AbsRequestParams : SealedRequestParams() {

        override fun getUrlParams(): Map<String, String> {
            return formatToMap(true)
        }

        override fun getFormParams(): Map<String, String> {
            return formatToMap()
        }

        private fun formatToMap(pathOnly: Boolean = false): Map<String, String> {
            val map = mutableMapOf<String, String>()
            val fields = getAllParams(javaClass) ?: emptyList()
            for (field in fields) {
                // Makes private fields readable before get is called on them.
                field.isAccessible = true
                if (pathOnly && !field.isAnnotationPresent(UrlParam::class.java)) continue
                if (field.isFieldNeedVerify() && !doNullVerify(field)) continue
                val key = field.name
                val type = field.type
                val value = field.get(this)
                when {
                    value is Int || value is Long || value is Double || value is Float || value is Short || value is Byte -> {
                        map[key] = value.toString()
                    }
                    value is Boolean -> {
                        map[key] = value.toString()
                    }
                    value is String -> {
                        if (field.isFieldNeedVerify() && !doEmptyVerify(field)) {
                            continue
                        }
                        map[key] = value
                    }
                    value is Char -> {
                        map[key] = value.toString()
                    }
                    else -> {
                        map[key] = Gson().toJson(value, type)
                    }
                }

            }

            return map
        }

        /**
         * Walks up the superclass chain until it reaches AbsRequestParams, which ends the walk
         * with null. Superclass fields therefore come before subclass fields, and fields of
         * AbsRequestParams and its supertypes are left out.
         */
        private fun getAllParams(c: Class<*>): List<Field>? {
            if (c == AbsRequestParams::class.java) {
                return null
            }
            val result: MutableList<Field> = mutableListOf()
            val superField = getAllParams(c.superclass)
            if (null != superField) {
                result.addAll(superField)
            }
            result.addAll(c.declaredFields)
            return result
        }

        private fun doNullVerify(field: Field): Boolean {
            return field.isAnnotationPresent(AllowNull::class.java) || field.get(this) != null
        }

        /**
         * Only Strings can fail this check; values of any other type pass.
         */
        private fun doEmptyVerify(field: Field): Boolean {
            when (val value = field.get(this)) {
                is String -> {
                    return value.toString().isNotEmpty()
                }
            }
            return true
        }

    }

    abstract class AbsCustamizeRequestParams : SealedRequestParams() {
        abstract val body: String

        abstract val header: Map<String, String>

        abstract val contentType: String

        abstract val type: String

        abstract val url: String
    }

}
