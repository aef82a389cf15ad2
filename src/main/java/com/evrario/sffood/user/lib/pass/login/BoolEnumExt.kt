/*
 * Maps a BoolEnum to a Boolean. The plain-function form takes another JVM name, since both forms
 * would otherwise compile to a static toBoolean(BoolEnum).
 */
package com.evrario.sffood.user.lib.pass.login

import com.evrario.sffood.user.lib.model.BoolEnum

/** True only for BoolEnum.True. */
fun BoolEnum.toBoolean(): Boolean = this == BoolEnum.True

@JvmName("boolEnumToBoolean")
fun toBoolean(value: BoolEnum): Boolean = value.toBoolean()
