package com.evrario.lib.support.websdk.network.anno

/**
 * 标记当前Field为表单参数
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FormParam
