/*
 * Buffers log entries in memory in two lists and moves them to the file cache or the network. add
 * puts every entry in the offline list and every entry except Uatu2Network2Log in the regular
 * list, keeping a running byte estimate per list from each entry's Gson JSON; reaching a size
 * limit from Uatu2.setting flushes that list to file through writeMemToFile. upload and uploadSync
 * send a snapshot of the regular list. Successful uploads and file writes remove exactly the
 * snapshotted entries through clear, so entries added in the meantime stay buffered. add, clear
 * and the write methods are @Synchronized on this object.
 */
package com.evrario.uatu2.cache.memory

import com.google.gson.Gson
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheManager
import com.evrario.uatu2.helper.log
import com.evrario.uatu2.manager.Uatu2OfflineLogManager
import com.evrario.uatu2.model.uelog.Uatu2Network2Log
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.network.Uatu2NetWorkTask
import java.util.concurrent.atomic.AtomicLong

internal object Uatu2MemCacheManager {
    /**
     * Entries for the regular upload path; upload and uploadSync copy it without taking the lock.
     */
    val memoryLogs = mutableListOf<Uatu2UELog>()
    val offlineMemoryLogs = mutableListOf<Uatu2UELog>()
    /**
     * Estimated JSON byte size of memoryLogs; its get-then-set updates happen only inside
     * synchronized methods.
     */
    private val memoryLogSize = AtomicLong(0)
    private val offlineMemoryLogSize = AtomicLong(0)

    @Synchronized
    fun add(log: Uatu2UELog) {
        if (log !is Uatu2Network2Log) {
            memoryLogs.add(log)
            memoryLogSize.set(memoryLogSize.get() + Gson().toJson(log).toByteArray().size)

            log("内存缓存大小" + memoryLogSize.get() + "  Log数量" + memoryLogs.size + "  存入内存一条Log: " + log, false)
        }

        offlineMemoryLogs.add(log)
        offlineMemoryLogSize.set(offlineMemoryLogSize.get() + Gson().toJson(log).toByteArray().size)
        log("内存缓存大小" + offlineMemoryLogSize.get() + "  Log数量" + offlineMemoryLogs.size + "  存入内存一条Log: " + log, true)

        // Both limits are checked after each add. For example, with memoryCacheSize 1000 and the
        // estimate going from 950 to 1010, the regular list goes to file, while the offline list
        // stays unless its own limit is also reached.
        if (memoryLogSize.get() >= Uatu2.setting.memoryCacheSize) {
            writeMemToFile(false)
        }
        if (offlineMemoryLogSize.get() >= Uatu2.setting.offlineMemoryCacheSize) {
            writeMemToFile(true)
        }
    }

    @Synchronized
    fun clear(offline: Boolean, list: List<Uatu2UELog>? = null) {
        if (offline) {
            offlineMemoryLogs.removeAll(list ?: mutableListOf())
            // The size is measured again from the remaining list instead of subtracted, so an
            // emptied list counts as the JSON "[]", 2 bytes. A null list removes nothing and only
            // re-measures.
            offlineMemoryLogSize.set(Gson().toJson(offlineMemoryLogs).toByteArray().size.toLong())
        } else {
            memoryLogs.removeAll(list ?: mutableListOf())
            memoryLogSize.set(Gson().toJson(memoryLogs).toByteArray().size.toLong())
        }
    }

    /**
     * 触发上报
     */
    fun upload(callBack: (success: Boolean) -> Unit) {
        // Flushes the offline buffer to file before the regular upload starts.
        writeMemToFile(true)
        val logs = mutableListOf<Uatu2UELog>()
        logs.addAll(memoryLogs)
        if (logs.isEmpty()) {
            log("没有要上报的内存日志，直接检查并上报文件日志", false)
            callBack.invoke(true)
        } else {
            val uploadType = Uatu2NetWorkTask.Uatu2LogUploadType.Memory(logs)
            Uatu2NetWorkTask.uploadLog(uploadType) {
                // On success only the snapshot is removed, after the callback has run. On failure
                // the whole regular buffer, snapshot included, is written to file instead.
                if (it) {
                    log("上报的内存成功，再检查并上报文件日志", false)
                    callBack.invoke(true)
                    clear(false, logs)
                } else {
                    callBack.invoke(false)
                    log("上报的内存失败，直接写入文件日志", false)
                    writeMemToFile(false)
                }
            }
        }
    }

    /**
     * Blocking variant that returns null when there is nothing to send and otherwise the result of
     * uploadLogSync; it removes nothing from memoryLogs.
     */
    fun uploadSync(): Boolean? {
        val logs = mutableListOf<Uatu2UELog>()
        logs.addAll(memoryLogs)
        if (logs.isEmpty()) {
            return null
        }
        val uploadType = Uatu2NetWorkTask.Uatu2LogUploadType.Memory(logs)
        return Uatu2NetWorkTask.uploadLogSync(uploadType)
    }

    @Synchronized
    fun writeMemToFile(offline: Boolean) {
        // Expired files are cleaned first, even when the write is then skipped.
        Uatu2FileCacheManager.clearExpiredFiles(offline)
        log("执行写入文件", offline)
        if (offline && Uatu2OfflineLogManager.isUploading) {
            log("上报中... 暂不写入", true)
            return
        }

        val logs = mutableListOf<Uatu2UELog>()
        logs.addAll(if (offline) offlineMemoryLogs else memoryLogs)
        if (logs.isEmpty()) {
            log("没有要写入的内存日志，Return", offline)
            return
        }
        // The snapshot leaves memory before the file write is handed off, so a later flush does
        // not pick up the same entries.
        clear(offline, logs)
        Uatu2FileCacheManager.write(logs, offline)
    }

    @Synchronized
    fun writeMemToFileSync(offline: Boolean) {
        val logs = mutableListOf<Uatu2UELog>()
        logs.addAll(if (offline) offlineMemoryLogs else memoryLogs)
        if (logs.isEmpty()) {
            log("没有要写入的内存日志，Return", offline)
            return
        }
        clear(offline, logs)
        Uatu2FileCacheManager.writeSync(logs, offline)
    }
}
