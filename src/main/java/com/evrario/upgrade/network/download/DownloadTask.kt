/*
 * Downloads a URL with a GET request into a file on a background thread, reporting percent
 * progress and the outcome to an optional listener on the main thread. download returns any
 * failure as an Exception value instead of throwing it, and onPostExecute passes that value to
 * reportResult. A null result counts as success only if the file exists and is non-empty;
 * otherwise the listener gets a download-failed error.
 */
package com.evrario.upgrade.network.download

import android.accounts.NetworkErrorException
import android.os.AsyncTask
import com.evrario.upgrade.R
import com.evrario.upgrade.Upgrader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadTask constructor(private val mUrl: String, private val mFileToWrite: File, private val listener: DownloadListener?) :
        AsyncTask<Void, Int, Exception>() {
    private fun download(vararg voids: Void?): Exception? {
        val url = URL(mUrl)
        var connection = url.openConnection() as HttpURLConnection
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        connection.requestMethod = "GET"
        try {
            connection.connect()
            // Any status other than 200, including other 2xx codes, is reported as a
            // NetworkErrorException.
            if (connection.responseCode != 200) {
                return NetworkErrorException()
            }
            val inputStream = connection.inputStream
            var outputStream: FileOutputStream? = null
            try {
                val length = connection.contentLength
                val b = ByteArray(1024 * 10)
                // Replaces whatever is already in the target file
                outputStream = FileOutputStream(mFileToWrite, false)
                var len = inputStream.read(b)
                var bytes = 0
                while (len != -1) {
                    outputStream.write(b, 0, len)
                    bytes += len
                    // Percent of contentLength written so far; for example, 5120 of 20480 bytes
                    // gives 25. When the length is unknown, contentLength is -1 and the value is
                    // negative.
                    publishProgress((bytes * 1.0f / length * 100).toInt())
                    len = inputStream.read(b)
                }
                outputStream.close()
                return null
            } catch (e: Exception) {
                // Errors while reading or writing are returned, and the finally block still closes
                // both streams.
                return e
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return e
        }
    }

    override fun onPreExecute() {
    }

    override fun doInBackground(vararg voids: Void?): Exception? {
        return download(*voids)
    }

    override fun onPostExecute(result: Exception?) {
        reportResult(result)
    }

    override fun onProgressUpdate(vararg values: Int?) {
        reportProgress(*values)
    }

    private fun reportProgress(vararg values: Int?) {
        // A null progress value is reported as 0.
        listener?.onProgress(values[0] ?: 0)
    }

    private fun reportResult(result: Exception?) {
        if (result == null) {
            // Guards against a reported success that left the file missing or empty.
            if (mFileToWrite.exists() && mFileToWrite.length() > 0) {
                listener?.onComplete()
            } else {
                listener?.onFailure(Exception(Upgrader.application.getString(R.string.download_failed)))
            }
        } else {
            listener?.onFailure(result)
        }
    }

    interface DownloadListener {
        fun onFailure(e: Exception)
        fun onProgress(progress: Int)
        fun onComplete()
    }
}
