/*
 * Wraps an OkHttp request body so that, while it is written, every chunk passing through a
 * counting sink is reported as upload progress. writeTo places a forwarding sink between the
 * wrapped body and the real sink. Each write adds its byte count to a running total and posts a
 * ProgressModel to a main-looper Handler. That Handler passes the numbers to the optional listener
 * on the main thread, whatever thread performs the write. Length and type come straight from the
 * wrapped body.
 */
package com.evrario.uatu2.network.upload

import android.os.Handler
import android.os.Looper
import android.os.Message
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import java.io.IOException

@Suppress("DEPRECATION")
class ProgressRequestBody(private val requestBody: RequestBody, private val mListener: ProgressListener?) : RequestBody() {
    interface ProgressListener {
        fun onProgress(currentBytes: Long, contentLength: Long, isDone: Boolean?)
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // Each write gets its own wrapping sink over the sink it is given, so a body written again
        // (a redirect, a retry) reaches the new sink and counts its progress from zero.
        val bufferedSink = Okio.buffer(sink(sink))
        requestBody.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    private fun sink(sink: BufferedSink): Sink {
        return object : ForwardingSink(sink) {
            internal var bytesWritten = 0L
            internal var contentLength = 0L
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // This calls the outer body's contentLength(), since ForwardingSink has none; an
                // unknown length of -1 is stored and then isDone stays false.
                if (contentLength == 0L) contentLength = contentLength()
                bytesWritten += byteCount
                val message = Message.obtain()
                message.what = uploadWhat
                // isDone becomes true only on exact equality; for example, writes of 8192, 8192
                // and 4000 against a length of 20384 finish on the third write.
                val item = ProgressModel(bytesWritten, contentLength, bytesWritten == contentLength)
                message.obj = item
                myHandler.sendMessage(message)
            }
        }
    }

    class ProgressModel (var currentBytes: Long,// 当前已上传字节长度
                         var contentLength: Long,// 总字节长度
                         var isDone: Boolean?)

    internal val uploadWhat = 453745
    internal var myHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == uploadWhat) {
            val `object` = msg.obj as ProgressModel
            if (mListener != null) {
                mListener!!.onProgress(`object`.currentBytes, `object`.contentLength, `object`.isDone)
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        false
    })
}
