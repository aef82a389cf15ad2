/*
 * Tags a field, visible to reflection at runtime, as a form or query parameter.
 */
package com.evrario.pass.core.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PassParam(
        val paramType: EnumParamType // 参数类型
)
