package com.evrario.network2.anno

import java.lang.annotation.Inherited

/**
 * How to send this request?
 */
@Target(AnnotationTarget.CLASS)
@Inherited
@Retention(AnnotationRetention.RUNTIME)
annotation class RequestMethod2(val method: RequestMethodEnum = RequestMethodEnum.POST)
