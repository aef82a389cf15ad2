/*
 * Names the two places a marked field's value can be sent.
 */
package com.evrario.pass.core.annotation

/**
 * 参数类型
 */
enum class EnumParamType {
    FORM, QUERY
}
