package com.evrario.network.anno

/**
 * Read from the task class at runtime; defaults to POST when the argument is omitted.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequestMethod(val requestMethod: RequestMethodEnum = RequestMethodEnum.POST) {
}
