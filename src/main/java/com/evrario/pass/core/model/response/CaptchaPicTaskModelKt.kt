@file:JvmName("CaptchaPicTaskModelKt")

package com.evrario.pass.core.model.response

/**
 * A null url or token is written as the text "null" in the result.
 */
val CaptchaPicTaskModel.urlWithToken: String get() = "${url}?token=${token}"
