package com.evrario.lib.support.websdk.network.anno

/**
 * 当前Field可以为空
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AllowNull
