/*
 * Runtime field marker; isFieldNeedVerify reports false for any field carrying it.
 */
package com.evrario.network.anno

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreVerify {
}
