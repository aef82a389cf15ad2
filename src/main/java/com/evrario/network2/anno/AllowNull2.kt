package com.evrario.network2.anno

/**
 * The annotated field can be null at json/form conversion time.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AllowNull2
