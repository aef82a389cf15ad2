/*
 * Checks by reflection whether a field lacks IgnoreVerify, meaning it needs verification.
 */
package com.evrario.network.anno

import java.lang.reflect.Field

fun Field.isFieldNeedVerify(): Boolean {
    return isAnnotationPresent(IgnoreVerify::class.java).not()
}
