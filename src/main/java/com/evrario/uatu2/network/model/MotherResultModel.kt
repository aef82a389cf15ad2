package com.evrario.uatu2.network.model

/**
 * Reply of the log collector: status 0 means the logs were taken; message says why not.
 */
data class MotherResultModel<T>(
    val status: Int = -1,
    val message: String? = null,
    val data: T? = null
)
