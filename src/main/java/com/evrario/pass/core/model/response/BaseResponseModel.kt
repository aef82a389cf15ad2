package com.evrario.pass.core.model.response

class BaseResponseModel<T> {
    // errno is kept as raw text and read back as a number (-1 when it is not numeric)
    private var errno: String = ""
    var errmsg: String = ""
    var data: T? = null

    fun getErrno(): Int = errno.toIntOrNull() ?: -1

    fun setErrno(v: Int) {
        errno = v.toString()
    }

    /**
     * Only errno 0 counts as success; a non-numeric errno reads as -1, so it fails.
     */
    val isResultSuccessful: Boolean
        get() = getErrno() == 0

}
