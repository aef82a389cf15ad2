/*
 * Buffers log records in flat files under the application cache directory, with one folder for
 * online logs and one for offline logs. Records are written as their string forms joined by
 * LOG_SEPARATION. The suspend write path reuses a suitable file or creates one. While it appends,
 * the file carries the WRITING extension, and it is renamed back to NORMAL afterwards.
 * validLogFiles and getFileSizes ignore WRITING files, so readers and size checks skip files being
 * written. clearExpiredLogFile prunes invalid files and trims the offline folder by whole days
 * once it exceeds the configured size.
 */
package com.evrario.uatu2.helper

import com.evrario.lib.common.dsl.DatePattern
import com.evrario.lib.common.dsl.formatTime
import com.evrario.lib.common.dsl.wrapTime
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName
import com.evrario.uatu2.model.uelog.Uatu2NetworkLog
import com.evrario.uatu2.model.uelog.Uatu2UELog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Calendar
import java.util.Locale

object Uatu2FileUtil {

    private const val FILE_DIRECTORY_NAME = "Uatu2log"
    private const val OFFLINE_FILE_DIRECTORY_NAME = "Uatu2OfflineLog"
    const val LOG_SEPARATION = "|"

    /**
     * Serialises renames only; the append in write runs outside this lock.
     */
    private val renameMutex = Mutex()

    suspend fun write(logList: List<Uatu2UELog>?, isOffline: Boolean) {
        if (logList.isNullOrEmpty()) {
            return
        }

        // Renaming to WRITING before appending keeps validLogFiles from handing this file to a
        // reader mid-write. A null result, from no candidate or a failed rename, falls back to a
        // fresh WRITING file.
        var logFile = changeLogFileExtName(findTargetLogFile(isOffline), Uatu2FileCacheExtName.WRITING)
        if (logFile == null) {
            logFile = createNewLogFile(isOffline)
        }
        log("存入文件 ${logFile.name}", isOffline)
        // The separator is prepended only when the file already has content, so the file never
        // starts with a separator.
        val logString = (if (logFile.length() == 0L) "" else LOG_SEPARATION) + logList.joinToString(separator = LOG_SEPARATION)
        val fileWrite = FileWriter(logFile, true)
        try {
            fileWrite.write(logString)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileWrite.close()
            // Restores the NORMAL extension even if the write threw, so the file becomes readable
            // and reusable again.
            changeLogFileExtName(logFile, Uatu2FileCacheExtName.NORMAL)
        }
    }

    /**
     * Swaps everything after the last dot for the given extension. Returns the renamed File, or
     * null when the input is null, missing or the rename fails.
     */
    suspend fun changeLogFileExtName(logFile: File?, extName: Uatu2FileCacheExtName): File? {
        return renameMutex.withLock {
            if (logFile == null || !logFile.exists()) return@withLock null

            val finalNamePath = logFile.absolutePath.replaceAfterLast(".", extName.extName)
            val finalCacheFile = File(finalNamePath)
            if (logFile.renameTo(finalCacheFile)) {
                return@withLock finalCacheFile
            }
            return@withLock null
        }
    }

    /**
     * 同步方式写文件
     */
    fun writeSync(logList: List<Uatu2UELog>?, isOffline: Boolean) {
        // 同步方式写日志的时候需要去掉网络日志
        val fillterList = if(isOffline) { logList } else { logList?.filter { it !is Uatu2NetworkLog }}
        // Returns when nothing is left after filtering, including a list that held only network
        // logs.
        if (fillterList.isNullOrEmpty()) {
            return
        }

        // Unlike write, always targets a new NORMAL-extension file and never reuses or renames
        // one. If a file with the same timestamp name exists, createNewFile leaves it in place and
        // the text is appended to it.
        val logFile = if (!isOffline) {
            File(cacheDirectory(isOffline).absolutePath + "/" + Calendar.getInstance(Locale.CHINA).timeInMillis + "." + Uatu2FileCacheExtName.NORMAL.extName).also {
                it.createNewFile()
            }
        } else {
            val dateStr = System.currentTimeMillis().wrapTime().formatTime(
                DatePattern.SimplePattern("yyyy_MM_dd_HH_mm_ss")
            )
            File(cacheDirectory(isOffline).absolutePath + "/" + dateStr + "." + Uatu2FileCacheExtName.NORMAL.extName).also {
                it.createNewFile()
            }
        }
        log("同步存入文件 ${logFile.name}", isOffline)
        val logString = (if (logFile.length() == 0L) "" else LOG_SEPARATION) + fillterList.joinToString(separator = LOG_SEPARATION)
        val fileWrite = FileWriter(logFile, true)

        try {
            fileWrite.write(logString)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fileWrite.close()
        }
    }

    /**
     * Recursively sums the bytes of NORMAL-extension files only. With a non-empty filterNames, a
     * file also needs a name containing one of the entries. An empty list counts every NORMAL
     * file.
     */
    fun getFileSizes(directory: File, filterNames: List<String>): Long {
        var bytes = 0L
        directory.listFiles()?.forEach {
            bytes += if (it.isDirectory) {
                getFileSizes(it, filterNames)
            } else {
                val filterFile = if (filterNames.isEmpty()) {
                    it.extension == Uatu2FileCacheExtName.NORMAL.extName
                } else {
                    it.extension == Uatu2FileCacheExtName.NORMAL.extName && filterNames.any { suffixName ->
                        it.name.contains(suffixName)
                    }
                }
                if (filterFile) {
                    it.length()
                } else {
                    0L
                }
            }
        }
        return bytes
    }

