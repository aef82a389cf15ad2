package com.evrario.sffood.user.lib.network

/**
 * @param integer  错误码，为空时使用 ERR_NO
 * @param message  错误描述
 */
class ProcessException(integer: Int? = ERR_NO, message: String) : BaseException(integer ?: ERR_NO, message) {
    /**
     * Int.MIN_VALUE marks a locally raised error with no server code; a null integer falls back to
     * it too.
     */
    companion object {
        const val ERR_NO = Int.MIN_VALUE
    }
}
