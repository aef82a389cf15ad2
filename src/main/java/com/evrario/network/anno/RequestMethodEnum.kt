package com.evrario.network.anno

enum class RequestMethodEnum {
    POST, GET, POST_JSON, POST_FILE
}

/**
 * The RequestMethod on the class or its nearest annotated superclass, or null.
 */
private fun findRequestMethod(clazz: Class<*>?): RequestMethod? {
    var c = clazz
    while (c != null) {
        c.getAnnotation(RequestMethod::class.java)?.let { return it }
        c = c.superclass
    }
    return null
}

/**
 * Returns the method annotated on the task class (or a superclass of it), else the one annotated
 * on the params class (or a superclass, e.g. BaseRequestParams), else POST.
 */
fun getRequestMethodValue(taskClass: Class<*>, paramsClass: Class<*>): RequestMethodEnum {
    return (findRequestMethod(taskClass) ?: findRequestMethod(paramsClass))?.requestMethod
        ?: RequestMethodEnum.POST
}
