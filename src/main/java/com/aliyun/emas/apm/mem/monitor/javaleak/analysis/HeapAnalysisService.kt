/*
 * Runs heap-dump analysis as background work and turns the result into JSON report files. enqueue
 * packs a session ID, an old-dump flag and an optional large-object threshold into an intent;
 * onHandleWork then analyzes either that one session or every other session directory. For each
 * session, analyzeHeap opens the first .hprof file found and runs the heap analyzer with the
 * Android defaults plus a LargeObjectInspector. It sorts each leak into a leak payload or a
 * large-object payload, and writeReport merges the session's side files into a report under the
 * reports directory. The session directory is deleted once analysis ends or fails, and a send
 * service is enqueued when reports exist.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.analysis

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.aliyun.emas.apm.mem.monitor.EventRule2
import com.aliyun.emas.apm.mem.monitor.FileStore
import com.aliyun.emas.apm.mem.monitor.JavaLeak
import com.aliyun.emas.apm.mem.monitor.LargeObjectInspector
import com.aliyun.emas.apm.mem.monitor.MemMonitor
import com.aliyun.emas.apm.mem.monitor.Payload
import com.aliyun.emas.apm.mem.monitor.ReferencePath
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService
import com.aliyun.emas.apm.util.FileUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import shark.AndroidObjectInspectors
import shark.AndroidReferenceMatchers
import shark.FilteringLeakingObjectFinder
import shark.HeapAnalysis
import shark.HeapAnalysisFailure
import shark.HeapAnalysisSuccess
import shark.HeapAnalyzer
import shark.HprofHeapGraph.Companion.openHeapGraph
import shark.OnAnalysisProgressListener
import shark.internal.a_2

/**
 * JobIntentService hands intents to onHandleWork one at a time on a background thread, so the file
 * reads, writes and deletes below run off the main thread.
 */
