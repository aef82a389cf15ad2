package com.evrario.pass.core.model.response

/**
 * A single shared instance, so isNetSuccess checks the type only.
 */
object NetStatusSuccess : NetStatus()
