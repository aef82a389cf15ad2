/*
 * Drives an offline log upload from a dialog. The user's choice zips the cached log files on an IO
 * coroutine, the zip is posted to the host's upload endpoint, and the returned URL is reported
 * against the model's eId. Each background step (zip progress, upload progress, failure, upload
 * URL) is sent as a Message to myHandler, which runs on the main looper and updates uploadDialog.
 * The chain therefore moves from zip to file post to event report only through that handler. The
 * model read in onCreate is shared by every step.
 */
package com.evrario.uatu2.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.evrario.lib.app.BaseApplication
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.toSfView

import com.evrario.uatu2.cache.file.Uatu2FileCacheExtName
import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.helper.Uatu2ZipUtil
import com.evrario.uatu2.helper.log
import com.evrario.uatu2.manager.Uatu2OfflineLogManager
import com.evrario.uatu2.network.Uatu2NetWorkTask
import com.evrario.uatu2.network.task.OfflineUploadDialogResultEnum
import com.evrario.uatu2.network.task.OfflineUploadFileResult
import com.evrario.uatu2.network.upload.ProgressRequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.File
import java.io.IOException

internal class Uatu2UploadActivity : AppCompatActivity() {
    companion object {
        const val DATA = "DATA"
        /**
         * Message codes dispatched by myHandler; ON_UPLOAD_FILE_FLAG works out to 123123 + 333666
         * = 456789, so all four codes are distinct.
         */
        const val ON_ZIPPING_FLAG = 123123
        const val ON_UPLOAD_FILE_FLAG = ON_ZIPPING_FLAG + 333666
        const val ON_UPLOAD_FLAG = 111213
        const val ON_ERROR_FLAG = 7891011

        /**
         * Packs the model into the extras as a Serializable under DATA, which onCreate reads back;
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application context,
         * start it.
         */
        fun naviToUploadActivity(context: Context, model: Uatu2UploadDialog.Uatu2DialogUIModel) {
            val _intent = Intent(context, Uatu2UploadActivity::class.java)
            val _bundle = Bundle()
            _bundle.putSerializable(DATA, model)
            _intent.putExtras(_bundle)
            _intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(_intent)
        }
    }

    var uploadDialog: Uatu2UploadDialog? = null
    var myHandler: Handler

    private var uploadDialogModel: Uatu2UploadDialog.Uatu2DialogUIModel? = null

    /**
     * Set on the first onResume so the dialog is built and the Tip status is reported only once
     * per instance, not every time the activity returns to the foreground.
     */
    private var isInit = false


