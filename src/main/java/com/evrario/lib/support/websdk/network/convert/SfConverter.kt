/*
 * Turns a task's raw response text into its typed response with Gson, and stores the text, the
 * parsed object or the error on the task itself. The target type comes from the type arguments of
 * the task's direct superclass.
 */
package com.evrario.lib.support.websdk.network.convert

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.convert.gsonadapter.SFGson
import com.evrario.lib.support.websdk.params.SealedRequestParams

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object SfConverter {

    /**
     * Returns false only for null content. A parse failure still returns true, with exception set
     * and response null, so callers must check exception as well.
     */
    fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> convert(task: Task, content: String?): Boolean {
        if (content == null) {
            task.exception = JsonSyntaxException("返回数据为空")
            return false
        }
        task.rawResult = content
        try {
            task.response = SFGson.newGson().fromJson(content, getResponseTypeToken(task).type)
        } catch (e: Exception) {
            task.exception = e
            task.response = null
        }
        return true
    }

    // 取Task父类的第二个泛型参数作为响应类型
    private fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> getResponseTypeToken(task: Task): TypeToken<Response> {
        val t = task.javaClass
        val superclass = t.genericSuperclass
        // Throws ClassCastException when the direct superclass is not parameterized, for example a
        // subclass of a task class that already fixed the types. The call inside convert's try
        // turns that into task.exception.
        return TypeToken.get((superclass as ParameterizedType).actualTypeArguments[1]) as TypeToken<Response>
    }
}
