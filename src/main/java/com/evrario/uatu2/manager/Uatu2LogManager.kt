/*
 * Routes log operations to the memory and file caches and runs periodic uploads. Every operation
 * goes through the synchronized handle method, which does nothing until Uatu2 is initialised. The
 * polling callback throttles uploads using lastUploadTime, which upload stamps, and then checks
 * offline logs.
 */
package com.evrario.uatu2.manager

import android.app.Application
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheManager
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager
import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.helper.Uatu2HandlerPolling
import com.evrario.uatu2.helper.Uatu2TimeUtil
import com.evrario.uatu2.helper.log

/**
 *
 * 日志处理
 *
 */
object Uatu2LogManager {
    /**
     * 上次上传时间
     */
    private var lastUploadTime: Long = 0

    private fun clear() {
        // Both memory lists are cleared, offline first with flag true, before log files are
        // removed.
        Uatu2MemCacheManager.clear(true, Uatu2MemCacheManager.offlineMemoryLogs)
        Uatu2MemCacheManager.clear(false, Uatu2MemCacheManager.memoryLogs)
        Uatu2FileUtil.clearAllLogFile()
    }

    private fun upload() {
        // File cache upload only starts when the memory upload callback reports true.
        Uatu2MemCacheManager.upload { flow ->
            if (flow) {
                Uatu2FileCacheManager.upload()
            }
        }
        // Stamped when the upload is requested, whatever the callback later reports.
        lastUploadTime = System.currentTimeMillis()
    }

    /**
     *  操作日志记录
     */
    @Synchronized
    fun handle(mode: Uatu2LogOperateMode) {
        //未初始化，则不执行操作
        if (!Uatu2.isInit) return
        // Because handle is synchronized, add, upload and clear from different threads run one at
        // a time.
        when (mode) {
            is Uatu2LogOperateMode.UploadLog -> upload()
            is Uatu2LogOperateMode.ClearAllLog -> clear()
            is Uatu2LogOperateMode.AddLog -> {
                //写入日志
                Uatu2MemCacheManager.add(mode.log)
            }
        }
    }

    /**
     * 开始轮询上传日志
     */
    fun startUploadPolling(
        application: Application,
        interval: Long = Uatu2.setting.uploadPollingInterval
    ) {
        Uatu2HandlerPolling.INSTANCE.start(application, interval) {
            log("轮询触发上传：${Uatu2TimeUtil.INSTANCE.currentTime}", false)
            // For example, with minUploadInterval 60000 and a last upload 30000 ms ago, this tick
            // skips the upload.
            if (System.currentTimeMillis() - lastUploadTime > Uatu2.setting.minUploadInterval) {
                handle(Uatu2LogOperateMode.UploadLog.INSTANCE)
            } else {
                log("此次轮训上传过于频繁，下次轮训重试", false)
            }

            log("轮询查询是否需要上报离线日志：${Uatu2TimeUtil.INSTANCE.currentTime}", true)
            // Runs on every tick, even when the upload above was skipped.
            Uatu2OfflineLogManager.checkUpload()
        }
    }
}