internal class HeapAnalysisService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        // May be null if the extra is missing; in old-dump mode a null ID excludes no directory,
        // because no directory name equals null.
        val sessionId = intent.getStringExtra(EXTRA_SESSIONID)
        val analysisOldHprof = intent.getBooleanExtra(EXTRA_ANALYSIS_OLD_HPROF, false)
        // Stays -1 when enqueue got a null rule; the value is passed unchanged to
        // LargeObjectInspector.
        val largeObjectThresholdBytes = intent.getIntExtra(EXTRA_LARGE_OBJECT_THRESHOLD_BYTES, -1)
        val fileStore = FileStore(applicationContext)
        // In old-dump mode the given session is excluded and every other subdirectory of
        // openSessionsDir is analyzed by name.
        if (analysisOldHprof) {
            // listFiles returns null when the directory is missing or unreadable, and then nothing
            // is analyzed.
            val allSessionDirs = fileStore.openSessionsDir.listFiles()?.let {
                it.filter { f -> f.isDirectory }
                    .filter { f ->
                        f.nameWithoutExtension != sessionId
                    }
            }
            // Only the directory name is passed on; analyzeSession resolves its own directory
            // through getJavaLeakSessionDir.
            allSessionDirs?.forEach { session ->
                analyzeSession(session.nameWithoutExtension, fileStore, largeObjectThresholdBytes)
            }
        } else sessionId?.let {
            // Without old-dump mode, a null session ID means no work is done.
            analyzeSession(it, fileStore, largeObjectThresholdBytes)
        }
    }

    private fun analyzeSession(
        sessionId: String,
        fileStore: FileStore,
        largeObjectThresholdBytes: Int
    ) {
        MemMonitor.getInstance().logger?.d("analyzeSessionHeap for session=$sessionId")
        // findFileByName matches on file extension, so this picks the first file ending in .hprof
        // anywhere below the session directory.
        val sessionDir = fileStore.getJavaLeakSessionDir(sessionId)
        val hprof = sessionDir.findFileByName("hprof")
        if (hprof != null) {
            // runCatching catches any Throwable from analyzeHeap, including JSON errors raised
            // while writing reports. The failure is logged and the whole session directory is
            // removed, even if one report was already written.
            runCatching {
                analyzeHeap(sessionId, hprof, fileStore, largeObjectThresholdBytes)
            }.onFailure {
                MemMonitor.getInstance().logger?.w(
                    "failed to analyze for session=$sessionId", it
                )
                FileUtils.delete(sessionDir)
            }
        } else {
            // Without a dump there is nothing to analyze, so the session's side files are deleted
            // as well.
            MemMonitor.getInstance().logger?.d(
                "give up analysis as can not find hprof for session=$sessionId"
            )
            FileUtils.delete(sessionDir)
        }
    }

    private fun analyzeHeap(
        sessionId: String,
        hprofFile: File,
        fileStore: FileStore,
        largeObjectThresholdBytes: Int
    ) {
        // use closes the heap graph when the block ends, whether analysis returns or throws.
        shark.e(shark.g(hprofFile))
            .openHeapGraph()
            .use { hprofLoader ->

                val heapAnalyzer = HeapAnalyzer {
                    logAnalysisStep(it)
                }

                // The same inspector instance goes into both lists below, so it helps choose which
                // objects count as leaking and also labels objects in the traces.
                val testLeakInspector = LargeObjectInspector(
                    a_2.a.a(hprofLoader),
                    largeObjectThresholdBytes
                )

                val checker = AndroidObjectInspectors.appLeakingObjectFilters + testLeakInspector
                val objectInspectors = AndroidObjectInspectors.appDefaults + testLeakInspector

                // computeRetainedHeapSize = true fills the retained byte and object counts that
                // are later copied into JavaLeak and each ReferencePath.
                val analysis = heapAnalyzer.analyze(
                    heapDumpFile = hprofFile,
                    graph = hprofLoader,
                    leakingObjectFinder = FilteringLeakingObjectFinder(checker),
                    referenceMatchers = AndroidReferenceMatchers.b(),
                    computeRetainedHeapSize = true,
                    objectInspectors = objectInspectors
                )
                if (analysis is HeapAnalysisSuccess) {
                    // Both payloads take the dump's last-modified time as startAt. eventType later
                    // names the report file, e.g. session "abc" yields abc.mem_leak and
                    // abc.mem_alloc.
                    val p = Payload(
                        "java_leak",
                        startAt = hprofFile.lastModified(),
                        eventType = "mem_leak"
                    )
                    val pAlloc = Payload(
                        "java_alloc", startAt = hprofFile.lastModified(),
                        eventType = "mem_alloc"
                    )
                    // Only the first leak trace of each leak group is reported; the other traces
                    // in the group are not read.
                    analysis.applicationLeaks.forEach {
                        val (
                            gcRootType,
                            referencePath,
                            leakingObject
                        ) = it.leakTraces[0]

                        // Groups with an empty reference path, or one longer than 1000 elements,
                        // are skipped entirely.
                        if (referencePath.isEmpty()) {
                            return@forEach
                        }

                        if (referencePath.size > 1000) {
                            return@forEach
                        }

                        // Signature example: a first suspect reference from class com.x.Foo with
                        // generic name mListener gives "com.x.Foo.mListener". With no suspect
                        // reference, the leaking object's class name is used.
                        var signature =
                            it.leakTraces[0].suspectReferenceSubpath.firstOrNull()?.let { s ->
                                s.referenceGenericName.let { generic ->
                                    s.originObject.className + "." + generic
                                }
                            } ?: it.leakTraces[0].leakingObject.className

                        // it.signature, the group's own signature, is stored next to the readable
                        // one built above.
                        val javaLeak = JavaLeak(
                            gcRootType.description,
                            signature,
                            leakingObject.leakingStatusReason,
                            leakingObject.className,
                            it.totalRetainedHeapByteSize,
                            it.totalRetainedObjectCount,
                            it.signature
                        )

                        // Path elements are copied in the order the trace lists them, each with
                        // its leaking status and retained sizes.
                        referencePath.forEach { refer ->
                            javaLeak.referencePath.add(
                                ReferencePath(
                                    refer.owningClassName,
                                    refer.referenceDisplayName,
                                    refer.referenceType.toString(),
                                    refer.originObject.leakingStatus,
                                    refer.originObject.leakingStatusReason,
                                    refer.originObject.typeName,
                                    refer.originObject.retainedHeapByteSize,
                                    refer.originObject.retainedObjectCount
                                )
                            )
                        }

                        // A leaking status reason containing this text sends the entry to the
                        // large-object payload; all others go to the leak payload.
                        if (leakingObject.leakingStatusReason.contains(
                                "Large object used"
                            )
                        ) {
                            // Each payload holds at most 100 entries, and extra entries are
                            // dropped without notice; with 150 ordinary leaks, only the first 100
                            // are kept.
                            if (pAlloc.leaks.size < 100) {
                                pAlloc.leaks.add(javaLeak)
                            }
                        } else {
                            if (p.leaks.size < 100) {
                                p.leaks.add(javaLeak)
                            }
                        }
                    }
                    // Library leaks pass through the same steps and share the same 100-entry caps,
                    // so application leaks, handled first, claim space before them.
                    analysis.libraryLeaks.forEach {
                        val (
                            gcRootType,
                            referencePath,
                            leakingObject
                        ) = it.leakTraces[0]
                        if (referencePath.isEmpty()) {
                            return@forEach
                        }

                        if (referencePath.size > 1000) {
                            return@forEach
                        }

                        var signature =
                            it.leakTraces[0].suspectReferenceSubpath.firstOrNull()?.let { s ->
                                s.referenceGenericName.let { generic ->
                                    s.originObject.className + "." + generic
                                }
                            } ?: it.leakTraces[0].leakingObject.className

                        val javaLeak = JavaLeak(
                            gcRootType.description,
                            signature,
                            leakingObject.leakingStatusReason,
                            leakingObject.className,
                            it.totalRetainedHeapByteSize,
                            it.totalRetainedObjectCount,
                            it.signature
                        )

                        referencePath.forEach { refer ->
                            javaLeak.referencePath.add(
                                ReferencePath(
                                    refer.owningClassName,
                                    refer.referenceDisplayName,
                                    refer.referenceType.toString(),
                                    refer.originObject.leakingStatus,
                                    refer.originObject.leakingStatusReason,
                                    refer.originObject.typeName,
                                    refer.originObject.retainedHeapByteSize,
                                    refer.originObject.retainedObjectCount
                                )
                            )
                        }
                        if (leakingObject.leakingStatusReason.contains(
                                "Large object used"
                            )
                        ) {
                            if (pAlloc.leaks.size < 100) {
                                pAlloc.leaks.add(javaLeak)
                            }
                        } else {
                            if (p.leaks.size < 100) {
                                p.leaks.add(javaLeak)
                            }
                        }
                    }

                    // writeReport returns early for an empty payload, so either call may write
                    // nothing.
                    MemMonitor.getInstance()
                        .logger?.d("find ${p.leaks.size} leaks")
                    writeReport(fileStore, p, hprofFile, analysis, sessionId)

                    MemMonitor.getInstance()
                        .logger?.d("find ${pAlloc.leaks.size} large objects")
                    writeReport(fileStore, pAlloc, hprofFile, analysis, sessionId)

                    // The session directory is deleted only after both reports are written,
                    // because writeReport reads its side files from that directory.
                    val sessionDir = FileStore(applicationContext).getJavaLeakSessionDir(sessionId)
                    FileUtils.delete(sessionDir)

                    // The send service is queued when the reports directory holds any file, which
                    // may include reports left by earlier sessions.
                    val reportsDir = fileStore.reportsDir
                    reportsDir.listFiles()?.let {
                        if (it.isNotEmpty()) {
                            JavaLeakService.enqueue(applicationContext)
                        }
                    }

                } else if (analysis is HeapAnalysisFailure) {
                    // A failed analysis writes no report, but still removes the session directory.
                    MemMonitor.getInstance()
                        .logger?.d("analyze failed for session=$sessionId")
                    val sessionDir = FileStore(applicationContext).getJavaLeakSessionDir(sessionId)
                    FileUtils.delete(sessionDir)
                }
            }
    }

    /**
     * Used as the heap analyzer's progress callback.
     */
    private fun logAnalysisStep(step: OnAnalysisProgressListener.Step) {
        MemMonitor.getInstance()
            .logger?.i("heap analyze step: ${step.humanReadableName}")
    }

    private fun writeReport(
        fileStore: FileStore,
        p: Payload,
        hprofFile: File,
        analysis: HeapAnalysis,
        sessionId: String
    ) {
        // No leaks means no report file for this event type.
        if (p.leaks.isEmpty()) {
            return
        }

        // Name is "<sessionId>.<eventType>"; writeText later replaces any earlier file with the
        // same name.
        val reportFile = File(
            fileStore.reportsDir,
            sessionId + "." + p.eventType
        )

        // If toJson returns null, nothing is written.
        Payload.DialogKind.toJson(p)?.let { jsonObject ->
            val sessionDir = fileStore.getJavaLeakSessionDir(sessionId)
            val internalKeysFile = sessionDir.findFileByName("internal-keys")
            // The internal-keys file must hold a JSON array; other content throws a JSONException
            // that is not caught here and ends in analyzeSession's failure handling.
            var internalKeysJSONArray = JSONArray()
            internalKeysFile?.let { internalKeysPropertiesFile ->
                val fileContent = internalKeysPropertiesFile.readText()
                if (!TextUtils.isEmpty(fileContent)) {
                    internalKeysJSONArray = JSONArray(fileContent)
                }
            }
            // hprofSize and analysisDurationMillis are appended after any entries read from the
            // file.
            internalKeysJSONArray.put(JSONObject().apply {
                put("key", "hprofSize")
                put("value", hprofFile.length())
            })
            internalKeysJSONArray.put(JSONObject().apply {
                put("key", "analysisDurationMillis")
                put("value", analysis.analysisDurationMillis)
            })
            jsonObject.put("internalKeys", internalKeysJSONArray)
            addSessionAttributes(jsonObject, fileStore, sessionId)
            val reportJson = JSONObject().apply {
                put("payload", jsonObject)
            }
            // A report is written only if internal keys contain both javaMemSampleRate and
            // startedTime; if either is missing, the bare returns leave writeReport without
            // creating a file.
            getSampleRate(internalKeysJSONArray)?.let {
                reportJson.put("sampleRate", it)
                getStartedTime(internalKeysJSONArray)?.let { eventTime ->
                    reportJson.put("eventTime", eventTime)
                } ?: return
            } ?: return
            // The sdk and app side files must parse as JSON objects; invalid JSON is ignored and
            // the key is simply left out.
            val sdkDir = fileStore.getJavaLeakSessionDir(sessionId)
            sdkDir.findFileByName("sdk")?.let { sdkFile ->
                val content = sdkFile.readText()
                if (!TextUtils.isEmpty(content)) {
                    try {
                        reportJson.put(
                            "sdk", JSONObject(
                                content
                            )
                        )
                    } catch (ignored: JSONException) {
                    }
                }
            }
            val appKeyValueFile = fileStore.getJavaLeakSessionDir(sessionId).findFileByName("app")
            appKeyValueFile?.let { appFile ->
                val content = appFile.readText()
                if (!TextUtils.isEmpty(content)) {
                    try {
                        reportJson.put(
                            "app",
                            JSONObject(content)
                        )
                    } catch (ignored: JSONException) {
                    }
                }
            }
            // Overwrites any existing report with the same name.
            reportFile.writeText(reportJson.toString())
        } ?: return
    }

    /**
     * The first entry whose key matches wins. An entry that is not an object or lacks "key" makes
     * getJSONObject or getString throw, and the exception propagates to the caller.
     */
    private fun getSampleRate(internalKeysJSONArray: JSONArray): Double? {
        for (i in 0 until internalKeysJSONArray.length()) {
            val item = internalKeysJSONArray.getJSONObject(i)
            if (item.getString("key") == "javaMemSampleRate") {
                return item.getDouble("value")
            }
        }
        return null
    }

    /**
     * Same lookup as getSampleRate, for the startedTime entry; a value that cannot be read as a
     * long throws instead of returning null.
     */
    private fun getStartedTime(internalKeysJSONArray: JSONArray): Long? {
        for (i in 0 until internalKeysJSONArray.length()) {
            val item = internalKeysJSONArray.getJSONObject(i)
            if (item.getString("key") == "startedTime") {
                return item.getLong("value")
            }
        }
        return null
    }

    /**
     * Adds the optional device, custom-keys, user, mem and network side files to the payload
     * object and returns that same object. A missing file, an empty file or invalid JSON leaves
     * its key out.
     */
    private fun addSessionAttributes(
        jsonObject: JSONObject,
        fileStore: FileStore,
        sessionId: String
    ): JSONObject {
        val sessionDir = fileStore.getJavaLeakSessionDir(sessionId)
        val deviceKeyValueFile = sessionDir.findFileByName("device")
        deviceKeyValueFile?.let { deviceFile ->
            val content = deviceFile.readText()
            if (!TextUtils.isEmpty(content)) {
                try {
                    jsonObject.put(
                        "device", JSONObject(
                            content
                        )
                    )
                } catch (ignored: JSONException) {
                }
            }
        }
        val customAttributesFile = sessionDir.findFileByName("custom-keys")
        customAttributesFile?.let { customAttributeFile ->
            val content = customAttributeFile.readText()
            if (!TextUtils.isEmpty(content)) {
                try {
                    val customAttributesJSONArray =
                        JSONArray(
                            content
                        )
                    // An empty custom-attributes array is left out instead of being added as [].
                    if (customAttributesJSONArray.length() > 0) {
                        jsonObject.put(
                            "customAttributes", customAttributesJSONArray
                        )
                    }
                } catch (ignored: JSONException) {
                }
            }
        }
        val userKeyValueFile = sessionDir.findFileByName("user")
        userKeyValueFile?.let { userFile ->
            val content = userFile.readText()
            if (!TextUtils.isEmpty(content)) {
                try {
                    jsonObject.put(
                        "user", JSONObject(
                            content
                        )
                    )
                } catch (ignored: JSONException) {
                }
            }
        }
        // The "mem" side file is stored under the key "memory".
        val oomTrackerKeyValueFile = sessionDir.findFileByName("mem")
        oomTrackerKeyValueFile?.let { memFile ->
            val content = memFile.readText()
            if (!TextUtils.isEmpty(content)) {
                try {
                    jsonObject.put(
                        "memory", JSONObject(
                            content
                        )
                    )
                } catch (ignored: JSONException) {
                }
            }
        }
        val networkKeyValueFile = sessionDir.findFileByName("network")
        networkKeyValueFile?.let { networkFile ->
            val content = networkFile.readText()
            if (!TextUtils.isEmpty(content)) {
                try {
                    jsonObject.put(
                        "network", JSONObject(
                            content
                        )
                    )
                } catch (ignored: JSONException) {
                }
            }
        }

        return jsonObject
    }

    // First file below this directory whose extension equals [name], or null.
    private fun File.findFileByName(name: String) = this.walk().filter { it.isFile }.filter {
        // The comparison is case-sensitive and uses only the text after the last dot, so
        // "dump.HPROF" or "a.hprof.tmp" do not match. The walk goes top-down, and the whole tree
        // is listed before the first entry is taken.
        it.extension == name
    }.toList().let {
        if (it.isNotEmpty())
            it[0]
        else null
    }

    /**
     * The extra keys are private, so intents for this service are meant to be built through
     * enqueue.
     */
    companion object {
        private const val EXTRA_SESSIONID = "extra_sessionId"
        private const val EXTRA_ANALYSIS_OLD_HPROF = "extra_analysis_old_hprof"
        private const val EXTRA_LARGE_OBJECT_THRESHOLD_BYTES = "extra_large_object_threshold"

        /**
         * The threshold extra is set only for a non-null rule; otherwise onHandleWork falls back
         * to -1.
         */
        fun enqueue(
            context: Context,
            eventRule2: EventRule2?,
            sessionId: String,
            analysisOldHprof: Boolean
        ) {
            val intent = Intent(
                context,
                HeapAnalysisService::class.java
            )
            intent.putExtra(EXTRA_SESSIONID, sessionId)
            intent.putExtra(EXTRA_ANALYSIS_OLD_HPROF, analysisOldHprof)
            if (eventRule2 != null) {
                intent.putExtra(
                    EXTRA_LARGE_OBJECT_THRESHOLD_BYTES, eventRule2.largeObjectThresholdBytes
                )
            }
            // JobIntentService expects every enqueueWork call for one service class to use the
            // same job ID, so this constant stays fixed.
            enqueueWork(
                context,
                HeapAnalysisService::class.java,
                6091126,
                intent
            )
        }
    }
}
