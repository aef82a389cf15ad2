/*
 * Exposes CuidUtil.getCUID on a wrapped context, passing that context in.
 */
package com.evrario.lib.common.dsl

import android.content.Context
import com.evrario.lib.common.device.cuid.CuidUtil.getCUID

fun SfWrapper<out Context>.getCuid(): String {
    return getCUID(origin)
}
