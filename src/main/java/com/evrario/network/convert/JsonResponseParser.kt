/*
 * Turns a response body string into a task's Response with the shared Gson instance. The target
 * type is read from the second type argument of the task class's direct superclass. On success the
 * parsed value is stored in task.response and true is returned. Otherwise the exception is stored
 * on the task and false is returned.
 */
package com.evrario.network.convert

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evrario.network.convert.gsonadapter.GsonProvider
import com.evrario.network.params.SealedRequestParams
import com.evrario.network.request.RequestTask
import java.lang.reflect.ParameterizedType

object JsonResponseParser {
    fun <RequestData : SealedRequestParams, Response : Any?, Task : RequestTask<RequestData, Response>> parseResponse(
        task: Task,
        it: String?
    ): Boolean {
        // A null or empty body and a parse failure return false; only a parsed response is true.
        if (it == null) {
            task.setException(JsonSyntaxException("返回数据为空"))
            return false
        } else {
            try {
                // getTypeToken runs inside this try, so a task whose direct superclass is not
                // parameterized fails here with ClassCastException and the method returns false.
                task.response = GsonProvider.getGson().fromJson(it, getTypeToken(task).getType())
            } catch (e: Exception) {
                task.setException(e)
                task.response = null
                return false
            }
            if (task.response == null) {
                task.setException(JsonSyntaxException("返回数据为空"))
                return false
            }
        }
        return true
    }

    /* 取任务类父类声明的第二个泛型参数，即响应类型 */
    private fun <RequestData : SealedRequestParams, Response : Any?, Task : RequestTask<RequestData, Response>> getTypeToken(
        task: Task
    ): TypeToken<Response> {
        val actualTypeArguments = (task.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        return TypeToken.get(actualTypeArguments[1]) as TypeToken<Response>
    }
}
