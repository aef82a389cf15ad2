/*
 * Contract for running a network task and returning it typed as the caller's own task subtype.
 */
package com.evrario.network2.engine.api

import com.evrario.network2.request.BaseRequest
import com.evrario.network2.response.NetworkTask

interface TaskExecutor {
    fun <RequestData : BaseRequest, Response : Any, Task : NetworkTask<RequestData, Response>> execute(task: Task): Task
}
