package com.evrario.lib.support.websdk.network.anno

/**
 * Task 请求方式注解
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequestMethod(
    val requestMethod: RequestMethodEnum = RequestMethodEnum.POST
)
