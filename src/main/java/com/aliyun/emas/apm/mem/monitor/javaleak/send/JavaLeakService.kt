/*
 * Uploads Java leak reports stored as JSON files in FileStore's javaLeakReportDir, as background
 * work queued by enqueue. onHandleWork parses each file into a ReportData and passes it to
 * MemMonitor's reporter, attaching cleanUpReport via a() on the result. A file is deleted once its
 * ReportData has success set, or at once if its JSON is malformed or lacks a required key. The
 * intent extras written by enqueue decide which file is skipped.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.send

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.aliyun.emas.apm.mem.monitor.FileStore
import com.aliyun.emas.apm.mem.monitor.MemMonitor
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Sdk
import com.google.android.gms.tasks.f
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class JavaLeakService : JobIntentService() {


    /**
     * Deletes the report file only if the ReportData from b() has success set; otherwise the file
     * stays on disk for a later run.
     */
    private fun cleanUpReport(it: f<ReportData>) {
        val reportData = it.b()
        if (reportData.success) {
            reportData.file?.delete()
        }
    }

    override fun onHandleWork(intent: Intent) {
        val storeDir = FileStore(applicationContext).javaLeakReportDir
        // When sending old reports, skip the ones belonging to the given session
        val reportFiles = storeDir.listFiles()
            ?.filter {
                // Keeps every regular file except, when extra_send_old is true, the one whose name
                // without extension equals extra_sessionId; with session abc, abc.txt is skipped
                // and xyz.txt kept, and with extra_send_old false nothing is skipped.
                it.isFile
                        &&
                        !(intent.getBooleanExtra("extra_send_old", false)
                                &&
                                it.nameWithoutExtension == intent.getStringExtra(
                                    "extra_sessionId"
                                    ))
            }
        reportFiles?.run {
            for (file in this) {
                try {
                    val jsonObject = JSONObject(file.readText())
                    val payload = jsonObject.getJSONObject("payload")
                    val eventTime = jsonObject.getLong("eventTime")
                    val sampleRate = jsonObject.getDouble("sampleRate")
                    val sdk = jsonObject.getJSONObject("sdk")
                    val app = jsonObject.getJSONObject("app")
                    // The file's extension becomes eventId and its name without extension becomes
                    // sessionId; the file itself rides along on ReportData so cleanUpReport can
                    // delete it.
                    MemMonitor.getInstance().reporter.report(
                        ReportData(
                            file.extension,
                            eventTime,
                            payload,
                            Sdk.fromJson(sdk),
                            AppInfo.fromJson(app),
                            sampleRate.toFloat(),
                            file.nameWithoutExtension,
                            file
                        )
                    ).a(this@JavaLeakService::cleanUpReport)
                } catch (e: JSONException) {
                    file.delete()
                }
            }
        }
    }

    companion object Companion {
        fun enqueue(
            context: Context,
            sessionId: String = "",
            sendOldData: Boolean = false
        ) {
            val jobIntent = Intent(context, JavaLeakService::class.java)
            jobIntent.putExtra("extra_sessionId", sessionId)
            jobIntent.putExtra("extra_send_old", sendOldData)
            // JobIntentService requires the same job id for every enqueue of this class.
            JobIntentService.enqueueWork(context, JavaLeakService::class.java, 6191610, jobIntent)
        }
    }
}
