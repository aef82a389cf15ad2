package com.evrario.pass.core.model.response

/**
 * The network status is separate from jsonData, which can be null even on success.
 */
data class NetResponse<Result>(var jsonData: Result?, val status: NetStatus) {
    val isNetSuccess: Boolean
        get() = status is NetStatusSuccess


}