    /**
     * Offline files are named by second-resolution date text, online files by epoch milliseconds.
     * Both get the WRITING extension, so write can append straight away.
     */
    private fun createNewLogFile(isOffline: Boolean): File {
        val dateStr =
            if (isOffline) {
                val dateStr = System.currentTimeMillis().wrapTime().formatTime(
                    DatePattern.SimplePattern("yyyy_MM_dd_HH_mm_ss")
                )
                dateStr
            } else {
                Calendar.getInstance(Locale.CHINA).timeInMillis
            }

        return File(cacheDirectory(isOffline).absolutePath + "/" + dateStr + "." + Uatu2FileCacheExtName.WRITING.extName).also {
            it.createNewFile()
        }

    }

    /**
     * Candidates must pass both isValid and canWriteAgain. Returns null when none remain.
     */
    private fun findTargetLogFile(isOffline: Boolean): File? {
        val canWriteLogFiles =
            (cacheDirectory(isOffline).listFiles { file: File -> file.isValid(isOffline) })?.filter {
                it.canWriteAgain(isOffline)
            }
        if (canWriteLogFiles.isNullOrEmpty()) {
            return null
        }
        if (!isOffline) {
            return canWriteLogFiles.maxByOrNull { it.lastModified() }
        } else {
            // Offline logs only reuse a file whose name begins with the current year-to-hour
            // prefix, so each hour starts a new offline file.
            val hourStr =
                System.currentTimeMillis().wrapTime().formatTime(
                    DatePattern.SimplePattern("yyyy_MM_dd_HH_")
                ).toString()
            return canWriteLogFiles.filter {
                it.name.startsWith(hourStr)
            }.maxByOrNull { it.lastModified() }
        }
    }

    /**
     * 一些删除无效文件的操作
     */
    fun clearExpiredLogFile(isOffline: Boolean) {
        log("写文件之前先清一波无效文件",isOffline)
        // 先删除无效的文件
        cacheDirectory(isOffline).listFiles { file: File ->
            !file.isValid(isOffline)
        }?.forEach {
            it.delete()
        }

        // 离线日志超过上限时删除最老一天的日志
        if (isOffline && getFileSizes(
                cacheDirectory(true),
                ArrayList()
            ) > Uatu2.setting.offlineFileMaxSize
        ) {
            log("离线日志大于1个G了", isOffline)
            // The zero-padded yyyy_MM_dd_HH_mm_ss names sort lexicographically in time order. The
            // first ten characters of the smallest name are its yyyy_MM_dd part, the oldest day.
            val deleteStr: CharSequence =
                cacheDirectory(true).listFiles()?.map { it.name }?.minOrNull()?.subSequence(0, 10) ?: ""
            log("离线日志大于1个G了，最老一天是${deleteStr}，已清理", isOffline)
            if (deleteStr.isNotEmpty()) {
                val deleteFile =
                    cacheDirectory(true).listFiles { file: File -> file.name.startsWith(deleteStr) }
                deleteFile?.forEach {
                    it.delete()
                }
            }
        }
    }

    fun clearAllLogFile() {
        cacheDirectory(false).listFiles()?.forEach {
            it.delete()
        }

        cacheDirectory(true).listFiles()?.forEach {
            it.delete()
        }
    }

    /**
     * Returns an empty string if reading fails, so callers cannot tell a failed read from an empty
     * file.
     */
    fun read(logFile: File): String {

        var logContent = ""
        try {
            logContent = FileReader(logFile.absolutePath).use { fileReader -> fileReader.readText() }
            log("读取缓存文件${logFile.name}", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return logContent
    }

    /**
     * Creates the folder on demand, so callers can list it right away.
     */
    fun cacheDirectory(isOffline: Boolean): File {
        val directory =
            File(Uatu2.application.cacheDir.absolutePath + "/${if (isOffline) OFFLINE_FILE_DIRECTORY_NAME else FILE_DIRECTORY_NAME}")
        if (!directory.exists() || !directory.isDirectory) {
            directory.mkdirs()
        }
        return directory
    }

    fun fileZipOutString() : String {
        return zipDirectory().absolutePath + "/offlineLog.zip"
    }

    fun fileZipSrcString() : String {
        return cacheDirectory(true).absolutePath
    }

    fun zipDirectory(): File {
        val directory = File(Uatu2.application.cacheDir.absolutePath + "/zip")
        if (!directory.exists() || !directory.isDirectory) {
            directory.mkdirs()
        }
        return directory
    }

    /**
     * Online folder only. Excludes WRITING files so a file being appended by write is never
     * returned.
     */
    fun validLogFiles(): List<File>? {
        val validLogFiles =
            cacheDirectory(false).listFiles { file: File -> file.isValid(false) }
        return validLogFiles?.filter {
            it.extension != Uatu2FileCacheExtName.WRITING.extName
        }
    }
}
