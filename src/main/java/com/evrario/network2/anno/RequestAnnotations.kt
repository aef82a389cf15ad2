package com.evrario.network2.anno

/**
 * Returns if that class annotated with [RequestMethod2].
 */
private fun isRequestAnnotated(clazz: Class<*>) : Boolean {
    return clazz.isAnnotationPresent(RequestMethod2::class.java)
}
/**
 * Returns the request method declared on the given class, [RequestMethodEnum.POST] by default.
 */
fun getRequestMethod(clazz: Class<*>) : RequestMethodEnum{
    val rme = RequestMethodEnum.POST
    return if (isRequestAnnotated(clazz)){
        // Reached only when the annotation is present, so getAnnotation cannot return null here.
        clazz.getAnnotation(RequestMethod2::class.java).method
    } else rme
}
