package com.evrario.lib.support.websdk.network.anno

/**
 * 当前Field标记忽略验证
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreVerify
