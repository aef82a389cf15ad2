/*
 * Caches lists of logs in files, uploads the cached files to a server and clears expired files.
 * Each async call starts a main-dispatcher coroutine that awaits work on the IO dispatcher. Upload
 * renames each file to the uploading extension before reading and sending it. On success the file
 * is deleted; on failure it is renamed back to the normal extension.
 */
package com.evrario.uatu2.cache.file

import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.network.Uatu2NetWorkTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object Uatu2FileCacheManager {

    /**
     * Shared by every call to write, so only one async write runs the file helper at a time.
     */
    private val writeMutex = Mutex()

    /**
     * 清除过期文件
     */
    fun clearExpiredFiles(isWriteToOffline: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                Uatu2FileUtil.clearExpiredLogFile(isWriteToOffline)
            }.await()
        }
    }

    /**
     * 将所有文件里的内容上传至服务器
     */
    fun upload() {

        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                // If validLogFiles returns null, nothing is uploaded. Files that no longer exist
                // when reached are skipped.
                Uatu2FileUtil.validLogFiles()?.forEach { logFile ->
                    if (!logFile.exists()) return@forEach
                    //否则将该文件内容上传至服务器
                    val uploadingFile = Uatu2FileUtil.changeLogFileExtName(logFile, Uatu2FileCacheExtName.UPLOADING)
                    // A missing renamed file is skipped; the pass goes on with the next file.
                    if (uploadingFile == null || !uploadingFile.exists()) return@forEach
                    val synchronizedInfo = Uatu2FileUtil.read(uploadingFile)
                    // The file keeps its uploading extension until this callback deletes it or
                    // renames it.
                    Uatu2NetWorkTask.uploadLog(Uatu2NetWorkTask.Uatu2LogUploadType.File(synchronizedInfo)) { isSuccess ->
                        if (isSuccess) {
                            //上传成功 删除该文件
                            uploadingFile.delete()
                        } else {
                            //上传失败 将文件名称改为正常状态
                            GlobalScope.async(Dispatchers.IO) {
                                // Undoes the earlier rename by restoring the normal extension on
                                // the file.
                                Uatu2FileUtil.changeLogFileExtName(uploadingFile, Uatu2FileCacheExtName.NORMAL)
                            }

                        }
                    }
                }
            }.await()
        }

    }

    fun write(logs: List<Uatu2UELog>, isOfflineType: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.async(Dispatchers.IO) {
                writeMutex.withLock {
                    Uatu2FileUtil.write(logList =  logs, isOffline = isOfflineType)
                }
            }.await()
        }
    }

    fun writeSync(
        logs: List<Uatu2UELog>,
        isOfflineType: Boolean
    ) {
        // Runs on the caller's thread and does not take writeMutex.
        Uatu2FileUtil.writeSync(logs,  isOfflineType)
    }
}
