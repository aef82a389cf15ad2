/*
 * Uploads monitoring reports in the background: report() hands each ReportData to a small thread
 * pool and returns a Task tied to a TaskCompletionSource for that report. A worker builds a JSON
 * document from the report plus app, device, network and user details, gzips it, signs the
 * compressed bytes with the app key and secret, and POSTs it to the gateway picked by
 * apmOptions.isOnline. Each handled outcome (full queue, build or compression error, connection
 * error, non-200 or 200 reply) sets success on the same ReportData and passes it to the source's b
 * method. After each upload the worker sleeps six seconds before it takes the next queued report.
 */
package com.aliyun.emas.apm

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.aliyun.emas.apm.logger.Logger
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Reporter
import com.aliyun.emas.apm.util.AppUtils
import com.aliyun.emas.apm.util.DeviceUtils
import com.aliyun.emas.apm.util.HmacUtils
import com.aliyun.emas.apm.util.NetworkUtils
import com.aliyun.emas.apm.util.UUIDUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.ut.device.UTDevice

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream

import org.json.JSONObject

/**
 * context supplies device and package details, apmOptions the gateway choice, app key, secret and
 * channel, and apmSession the fallback session id.
 */
class ApmReporter(
    private val context: Context,
    private val apmOptions: ApmOptions,
    private val apmSession: ApmSession,
    private val logger: Logger
) : Reporter {
    companion object {
        private const val CORE_POOL_SIZE = 2
        private const val MAX_POOL_SIZE = 5
        private const val KEEP_ALIVE_TIME = 60L
        private const val TASK_QUEUE_SIZE = 100
    }

    /**
     * Names worker threads reporter-1, reporter-2 and so on, in the order the factory creates
     * them.
     */
    private val threadCounter = AtomicInteger(1)
    /**
     * Holds at most TASK_QUEUE_SIZE (100) pending reports; report() also uses this object as its
     * lock.
     */
    private val taskQueue: BlockingQueue<Runnable> =
        ArrayBlockingQueue<Runnable>(TASK_QUEUE_SIZE)

    /**
     * The first 2 tasks start core threads, and later tasks wait in taskQueue. Extra threads, up
     * to 5, are added only when the queue is full, and threads above the core count end after 60
     * idle seconds. For example, with 2 workers busy, a third report waits in the queue rather
     * than getting a new thread.
     */
    private val executor = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAX_POOL_SIZE,
        KEEP_ALIVE_TIME,
        TimeUnit.SECONDS,
        taskQueue,
        ThreadFactory { runnable -> Thread(runnable, "reporter-" + threadCounter.getAndIncrement()) }
    )

    /**
     * Returns at once in both branches; the queued case is settled later on a worker thread.
     */
    override fun report(data: ReportData): Task<ReportData> {
        synchronized(taskQueue) {
            val taskCompletionSource = TaskCompletionSource<ReportData>()
            // Checking and enqueueing under one lock stops two callers from both seeing room for
            // the last free slot.
            if (hasQueueCapacity()) {
                executor.execute(ReportTask(data, taskCompletionSource))
            } else {
                logger.d("report task queue is full. this report will be abandoned.")
                data.success = false
                // The abandoned report still goes back through the source with success=false
                // instead of being dropped unseen.
                taskCompletionSource.b(data)
            }
            return taskCompletionSource.getTask()
        }
    }

    /**
     * Counts only tasks still waiting, not the ones already running on a worker.
     */
    private fun hasQueueCapacity(): Boolean {
        return taskQueue.size < TASK_QUEUE_SIZE
    }

    private inner class ReportTask(
        private val reportData: ReportData,
        private val taskCompletionSource: TaskCompletionSource<ReportData>
    ) : Runnable {
        /**
         * The pause runs after sendReport has passed the result to b, so it only delays this
         * thread's next queued report.
         */
        override fun run() {
            sendReport(reportData, taskCompletionSource)
            sleep()
        }
    }

    /**
     * An interrupt ends the pause early, and the exception is ignored.
     */
    private fun sleep() {
        try {
            Thread.sleep(1000 * 6)
        } catch (e: InterruptedException) {
        }
    }

    /**
     * Each early return passes data to b with success=false, so a failure before the request is
     * still reported to the caller.
     */
    private fun sendReport(
        data: ReportData,
        taskCompletionSource: TaskCompletionSource<ReportData>
    ) {
        val json = buildJson(data)
        // A null here means either buildJson or gzip failed; both log their own error first.
        val payloadBytes = json?.let { gzip(it) }

        if (payloadBytes == null) {
            logger.e("report data has error when transform to json. eventId=${data.eventId}, sessionId=${data.sessionId}")
            data.success = false
            taskCompletionSource.b(data)
            return
        }

        val urlString = if (apmOptions.isOnline) {
            "https://apm-gateway.aliyuncs.com/log/upload"
        } else {
            "https://pre-apm-gateway.aliyuncs.com/log/upload"
        }

        // openConnection only creates the connection object. No network traffic happens until
        // writeBody asks for the output stream.
        val connection = try {
            val url = URL(urlString)
            url.openConnection() as HttpURLConnection
        } catch (e: Throwable) {
            logger.e("report data error. errorMsg：${e.message}", e)
            data.success = false
            data.errorMsg = e.message
            taskCompletionSource.b(data)
            return
        }

        // The order matters. HttpURLConnection accepts request properties only before its output
        // stream is opened, and the response is read only after the body is written.
        try {
            configureConnection(connection, payloadBytes)
            writeBody(connection, payloadBytes)
            readResponse(connection, data, taskCompletionSource)
        } catch (e: IOException) {
            logger.e("report data fail.", e)
            data.success = false
            taskCompletionSource.b(data)
        } finally {
            // Runs after every attempt, whether it succeeded or failed.
            connection.disconnect()
        }
    }

    /**
     * Both timeouts are 10 s. The signature is computed from the same gzipped bytes that writeBody
     * sends, so the body must not change between these two calls.
     */
    private fun configureConnection(connection: HttpURLConnection, bodyBytes: ByteArray) {
        connection.readTimeout = 10_000
        connection.connectTimeout = 10_000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        connection.setRequestProperty("x-apm-app-key", apmOptions.appKey)
        connection.setRequestProperty("x-apm-signature-algorithm", "EMAS-HMAC-V1")
        connection.setRequestProperty("x-apm-signature", signPayload(bodyBytes))
        connection.setRequestProperty("x-apm-compression", "gzip")
    }

    private fun writeBody(connection: HttpURLConnection, bodyBytes: ByteArray) {
        // use closes the stream even when write throws, and the IOException then reaches the catch
        // in sendReport.
        connection.getOutputStream().use { output ->
            output.write(bodyBytes)
            output.flush()
        }
    }

    @Throws(IOException::class)
    private fun readResponse(
        connection: HttpURLConnection,
        data: ReportData,
        taskCompletionSource: TaskCompletionSource<ReportData>
    ) {
        // Reading responseCode blocks until the status line arrives or the 10 s read timeout
        // fires.
        val responseCode = connection.responseCode
        // Error body lines are joined without separators
        val errorMsg = if (responseCode != HttpURLConnection.HTTP_OK) {
            // errorStream may be null when no error body was sent, which yields "". For example, a
            // body of bad then key on two lines becomes badkey.
            connection.errorStream?.use {
                BufferedReader(InputStreamReader(it, StandardCharsets.UTF_8)).use { reader ->
                    reader.lineSequence().joinToString("")
                }
            } ?: ""
        } else {
            ""
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            logger.d("report data success. eventId=${data.eventId}, sessionId=${data.sessionId}")
        } else {
            logger.e("report data error. eventId=${data.eventId}, sessionId=${data.sessionId}, responseCode=$responseCode, errorMsg=$errorMsg")
        }
        // Any status other than 200 counts as failure, including other 2xx codes. On success
        // errorMsg is set to "", which overwrites any earlier value.
        data.success = responseCode == HttpURLConnection.HTTP_OK
        data.errorMsg = errorMsg
        taskCompletionSource.b(data)
    }

    /**
     * Any exception while filling the object is logged and gives null, and sendReport treats that
     * the same as a compression failure.
     */
    private fun buildJson(data: ReportData): String? {
        var reportJson: JSONObject
        try {
            reportJson = JSONObject()
            reportJson.put("eventId", data.eventId)
            reportJson.put("eventTime", data.eventTime)
            reportJson.put("payload", data.payload)
            reportJson.put("sdk", data.sdk.toJson())
            reportJson.put("sampleRate", data.sampleRate)
            // A null or empty per-report session id falls back to the current session's id.
            if (TextUtils.isEmpty(data.sessionId)) {
                reportJson.put("sessionId", apmSession.sessionId)
            } else {
                reportJson.put("sessionId", data.sessionId)
            }
            reportJson.put("protocolVersion", "1.0")
            reportJson.put("platform", "android")
            reportJson.put("utdid", UTDevice.getUtdid(context))
            reportJson.put("uuid", UUIDUtils.getUUID())

            // A report that carries its own app info keeps it. Otherwise app info is built from
            // the package name, its version name and code, and apmOptions.channel.
            val appInfoObj: AppInfo = if (data.appInfo != null) {
                data.appInfo!!
            } else {
                val packageName: String = context.getPackageName()
                val versionName: String = AppUtils.getVersionName(context)
                val versionCode: Int = AppUtils.getVersionCode(context)
                val channel: String = apmOptions.channel
                AppInfo(packageName, versionName, versionCode, channel)
            }
            reportJson.put("app", appInfoObj.toJson())

            val deviceJson = JSONObject()
            deviceJson.put("brand", Build.BRAND)
            deviceJson.put("model", Build.MODEL)
            deviceJson.put("os", "Android")
            deviceJson.put("version", Build.VERSION.RELEASE)
            deviceJson.put("language", DeviceUtils.getLanguage())
            deviceJson.put("resolution", DeviceUtils.getResolution(context))
            deviceJson.put("arch", DeviceUtils.getDeviceArchitecture())
            deviceJson.put("cores", DeviceUtils.getDeviceCores())
            deviceJson.put("ram", DeviceUtils.calculateTotalRamInBytes(context))
            deviceJson.put("diskSpace", DeviceUtils.getDiskSpace())
            deviceJson.put("simulator", DeviceUtils.isEmulator())
            deviceJson.put("state", DeviceUtils.getDeviceState())
            deviceJson.put("manufacturer", Build.MANUFACTURER)
            deviceJson.put("modelClass", Build.PRODUCT)
            deviceJson.put("jailbroken", DeviceUtils.isRooted())
            reportJson.put("device", deviceJson)

            val networkJson = JSONObject()
            networkJson.put("carrier", NetworkUtils.getCarrier(context))
            networkJson.put("access", NetworkUtils.getNetworkType(context))
            reportJson.put("network", networkJson)

            // The user block is added only when the id or the nick is non-empty. A missing half is
            // written as "", so a user with only a nick is sent with id "".
            if (!TextUtils.isEmpty(UserInfoProvider.getUserId()) || !TextUtils.isEmpty(
                    UserInfoProvider.getUserNick()
                )
            ) {
                val userJson = JSONObject()
                userJson.put("id", UserInfoProvider.getUserId() ?: "")
                userJson.put("nick", UserInfoProvider.getUserNick() ?: "")
                reportJson.put("user", userJson)
            }
            // This is the time the body was built, separate from eventTime, which comes from the
            // report.
            reportJson.put("clientTime", System.currentTimeMillis())
        } catch (e: Throwable) {
            logger.e("report body build error. eventId=${data.eventId}, sessionId=${data.sessionId}, errorMsg=${e.message}")
            return null
        }
        return reportJson.toString()
    }

    private fun gzip(message: String): ByteArray? {
        try {
            val bos = ByteArrayOutputStream()
            // use closes the GZIPOutputStream before toByteArray, and closing writes the gzip
            // trailer, so bos holds a complete archive.
            GZIPOutputStream(bos).use { gzip ->
                gzip.write(message.toByteArray(StandardCharsets.UTF_8))
            }
            return bos.toByteArray()
        } catch (e: Throwable) {
            logger.e("report body zip error. errorMsg：${e.message}")
            return null
        }
    }

    /**
     * Concatenates the app key with the MD5 string of the compressed body, then computes an HMAC
     * over it keyed by the app secret. For example, key K and digest D give getHmac("KD", secret).
     */
    private fun signPayload(bodyBytes: ByteArray): String {
        val bodyMd5 = HmacUtils.getMD5String(bodyBytes)
        return HmacUtils.getHmac(apmOptions.appKey + bodyMd5, apmOptions.appSecret)
    }
}
