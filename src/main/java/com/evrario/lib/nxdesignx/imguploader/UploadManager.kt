/*
 * Runs concurrent uploads of UploadableData items, each as an ImageUploadTask on a ten-thread
 * pool, tracked in executingTasks under its item. startUpload starts a multipart task at once, or
 * first asks dispatcher for an OSS model and starts the task from that callback.
 * UploadCallbackImpl writes progress into the item for onProcess and, on finish, removes the entry
 * and hands the parsed model or null to onResult.
 */
package com.evrario.lib.nxdesignx.imguploader

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrario.lib.nxdesignx.imguploader.view.OssUrlModel
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UploadManager<T : UrlModel>(val modelClass: Class<T>, private val uploadUrl: String, private val uploadName: String, val onProcess: (UploadableData) -> Unit, val onResult: (UploadableData, T?) -> Unit, private val formFields: HashMap<String, String>?, val dispatcher: OssUploadCallback?) {
    /**
     * A var because cancelAll shuts the pool down and createTask then builds a new one.
     */
    private var executor: ExecutorService = Executors.newFixedThreadPool(10)
    private val executingTasks = HashMap<UploadableData, ImageUploadTask>()

    fun startUpload(uploadableData: UploadableData, forceOriginType: Boolean) {

        synchronized(executingTasks) {
            if (forceOriginType || dispatcher == null) {
                // createTask locks executingTasks again; Java monitors are reentrant, so the
                // nested lock does not block.
                executingTasks[uploadableData] = createTask(uploadableData, File(uploadableData.absolutePath ?: ""), null)
            } else {
                dispatcher.upload { model ->
                    executingTasks[uploadableData] = createTask(uploadableData, File(uploadableData.absolutePath ?: ""), model)
                }
            }
        }
    }

    fun cancelTask(uploadableData: UploadableData) {
        synchronized(executingTasks) {
            executingTasks[uploadableData]?.let {
                executingTasks.remove(uploadableData)
            }
        }
    }

    private fun removeTask(uploadableData: UploadableData) {
        synchronized(executingTasks) {
            executingTasks.remove(uploadableData)
        }
    }

    /**
     * Tasks are cancelled with interruption, but their entries stay until each task's onCancelled
     * reaches onStart and removes them.
     */
    fun cancelAll() {

        synchronized(executingTasks) {
            for ((_, value) in executingTasks) {
                value.cancel(true)
            }
            executor.shutdown()
        }
    }

    private fun createTask(uploadableData: UploadableData, file: File, model: OSSUploadModel?): ImageUploadTask {
        val callback = UploadCallbackImpl(uploadableData)
        val task = ImageUploadTask(callback, uploadName, uploadUrl, file.absolutePath, formFields, model)
        synchronized(executingTasks) {
            if (executor.isShutdown) {
                executor = Executors.newFixedThreadPool(10)
            }
            task.executeOnExecutor(executor)
        }
        return task
    }

    inner class UploadCallbackImpl(private val uploadableData: UploadableData) : UploadCallback {

        /**
         * Called when the task is cancelled, so only the map entry is dropped and no result is
         * delivered.
         */
        override fun onStart() {
            removeTask(uploadableData)
        }

        override fun onError(e: Exception) {
            removeTask(uploadableData)
            onResult(uploadableData, null)
        }

        override fun onSuccess(result: String) {
            // OSS replies are recognised by the "ossUrl" substring and parsed through
            // OssUrlTypeToken; any other reply is parsed as modelClass. A parse error gives null,
            // which onResult receives just as after onError.
            val model = try {
                if(result.contains("ossUrl")){
                    Gson().fromJson<T>(result, OssUrlTypeToken().type)
                }else{
                    Gson().fromJson<T>(result, modelClass)
                }
            } catch (e: Exception) {
                null
            }

            removeTask(uploadableData)
            onResult(uploadableData, model)
        }

        override fun onProgress(progress: Int) {
            // The item is changed in place; its identity equality keeps it the same map key.
            uploadableData.progress = progress
            onProcess(uploadableData)
        }

        inner class OssUrlTypeToken: TypeToken<OssUrlModel>()
    }
}
