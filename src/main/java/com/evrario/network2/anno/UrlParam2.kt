package com.evrario.network2.anno

/**
 * The annotated field will be used in url.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UrlParam2
