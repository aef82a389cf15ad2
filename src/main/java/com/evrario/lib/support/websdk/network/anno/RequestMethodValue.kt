/*
 * Reads the RequestMethod annotation from a task class and falls back to POST when the class has
 * none. Java sees these functions on RequestMethodEnumKt.
 */
@file:JvmName("RequestMethodEnumKt")

package com.evrario.lib.support.websdk.network.anno

fun getRequestMethodValue(clazz: Class<*>): RequestMethodEnum {
    var result = RequestMethodEnum.POST
    if(isRequestMethodPresent(clazz)) {
        val request = clazz.getAnnotation(RequestMethod::class.java)
        // Reached only when the annotation is present, so the !! cannot throw.
        result = request?.requestMethod!!
    }
    return result
}

private fun isRequestMethodPresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(RequestMethod::class.java)
}
