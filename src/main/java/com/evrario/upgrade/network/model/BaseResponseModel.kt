package com.evrario.upgrade.network.model

open class BaseResponseModel {
    var st: Long = 0L

    // Kept as text and converted by getErrno/setErrno
    private var errno = ""

    var errmsg = ""

    fun setErrno(value: Int) {
        errno = value.toString()
    }

    fun getErrno(): Int = (errno.toIntOrNull() ?: -1)

}
