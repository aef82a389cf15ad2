package com.evrario.network2.request

import com.evrario.lib.multithreading.task.TaskParams

/**
 * Params of a "request".
 */
interface RequestParams : TaskParams {

    /**
     * Request headers.
     */
    val headers: RequestHeaders

    /**
     * Server host.
     */
    val host: String

    /**
     * Server path.
     */
    val path: String
}
