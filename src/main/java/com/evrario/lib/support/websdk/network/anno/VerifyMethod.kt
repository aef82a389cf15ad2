package com.evrario.lib.support.websdk.network.anno

import java.lang.reflect.Field

/**
 * 当前Field是否需要验证
 */
fun Field.isFieldNeedVerify() = !this.isAnnotationPresent(IgnoreVerify::class.java)
