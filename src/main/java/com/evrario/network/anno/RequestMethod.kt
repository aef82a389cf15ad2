package com.evrario.network.anno

/**
 * Read at runtime from the task class, else the params class; defaults to POST when the argument
 * is omitted.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequestMethod(val requestMethod: RequestMethodEnum = RequestMethodEnum.POST) {
}
