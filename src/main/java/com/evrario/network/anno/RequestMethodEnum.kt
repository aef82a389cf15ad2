package com.evrario.network.anno

enum class RequestMethodEnum {
    POST, GET, POST_JSON, POST_FILE
}

private fun isRequestMethodPresent(clazz: Class<*>): Boolean {
    return clazz.isAnnotationPresent(RequestMethod::class.java)
}

/**
 * Returns the annotated method, or POST when the class has no RequestMethod annotation.
 */
fun getRequestMethodValue(clazz: Class<*>): RequestMethodEnum {
    val rme = RequestMethodEnum.POST
    if (isRequestMethodPresent(clazz)) {
        // Reads only the given class's own annotation, since RequestMethod is not marked
        // inherited.
        return clazz.getAnnotation(RequestMethod::class.java).requestMethod
    }
    return rme
}
