/*
 * Shows an upload dialog built from a layout and switches it between an idle state, a progress
 * state and an error state as a caller drives it. The constructor inflates the layout, binds the
 * views, sizes the window and applies the idle state. It then wires the three buttons to the exec
 * model's callbacks, and each callback receives this dialog. Callers move the dialog through
 * onInit, onExecuting and onError to show the upload button, a progress readout, or an error with
 * retry. A null uiModel acts like one that supports cancel and has no content text.
 */
package com.evrario.uatu2.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evrario.lib.common.dsl.screenWidth
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.sf
import com.evrario.lib.common.dsl.toSfTextView
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.resources.dpToPx
import com.evrario.lib.common.resources.getColor
import com.evrario.uatu2.R
import java.io.Serializable

/**
 * Both models are nullable, and with a null execModel every button tap does nothing.
 */
class Uatu2UploadDialog(
    context: Activity,
    private val uiModel: Uatu2DialogUIModel?,
    private val execModel: Uatu2DialogExecModel?
) : Dialog(context, R.style.lib_uatu2_upload_dialog), Uatu2IUploadDialogActions {

    private lateinit var cancelTv: TextView
    private lateinit var execTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var progressBar: Uatu2UploadProgressBar
    private lateinit var statusTv: TextView
    private lateinit var bottomLl: LinearLayout
    private lateinit var gapView1: View
    private lateinit var gapView2: View
    private lateinit var gapView3: View
    private lateinit var retryTv: TextView
    /**
     * This view is public so callers can show the loading spinner themselves; initView hides it at
     * construction.
     */
    lateinit var libUatu2LoadingView: ProgressBar

    /**
     * Views must be bound before initView, because onInit inside it changes their visibility;
     * listeners are attached last.
     */
    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.lib_uatu2_dialog_upload, null)
        this.setContentView(contentView)
        contentTv = contentView.findViewById(R.id.libUatu2ContentTv)
        cancelTv = contentView.findViewById(R.id.libUatu2BtnCancelTv)
        execTv = contentView.findViewById(R.id.libUatu2ConfirmBtn)
        progressBar = contentView.findViewById(R.id.libUatu2ProgressBar)
        statusTv = contentView.findViewById(R.id.libUatu2ProgressTv)
        bottomLl = contentView.findViewById(R.id.libUatu2BottomLl)
        gapView1 = contentView.findViewById(R.id.libUatu2GapView)
        gapView2 = contentView.findViewById(R.id.libUatu2VerGapView)
        gapView3 = contentView.findViewById(R.id.libUatu2BottomGapView)
        retryTv = contentView.findViewById(R.id.libUatu2RetryTv)
        libUatu2LoadingView = contentView.findViewById(R.id.libUatu2LoadingView)
        initView()
        initAction()
    }

    private fun initAction() {
        execTv.setOnClickListener {
            // The callback gets the dialog itself, so the handler can dismiss it or call its state
            // methods.
            execModel?.onClickUpload?.invoke(this)
        }
        cancelTv.setOnClickListener {
            execModel?.onCancel?.invoke(this)
        }
        retryTv.setOnClickListener {
            execModel?.onClickRetry?.invoke(this)
        }
    }

    private fun initView() {
        val params = this.window?.attributes
        if (params != null) {
            // The width is set to 0.8 of the value derived from the screen, converted back through
            // dpToPx.
            params.width = dpToPx(context.sf().screenWidth().times(0.8).toFloat())
        }
        this.window?.attributes = params
        // Outside touches and the back key both fail to close the dialog, so it leaves the screen
        // only when code dismisses it.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        this.window?.setWindowAnimations(R.style.lib_uatu2_upload_dialog_anim)
        // 传入文本
        val content = uiModel?.content ?: ""
        contentTv.text = content
        // 初始化按钮
        onInit()
        // 停止loading
        libUatu2LoadingView.toSfView().setGone()
    }

    override fun onInit() {
        execTv.toSfTextView().setVisible()
        progressBar.toSfView().setGone()
        statusTv.toSfTextView().setGone()
        gapView2.toSfView().setGone()
        retryTv.toSfTextView().setGone()
        // isSupportCancel != false is true when uiModel is null or the flag is true, so the cancel
        // row shows by default.
        cancelTv.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        gapView1.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        bottomLl.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        // The bottom gap is only shown when the cancel row is hidden
        gapView3.visibility = if (uiModel?.isSupportCancel != false) View.GONE else View.VISIBLE
    }

    /**
     * This is the progress state: the upload button is hidden and the bar and status line are
     * shown. A status of "Uploading" with progress 42 reads "Uploading 42%". The content text is
     * replaced by a fixed warning in the warning color, and onInit does not restore the original
     * text or color.
     */
    @SuppressLint("SetTextI18n")
    override fun onExecuting(status: String, progress: Int) {
        execTv.toSfTextView().setGone()
        progressBar.toSfView().setVisible()
        statusTv.toSfTextView().setVisible()
        gapView2.toSfView().setGone()
        retryTv.toSfTextView().setGone()
        cancelTv.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        gapView1.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        bottomLl.visibility = if (uiModel?.isSupportCancel != false) View.VISIBLE else View.GONE
        gapView3.visibility = if (uiModel?.isSupportCancel != false) View.GONE else View.VISIBLE

        progressBar.updateProgress(progress)
        statusTv.text = "$status $progress%"
        contentTv.text = "为确保日志正常采集质量\n请尽量保持前台运行 切勿中断网络连接"
        contentTv.setTextColor(getColor(R.color.lib_uatu2_color_warning))
    }

    /**
     * The error state shows retry and cancel even when isSupportCancel is false. It leaves the
     * progress bar at its last value and puts errMsg in the status line in place of the
     * percentage.
     */
    override fun onError(errMsg: String) {
        execTv.toSfTextView().setGone()
        progressBar.toSfView().setVisible()
        statusTv.toSfTextView().setVisible()
        gapView2.toSfView().setVisible()
        retryTv.toSfTextView().setVisible()
        cancelTv.toSfTextView().setVisible()
        gapView1.toSfView().setVisible()
        bottomLl.toSfView().setVisible()
        gapView3.toSfView().setGone()
        this.statusTv.text = errMsg
    }

    /**
     * content defaults to a fixed prompt; eId and datesNames are not read anywhere in this dialog.
     */
    data class Uatu2DialogUIModel(
        var eId: String,
        var content: String = "\u8f7b\u89e6\u6309\u94ae\u4e0a\u62a5APP\u5f02\u5e38\u4fe1\u606f\n\u80fd\u591f\u5e2e\u52a9\u6211\u4eec\u4e3a\u60a8\u5feb\u901f\u5b9a\u4f4d\u548c\u89e3\u51b3\u95ee\u9898",
        var isSupportCancel: Boolean = true,
        var datesNames: List<String>,
    ) : Serializable

    /**
     * Each callback runs from its matching button's click listener with this dialog as the
     * argument.
     */
    data class Uatu2DialogExecModel(
        var onClickUpload: ((Dialog) -> Unit),
        var onCancel: ((Dialog) -> Unit),
        var onClickRetry: ((Dialog) -> Unit),
    ) : Serializable
}
