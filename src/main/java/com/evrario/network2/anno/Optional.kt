package com.evrario.network2.anno

/**
 * The annotated field skips the null and empty checks at conversion time.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Optional
