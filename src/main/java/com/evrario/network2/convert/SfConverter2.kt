/*
 * Parses a JSON reply string into a task's typed response and reports success as a Boolean. Any
 * failure is stored on the task instead of thrown. The target type comes from the second generic
 * argument of the task class's direct superclass, and a fresh Gson from GsonProvider does the
 * parsing.
 */
package com.evrario.network2.convert

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evrario.network2.convert.gsonadapter.GsonProvider
import com.evrario.network2.request.BaseRequest
import com.evrario.network2.response.NetworkTask
import java.lang.reflect.ParameterizedType

object SfConverter2 {

    /**
     * Returns false when the body is null or does not parse (the exception is stored and response
     * cleared); true when the response was parsed.
     */
    fun <RequestData : BaseRequest, Response : Any, Task : NetworkTask<RequestData, Response>> parseResponse(task: Task, responseJson: String?): Boolean {
        if (responseJson == null) {
            task.exception = JsonSyntaxException("返回数据为空")
            return false
        }
        try {
            task.response = GsonProvider.createGson().fromJson(responseJson, getResponseTypeToken(task).type)
        } catch (e: Exception) {
            task.exception = e
            task.response = null
            return false
        }
        return true
    }

    private fun <RequestData : BaseRequest, Response : Any, Task : NetworkTask<RequestData, Response>> getResponseTypeToken(task: Task): TypeToken<Response> {
        // This only works when the task's class directly extends a parameterized type. Otherwise
        // the cast throws ClassCastException, which parseResponse's catch records on the task. For
        // a superclass X<A, B>, index 1 yields B.
        val genericSuperclass: ParameterizedType = task.javaClass.genericSuperclass as ParameterizedType
        return TypeToken.get(genericSuperclass.actualTypeArguments[1]) as TypeToken<Response>
    }
}
