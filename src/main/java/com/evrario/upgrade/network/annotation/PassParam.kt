/*
 * Tags a field with how it is sent: form or query.
 */
package com.evrario.upgrade.network.annotation

@Target(AnnotationTarget.FIELD)
annotation class PassParam(val paramType: EnumParamType)
