/*
 * Asks the server whether this device's offline logs should be uploaded and, if so, either opens
 * an upload screen or silently zips, uploads and reports them. checkUpload drives the flow: it
 * flushes in-memory logs, measures the matching files, then branches on the server's tip type. For
 * the silent path, zip, uploadZipFile and uploadPostEvent must run in that order, each started
 * from the previous one's success callback, because each step consumes the previous one's output.
 * The shared isUploading flag blocks overlapping flows; it is set once data is confirmed and
 * cleared by the failure branches shown and after the event report.
 */
package com.evrario.uatu2.manager

import com.evrario.lib.app.BaseApplication
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager
import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.helper.Uatu2ZipUtil
import com.evrario.uatu2.helper.log
import com.evrario.uatu2.helper.toast
import com.evrario.uatu2.network.Uatu2NetWorkTask
import com.evrario.uatu2.network.model.OfflineUploadTipEnum
import com.evrario.uatu2.network.task.OfflineUploadDialogResultEnum
import com.evrario.uatu2.network.task.OfflineUploadFileResult
import com.evrario.uatu2.ui.Uatu2UploadActivity
import com.evrario.uatu2.ui.Uatu2UploadDialog
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Uatu2OfflineLogManager {

    /**
     * 当前设备是否正在进行日志导出 / 上传
     */
    var isUploading: Boolean = false

    /**
     * 当前域名配置
     */
    var host: String = Uatu2.config.offlineLogHost ?: if (Uatu2.config.isDebug) "http://10.189.72.61:8901" else "https://log-upload.example"

    /**
     * 单次用户弹窗日志上报结束
     */
    internal fun uploadPostEvent(eId: String, url: String, filterNames: List<String>) {
        // Runs once the zip is uploaded. On success it deletes the reported local logs and every
        // zip; on success or failure it clears isUploading, ending the flow.
        Uatu2NetWorkTask.offlineUpload(eId, url) { success, msg ->
            if (success) {
                log("上报成功，清理文件", true)
                // 清理本地缓存
                Uatu2FileUtil.cacheDirectory(true).listFiles()?.forEach {
                    val isLog = it.extension == Uatu2FileCacheExtName.NORMAL.extName
                    // An empty filter deletes every file with the NORMAL extension. Otherwise the
                    // name must also contain one of the filter strings: with filter ["a"], a log
                    // named "b1" is kept.
                    if (if (filterNames.isEmpty()) isLog else (isLog && filterNames.any {  n-> it.name.contains(n) })) {
                        it.delete()
                    }
                }
                // 清理 Zip 文件
                Uatu2FileUtil.zipDirectory().listFiles()?.forEach {
                    it.delete()
                }
            } else {
                log("上报流程 - 上传事件失败 $msg", true)
            }
            this.isUploading = false
        }
    }

    /**
     * 上传 Zip 文件
     */
    internal fun uploadZipFile(success: (String) -> Unit) {
        // Sends the zip that zip() wrote at fileZipOutString. Only a non-empty returned url is
        // passed on to success; the failure paths just clear the flag.
        Uatu2NetWorkTask.uploadFile(File(Uatu2FileUtil.fileZipOutString()), "$host/fox/uploadfile", null, object: okhttp3.Callback{
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                log("上报流程 - 上传文件失败", true)
                this@Uatu2OfflineLogManager.isUploading = false
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val model = OfflineUploadFileResult.fromJson(response.body()?.string())
                // An HTTP response that is unparsable or carries no url is treated the same as a
                // network failure.
                if (model?.data?.url.isNullOrEmpty()) {
                    log("上报流程 - 上传文件失败 ${model?.errmsg ?: ""}", true)
                    this@Uatu2OfflineLogManager.isUploading = false
                } else {
                    success.invoke(model?.data?.url ?: "")
                }
            }

        })
    }

    /**
     * 对日志压缩
     */
    internal fun zip(filterNames: List<String>, success: () -> Unit) {
        // Compression runs on the IO dispatcher. The callback's isSuccess is null on failure and
        // true on success.
        GlobalScope.launch(Dispatchers.IO, block = {
            with(Uatu2ZipUtil { source, target, isSuccess ->
                if (isSuccess == null) {
                    log("上报流程 - 压缩失败", true)
                    this@Uatu2OfflineLogManager.isUploading = false
                }
                // Only an explicit true continues the chain to the upload.
                if (isSuccess == true) {
                    success.invoke()
                }
            }) {
                zipFolder(Uatu2FileUtil.fileZipSrcString(), Uatu2FileUtil.fileZipOutString(), filterNames)
            }
        })
    }

    /**
     * 向服务端检查是否需要上报该设备的离线日志
     */
    fun checkUpload() {
        // Prevents a second check from starting a parallel flow while one is already running.
        if (isUploading) {
            log("已经正在执行上报流程中... Return", true)
            return
        }
        Uatu2NetWorkTask.offlineUploadCheck { model ->
            if (model?.isNeedUpload != true) {
                log(
                    "服务端检测到无需上报该设备日志，Return",
                    true
                )
                return@offlineUploadCheck
            }
            /**
             * 先把内存中的日志写入文件，再检查是否有可上报的日志
             */
            Uatu2MemCacheManager.writeMemToFileSync(true)
            val file = File(Uatu2FileUtil.fileZipSrcString())
            // A size of zero means no file matches the server's date list, so nothing is zipped.
            val sizeResult = Uatu2FileUtil.getFileSizes(file, model?.detail?.dateList ?: mutableListOf())
            if (sizeResult == 0L) {
                log("检测到没有可以上报的离线日志文件，Return", true)
                // Reports NoData to the server so it knows why nothing arrives; the response is
                // ignored and the flag is never set.
                Uatu2NetWorkTask.offlineUploadUpdate(model?.detail?.eId ?: "", OfflineUploadDialogResultEnum.NoData.v) { res, msg ->
                }
                return@offlineUploadCheck
            }
            // Set only after data is confirmed, so the early returns above leave it false.
            this@Uatu2OfflineLogManager.isUploading = true
            when (model?.detail?.eTipType) {
                OfflineUploadTipEnum.Strong, OfflineUploadTipEnum.Weak -> {
                    log("服务端检测到需要上报该设备日志，执行【弹窗上报】", true)
                    // Strong makes the dialog non-cancelable, while Weak allows cancel. The flag
                    // stays set when handing off to the activity.
                    Uatu2UploadActivity.naviToUploadActivity(BaseApplication.getApplication(), Uatu2UploadDialog.Uatu2DialogUIModel(
                        eId = model.detail.eId ?: "",
                        isSupportCancel = model.detail.eTipType != OfflineUploadTipEnum.Strong,
                        datesNames = model.detail.dateList ?: mutableListOf()
                    ))
                }
                OfflineUploadTipEnum.NoTip -> {
                    log("服务端检测到需要上报该设备日志，执行【默默上报】", true)
                    toast("正在执行默默上报离线日志")
                    // The same date list filters the files to zip and the files deleted after
                    // reporting.
                    zip(model.detail.dateList ?: mutableListOf()) {
                        uploadZipFile {
                            uploadPostEvent(model.detail.eId ?: "", it, model.detail.dateList ?: mutableListOf())
                        }
                    }
                }
                else -> this@Uatu2OfflineLogManager.isUploading = false
            }
        }
    }
}
