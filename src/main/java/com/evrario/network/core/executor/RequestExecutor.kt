/*
 * Declares the one execute operation that runs a request task and returns a task of the same type
 * T, so callers keep its concrete type.
 */
package com.evrario.network.core.executor

import com.evrario.network.params.SealedRequestParams
import com.evrario.network.request.RequestTask

interface RequestExecutor {
    fun <RequestData : SealedRequestParams, Response, T : RequestTask<RequestData, Response>> execute(task: T): T
}
