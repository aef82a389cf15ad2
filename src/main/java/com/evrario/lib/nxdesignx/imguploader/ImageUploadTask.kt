/*
 * Uploads one local file off the main thread as an AsyncTask, either as a raw PUT of the file
 * bytes to an OSS URL with a token header or as a multipart POST of form fields and the file to
 * uploadUrl with WebView cookies. Both routes stream the file in 8 KB chunks and publish progress
 * at each new 10% step, which onProgressUpdate hands to callback.onProgress. onPostExecute passes
 * a non-null result to onSuccess and a null one to onError; a cancelled task calls onStart
 * instead.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.os.AsyncTask
import android.webkit.CookieManager
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

open class ImageUploadTask(
        private val callback: UploadCallback,
        private val uploadName: String,
        private val uploadUrl: String,
        private val filePath: String,
        private val formFields: HashMap<String, String>?,
        private val ossModel: OSSUploadModel?
) : AsyncTask<String, Int, String?>() {

    val lineEnd = "\r\n"
    /**
     * Fixed once per task from the clock, e.g. "---12345---"; the same value must appear in the
     * Content-Type header and in every part delimiter, or the server cannot split the body.
     */
    val boundary = "---${System.currentTimeMillis()}---"
    val twoHyphens = "--"

    /**
     * Rebuilt on each read as a fresh map; a null formFields yields an empty map, so no field
     * parts are written.
     */
    private val formFieldsCopy: Map<String, String>
        get() {
            val map = HashMap<String, String>()
            formFields?.let {
                map.putAll(it)
            }
            return map
        }

    /**
     * Read from the shared WebView CookieManager by the host of uploadUrl on each access; it is
     * null when no cookie is stored.
     */
    private val cookieHeader: String?
        get() = CookieManager.getInstance().getCookie(URL(uploadUrl).host)

    override fun doInBackground(vararg paths: String): String? {
        return upload(*paths)
    }

    /**
     * A cancelled task drops its result and only signals onStart, which UploadManager uses to
     * forget the entry.
     */
    override fun onCancelled(s: String?) {
        deliverCancel(s)
    }

    override fun onPostExecute(s: String?) {
        deliverResult(s)
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        reportProgress(*progress)
    }

    /**
     * onSuccess returns Unit, so model is null only when result is null; every failed or non-201
     * upload therefore ends in onError.
     */
    private fun deliverResult(result: String?) {
        val model = result?.let { result ->
            callback.onSuccess(result)
        }
        if (model == null) {
            callback.onError(Exception("model is null"))
        }
    }

    private fun deliverCancel(result: String?) {
        callback.onStart()
    }

    private fun upload(vararg paths: String): String? {
        return if (ossModel == null) {
            uploadMultipart()
        } else {
            uploadToOss(ossModel)
        }
    }

    /**
     * A missing or empty url or token falls back to the multipart POST, so the upload still
     * happens without the OSS model.
     */
    private fun uploadToOss(model: OSSUploadModel?): String? {
        if (model?.url.isNullOrEmpty()) {
            return uploadMultipart()
        }

        if (model?.token.isNullOrEmpty()) {
            return uploadMultipart()
        }

        var outputStream: DataOutputStream? = null
        var fileInputStream: FileInputStream? = null
        var inputStream: InputStream? = null
        try {
            val httpURLConnection = URL(model?.url).openConnection() as HttpURLConnection
            // Allow Outputs
            httpURLConnection.doInput = true
            httpURLConnection.doOutput = true
            // 不使用Cache
            httpURLConnection.useCaches = false
            httpURLConnection.requestMethod = "PUT"
            httpURLConnection.connectTimeout = 6000
            httpURLConnection.readTimeout = 20000

            httpURLConnection.setRequestProperty("Content-Type", "application/json")
            // The body is the file alone: no multipart fields or boundary go into the stored object.
            httpURLConnection.setRequestProperty("X-Auth-Token", model?.token ?: "")

            outputStream = DataOutputStream(httpURLConnection.outputStream)
            fileInputStream = FileInputStream(filePath)
            val byteData = ByteArray(8192)
            var len = 0
            var sum = 0
            var progress: Int
            var publishedStep = -1
            // available() is taken as the total size. For 20,000 bytes: the first pass writes
            // nothing and publishes 0; after 8192 bytes progress is 40, step 4 > 0, so 40 is
            // published; after 16384 it is 81; the last 3616 bytes bring 100. An empty file gives
            // 0/0f, NaN, which toInt() turns into 0.
            val fileSize = fileInputStream.available().toFloat()
            // len starts at 0, so the read sits at the end of each pass and the -1 that ends the
            // file is never written.
            while (len != -1) {
                outputStream.write(byteData, 0, len)
                sum += len
                progress = (sum / fileSize * 100).toInt()
                if (isCancelled) {
                    return null
                }
                // Published once for each 10% step reached, also when a chunk jumps past one.
                if (progress / 10 > publishedStep) {
                    publishedStep = progress / 10
                    publishProgress(progress)
                }
                len = fileInputStream.read(byteData)
            }
            fileInputStream.close()
            outputStream.flush()
            // Getting the input stream completes the request; for status 400 or above
            // HttpURLConnection throws here, so those responses reach the catch branch rather than
            // the else below.
            inputStream = httpURLConnection.inputStream
            val inputStreamReader = InputStreamReader(inputStream, "utf-8")

            val reader = BufferedReader(inputStreamReader)
            reader.readLine()
            outputStream.close()
            inputStream.close()
            // Only 201 counts as success; the returned JSON carries the ossUrl key that
            // UploadManager looks for to choose OssUrlModel parsing.
            return if (httpURLConnection.responseCode == 201) {
                model?.uploadListener?.invoke(true, "")
                "{\"ossUrl\":\"${model?.url}\"}"
            } else {
                // The listener gets status and message joined by a colon, e.g. "200:OK" for a
                // success code other than 201.
                model?.uploadListener?.invoke(false, httpURLConnection.responseCode.toString() + ":" + httpURLConnection.responseMessage)
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including a status failure thrown by inputStream, reports false with
            // its message or a fixed fallback text.
            model?.uploadListener?.invoke(false, e.message ?: "未知")
        } finally {
            inputStream?.close()
            outputStream?.close()
            fileInputStream?.close()
        }
        return null
    }

    private fun uploadMultipart(): String? {
        var request: DataOutputStream? = null
        var fileInputStream: FileInputStream? = null
        var inputStream: InputStream? = null
        try {
            val httpURLConnection = URL(uploadUrl).openConnection() as HttpURLConnection
            // Allow Outputs
            httpURLConnection.doInput = true
            httpURLConnection.doOutput = true
            // 不使用Cache
            httpURLConnection.useCaches = false
            httpURLConnection.requestMethod = "POST"
            httpURLConnection.connectTimeout = 6000
            httpURLConnection.readTimeout = 20000
            httpURLConnection.setRequestProperty("Cookie", cookieHeader)
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")

            request = DataOutputStream(httpURLConnection.outputStream)
            // Body order is the field parts, then the file part, then the closing delimiter; each
            // part opens with --boundary.
            writeFormFields(request)
            request.writeBytes(twoHyphens + boundary + lineEnd)
            // The name adds 0 to 3 to the current millis: with millis 1000 and Math.random()
            // giving 0.57, 57 % 4 = 1 makes "myimage1001.jpg".
            request.writeBytes("Content-Disposition: form-data;name=\"$uploadName\";filename=\"myimage" + (System.currentTimeMillis() + (Math.random() * 100).toInt() % 4) + ".jpg\"" + lineEnd)
            request.writeBytes("Content-Type: image/jpg$lineEnd")
            // The empty line ends the part headers; raw file bytes follow at once.
            request.writeBytes(lineEnd)

            fileInputStream = FileInputStream(filePath)
            val byteData = ByteArray(8192)
            var len = 0
            var sum = 0
            var progress: Int
            var publishedStep = -1
            val fileSize = fileInputStream.available().toFloat()
            while (len != -1) {
                request.write(byteData, 0, len)
                sum += len
                progress = (sum / fileSize * 100).toInt()
                if (isCancelled) {
                    return null
                }
                if (progress / 10 > publishedStep) {
                    publishedStep = progress / 10
                    publishProgress(progress)
                }
                len = fileInputStream.read(byteData)
            }
            fileInputStream.close()
            // Ends the file content, then "--boundary--" closes the whole body.
            request.writeBytes(lineEnd)
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd)
            request.flush()
            inputStream = httpURLConnection.inputStream
            val inputStreamReader = InputStreamReader(inputStream, "utf-8")

            val reader = BufferedReader(inputStreamReader)
            // Only the first response line is returned, and onSuccess parses it as JSON.
            val line = reader.readLine()
            request.close()
            inputStream.close()
            return line
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
            request?.close()
            fileInputStream?.close()
        }
        return null
    }

    /**
     * Runs on the main thread; updates arriving after cancel are dropped, and a null value is sent
     * as 0.
     */
    private fun reportProgress(vararg progress: Int?) {
        if (isCancelled) {
            return
        }
        callback.onProgress(progress[0] ?: 0)
    }

    /**
     * Each field becomes its own part headed by the shared boundary; the parts are written as
     * UTF-8 bytes, matching the declared charset.
     */
    private fun writeFormFields(request: DataOutputStream) {
        val builder = StringBuilder()
        for ((key, value) in formFieldsCopy) {
            builder.append(twoHyphens + boundary + lineEnd)
            builder.append("Content-Disposition: form-data;" + "name=\"" + key + "\";" + lineEnd)
            builder.append("Content-Type: text/plain; charset=utf-8" + lineEnd)
            builder.append("Content-Transfer-Encoding:8bit" + lineEnd)
            builder.append(lineEnd)
            builder.append(value)
            builder.append(lineEnd)
        }
        request.write(builder.toString().toByteArray(Charsets.UTF_8))
    }
}
