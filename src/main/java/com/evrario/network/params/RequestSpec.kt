/*
 * Describes what a request needs: host, path, form, URL, JSON and file parameters, and headers, as
 * task parameters.
 */
package com.evrario.network.params

import com.evrario.lib.multithreading.task.TaskParams
import java.io.File

interface RequestSpec : TaskParams {
    fun getHost(): String
    fun getPath(): String
    fun getFormParams(): Map<String, String>
    fun getUrlParams(): Map<String, String>
    fun getJsonParams(): String
    fun getFileParams(): Map<String, File>
    fun getHeaders(): RequestHeaders
}