    init {
        // Bound to the main looper so that callbacks from OkHttp threads and the IO coroutine
        // reach the dialog only on the UI thread.
        myHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == ON_ERROR_FLAG) {
                uploadDialog?.onError((msg.obj).toString())
            } else if (msg.what == ON_UPLOAD_FLAG) {
                uploadDialog?.onExecuting("正在上报日志", 100)
                execUploadEvent((msg.obj).toString())
            } else {
                // Every other code carries a ProgressModel, as sent by execZip and execPostFile.
                val progressModel = msg.obj as ProgressRequestBody.ProgressModel
                val currentBytes = progressModel.currentBytes
                val contentLength = progressModel.contentLength
                val done = progressModel.isDone
                if (msg.what == ON_ZIPPING_FLAG) {
                    // Percent is truncated to an integer, e.g. 512 of 2048 bytes gives 25.
                    uploadDialog?.onExecuting("正在压缩文件", ((currentBytes.toDouble() / contentLength) * 100).toInt())
                    // A done of null means the zip failed, true means it finished, and false means
                    // it is still running; only true starts the upload.
                    if (done == null) uploadDialog?.onError("压缩失败")
                    if (done ?: false) {
                        uploadDialog?.onExecuting("开始上传文件", 0)
                        execPostFile()
                    }
                }
                if (msg.what == ON_UPLOAD_FILE_FLAG) {
                    uploadDialog?.onExecuting("正在上传文件", ((currentBytes.toDouble() / contentLength) * 100).toInt())
                }
            }
            // Returning false leaves the message unconsumed, so Handler.handleMessage still runs;
            // the plain Handler's default does nothing.
            false
        }
    }

    private fun execPostFile() {
        // Posts the zip written by execZip to the host's upload endpoint; progress and results go
        // through myHandler because these callbacks run off the main thread.
        Uatu2NetWorkTask.uploadFile(
            File(Uatu2FileUtil.fileZipOutString()),
            "${Uatu2OfflineLogManager.host}/fox/uploadfile",
            object : ProgressRequestBody.ProgressListener {
                override fun onProgress(currentBytes: Long, contentLength: Long, done: Boolean?) {
                    val _message = Message.obtain()
                    _message.what = ON_UPLOAD_FILE_FLAG
                    _message.obj = ProgressRequestBody.ProgressModel(currentBytes, contentLength, done)
                    myHandler.sendMessage(_message)
                }
            },
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val _message = Message.obtain()
                    _message.what = ON_ERROR_FLAG
                    _message.obj = "上传失败" + e.message
                    myHandler.sendMessage(_message)
                }

                override fun onResponse(call: Call, response: Response) {
                    val _model = OfflineUploadFileResult.fromJson(response.body()?.string())
                    val _message = Message.obtain()
                    // True when the parsed response is null or has no data.url, which routes to
                    // the error branch with the server's errmsg appended.
                    val _isUploadSuccess = (_model?.data?.url.isNullOrEmpty())
                    if (_isUploadSuccess) {
                        _message.what = ON_ERROR_FLAG
                        _message.obj = "上传失败${_model?.errmsg ?: ""}"
                        myHandler.sendMessage(_message)
                    } else {
                        // A non-empty URL moves to ON_UPLOAD_FLAG, where the handler passes it to
                        // execUploadEvent.
                        _message.what = ON_UPLOAD_FLAG
                        val _url = _model?.data?.url
                        _message.obj = _url ?: ""
                        myHandler.sendMessage(_message)
                    }
                }
            })
    }

    private fun execUploadEvent(url: String) {
        // Reports the uploaded file's URL for the eId, or an empty eId if there is no model; on
        // success it closes the dialog and activity, then removes the local files.
        Uatu2NetWorkTask.offlineUpload(uploadDialogModel?.eId ?: "", url) { isSuccess, msg ->
            if (isSuccess) {
                uploadDialog?.dismiss()
                this@Uatu2UploadActivity.finish()
                log("上报成功，清理文件", true)
                Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show()
                //清理日志文件夹
                Uatu2FileUtil.cacheDirectory(true).listFiles()?.forEach {
                    // With no datesNames, every file with the NORMAL extension is deleted;
                    // otherwise only those whose name contains one of the names, the same list
                    // execZip passed to zipFolder.
                    val _readyDelete = if (uploadDialogModel?.datesNames.isNullOrEmpty())
                        (it.extension == Uatu2FileCacheExtName.NORMAL.extName)
                    else (it.extension == Uatu2FileCacheExtName.NORMAL.extName) && (uploadDialogModel?.datesNames?.any { name ->
                        it.name.contains(name)
                    } ?: false)
                    if (_readyDelete) it.delete()
                }
                //清理压缩文件
                Uatu2FileUtil.zipDirectory().listFiles()?.forEach {
                    it.delete()
                }
                //允许下一次唤起
                Uatu2OfflineLogManager.isUploading = false
            } else {
                uploadDialog?.onError(msg)
            }
        }
    }

    private fun execZip() {
        // Each progress callback becomes an ON_ZIPPING_FLAG message, and the handler starts
        // execPostFile once done is true.
        GlobalScope.launch(Dispatchers.IO) {
            Uatu2ZipUtil { currentBytes, contentLength, done ->
                val _message = Message.obtain()
                _message.what = ON_ZIPPING_FLAG
                _message.obj = ProgressRequestBody.ProgressModel(currentBytes, contentLength, done)
                myHandler.sendMessage(_message)
            }.zipFolder(Uatu2FileUtil.fileZipSrcString(), Uatu2FileUtil.fileZipOutString(), uploadDialogModel?.datesNames ?: ArrayList())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val _data = intent.getSerializableExtra(DATA)
        // A missing or wrongly typed extra leaves the model null, after which eId falls back to an
        // empty string and datesNames to an empty list.
        if (_data is Uatu2UploadDialog.Uatu2DialogUIModel) {
            this.uploadDialogModel = _data
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //允许下一次唤起
        Uatu2OfflineLogManager.isUploading = false
    }

    override fun onResume() {
        super.onResume()
        if (isInit) return
        isInit = true
        if (uploadDialog == null) {
            // The first and third actions both start zipping. The second shows the loading view
            // while it reports a refusal, and only closes the screen if that report succeeds; its
            // message is toasted either way.
            uploadDialog = Uatu2UploadDialog(this, uploadDialogModel, Uatu2UploadDialog.Uatu2DialogExecModel({
                execZip()
            }, {
                uploadDialog?.libUatu2LoadingView?.let { view -> view.toSfView() }?.let { wrapped -> wrapped.setVisible() }
                Uatu2NetWorkTask.offlineUploadUpdate(uploadDialogModel?.eId ?: "", OfflineUploadDialogResultEnum.Refuse.v) { isSuccess, msg ->
                    uploadDialog?.libUatu2LoadingView?.let { view -> view.toSfView() }?.let { wrapped -> wrapped.setGone() }
                    if (isSuccess) {
                        it.dismiss()
                        this@Uatu2UploadActivity.finish()
                        Uatu2OfflineLogManager.isUploading = false
                    }
                    Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT).show()
                }
            }, {
                execZip()
            }))
        }
        // On the first resume this shows the dialog and reports the Tip status for the eId; the
        // callback's result is ignored.
        uploadDialog?.show()
        Uatu2NetWorkTask.offlineUploadUpdate(uploadDialogModel?.eId ?: "", OfflineUploadDialogResultEnum.Tip.v) { _, _ ->/**无回调*/
        }
    }
}
