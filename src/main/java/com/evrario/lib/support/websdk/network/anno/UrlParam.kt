package com.evrario.lib.support.websdk.network.anno

/**
 * 标记当前Field是否作用在URL上
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UrlParam
