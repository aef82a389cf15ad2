/*
 * Value-free field marker retained at runtime for reflective lookup.
 */
package com.evrario.network.anno

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FormParam {
}
