package com.evrario.pass.core.model.response

/**
 * The failure reason travels as text and is never null.
 */
data class NetStatusFailed(val errorMessage: String) : NetStatus()
