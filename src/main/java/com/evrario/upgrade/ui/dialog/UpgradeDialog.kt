/*
 * Builds a non-cancelable upgrade dialog that shows release notes, version and title from an
 * Upgrade record, and switches its bottom controls between an update, a download, an install and
 * an error state. The constructor inflates the layout and sizes the window to 88% of the display
 * width. It caps the notes area at 140dp and places the window near mid-screen using TOP gravity
 * plus a computed y offset. Each state method shows or hides the same shared views and rebinds
 * their click listeners to one of the four callbacks, passing this dialog.
 */
package com.evrario.upgrade.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.upgrade.R
import com.evrario.upgrade.util.dp2px
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.DownloadNotifier
import com.evrario.upgrade.ui.SpringScrollView
import com.evrario.upgrade.ui.UpgradeProgressBar

/**
 * upgrade may be null: texts then fall back to defaults, and cancel, skip and close stay visible,
 * because isForce is only checked on a non-null record. A null callback leaves its button doing
 * nothing but the click tracking.
 */
class UpgradeDialog(
    context: Activity,
    val upgrade: Upgrade?,
    private val onCancelCallback: ((Dialog) -> Unit)?,
    private val onUpdateCallback: ((Dialog) -> Unit)?,
    private val onRetryCallback: ((Dialog) -> Unit)?,
    private val onLaterCallback: ((Dialog) -> Unit)?
): Dialog(context, R.style.dialogTheme) {

    /**
     * The scroll view's height is fixed once in init from the measured height of the notes text,
     * so it is never taller than 140dp.
     */
    private val scrollView: SpringScrollView
    private val contentText: TextView

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialogLayout, null, false)
        setContentView(view)
        scrollView = view.findViewById(R.id.slContentWrapper)
        contentText = view.findViewById(R.id.tvContent)
        //设置内容
        contentText.text = Html.fromHtml("${upgrade?.r_content ?: ""}<br><br><b>若商店暂未展示新版本，可先使用「立即升级」</b>")
        //设置版本
        findViewById<TextView>(R.id.versionText)?.let {
            // With no record, a fixed fallback version string is shown after the "v" prefix.
            it.text = "v${upgrade?.r_version ?: "1.8.2"}"
        }
        //设置标题
        findViewById<TextView>(R.id.titleText)?.let {
            it.text = upgrade?.r_title
                ?: context.resources.getString(R.string.defaultTitle)
        }
        //不能通过点击空白区域或点击返回按钮来取消
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps do not dismiss the dialog, so it closes only through code
        // that the callbacks or the caller run.
        setCancelable(false)
        //计算大小
        val window = window!!
        val display = context.windowManager.defaultDisplay
        val displayWidth = display.width
        val displayHeight = display.height
        val lp = window.attributes
        // Example: a 1080 px wide display gives (1080 * 0.88).toInt() = 950 px of dialog width.
        lp.width = (displayWidth * 0.88f).toInt()
        window.attributes = lp
        window.setWindowAnimations(R.style.windowAnimation)
        val p = scrollView.layoutParams as ConstraintLayout.LayoutParams
        val scrollViewLp = scrollView.layoutParams as ConstraintLayout.LayoutParams
        // marginStart and marginEnd exist from API 17 on; older devices fall back to the left and
        // right margins.
        val marginStart = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) scrollViewLp.marginStart else scrollViewLp.leftMargin
        val marginEnd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) scrollViewLp.marginEnd else scrollViewLp.rightMargin
        // Measures the text at the exact width it will get (dialog width minus the scroll view's
        // side margins) with no height limit, to learn its full height before layout.
        contentText.measure(
            View.MeasureSpec.makeMeasureSpec(lp.width - marginStart - marginEnd, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Example at density 3, where 140dp is 420 px: text measuring 300 px keeps 300, while text
        // measuring 600 px is capped at 420 and scrolls.
        p.height = if(contentText.measuredHeight < context.dp2px(140f)) {
            contentText.measuredHeight
        } else {
            context.dp2px(140f)
        }
        scrollView.layoutParams = p
        // Pull-down and the scroll hint share the threshold, so text of exactly 140dp is capped,
        // scrollable and hinted.
        scrollView.enablePullDown = contentText.measuredHeight >= context.dp2px(140f)
        //滑动提示
        findViewById<View>(R.id.scrollHint)?.let {
            it.visibility = if(contentText.measuredHeight >= context.dp2px(140f)) View.VISIBLE else View.GONE
        }
        // Measures the whole layout with no constraints, after the scroll view height is set, to
        // get the dialog's natural height for centring.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        //计算垂直偏移
        var offset: Float = 0.44f * displayHeight - view.measuredHeight/2
        val attrs = window.attributes
        // With TOP gravity, y counts from the top edge, which the offset assumes.
        attrs.gravity = Gravity.TOP
        attrs.y = offset.toInt()
        attrs.width = (displayWidth * 0.88f).toInt()
        window.attributes = attrs

        //设置下载链接按钮
        findViewById<TextView>(R.id.downloadLinkButton).setOnClickListener {
            val downloadLink = upgrade?.r_url
            try {
                // Only http/https links (or a null link) go to a viewer. Any other scheme shows an
                // error toast and returns early, tracking the click first so it is still recorded.
                if(downloadLink == null || downloadLink.startsWith("http://") || downloadLink.startsWith("https://")){
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val contentUrl = Uri.parse(upgrade?.r_url)
                    intent.data = contentUrl
                    // If starting the activity throws, for example when nothing can handle the
                    // intent, the catch below shows a toast instead of crashing.
                    context.startActivity(intent)
                }else{
                    Toast.makeText(context, "下载链接错误", Toast.LENGTH_SHORT).show()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                    return@setOnClickListener
                }
            }catch (e: Exception){
                Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_SHORT).show()
            }
            // Tracking runs after both a successful launch and a caught failure.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        //设置应用商店按钮，若商店没有这个应用，或者没有应用商店，则无法跳转
        findViewById<ConstraintLayout>(R.id.appStoreButton).setOnClickListener {
            // The first market URI is tried, then the plainer second one, and a toast is shown
            // only when both launches throw.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details/detailmini?id=com.example.shop")
            )
            val intent2 = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.shop")
            )
            try {
                context.startActivity(intent)
            }catch (e: Exception) {
                try {
                    context.startActivity(intent2)
                }catch (e: Exception) {
                    Toast.makeText(context, "未检测到应用市场", Toast.LENGTH_SHORT).show()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 更新提示按钮
     */
    fun showUpdatePrompt() {
        // The action layout is shown and the primary button bound only when the primary label
        // exists.
        findViewById<TextView>(R.id.primaryLabel)?.let { primaryLabel ->
            findViewById<ConstraintLayout>(R.id.actionLayout)?.let {
                it.visibility = View.VISIBLE
            }
            primaryLabel.text = primaryLabel.context.getString(R.string.downloadNowText)
            findViewById<LinearLayout>(R.id.primaryButton)?.let { primaryButton ->
                primaryButton.setOnClickListener {
                    // Starting the update is left entirely to the caller; the dialog only passes
                    // itself along.
                    onUpdateCallback?.invoke(this)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }
        findViewById<TextView>(R.id.secondaryButton)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.cancelButton)?.let {
            // For forced upgrades cancel is hidden, leaving the primary button as the only way
            // forward.
            it.visibility = if(upgrade == null || !upgrade.isForce) View.VISIBLE else View.GONE
            it.text = it.context.getString(R.string.cancelText)
            it.setOnClickListener { v ->
                onCancelCallback?.invoke(this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.percentText)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * 下载进度
     */
    fun showDownloadProgress(progress: Int) {
        // During download the action layout is hidden and the secondary button becomes retry. Like
        // cancel, retry is hidden for forced upgrades.
        findViewById<ConstraintLayout>(R.id.actionLayout)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.secondaryButton)?.let {
            it.visibility = if(upgrade == null || !upgrade.isForce) View.VISIBLE else View.GONE
            it.text = it.context.getString(R.string.retryText)
            it.setOnClickListener { v ->
                onRetryCallback?.invoke(this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        findViewById<TextView>(R.id.cancelButton)?.let {
            it.visibility = View.GONE
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.let {
            it.visibility = View.VISIBLE
            // The color comes from the config shared through DownloadNotifier, so progress bar and
            // percent text match it.
            it.setProgressColorRes(DownloadNotifier.config.themeColorRes)
            it.setProgress(progress)
        }
        findViewById<TextView>(R.id.percentText)?.let {
            it.visibility = View.VISIBLE
            // The progress value is shown as given followed by "%", with no clamping here.
            it.text = "${progress}%"
            it.setTextColor(it.context.resources.getColor(DownloadNotifier.config.themeColorRes))
        }
    }

    /**
     * 安装提示
     */
    fun showInstallPrompt() {
        findViewById<ConstraintLayout>(R.id.actionLayout)?.let {
            it.visibility = View.GONE
        }
        // Unlike retry, install stays visible even for forced upgrades, and it reuses
        // onUpdateCallback rather than a separate callback.
        findViewById<TextView>(R.id.secondaryButton)?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.getString(R.string.installText)
            it.setOnClickListener { v ->
                onUpdateCallback?.invoke(this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        findViewById<TextView>(R.id.cancelButton)?.let {
            it.visibility = if(upgrade == null || !upgrade.isForce) View.VISIBLE else View.GONE
            it.text = it.context.getString(R.string.skipText)
            it.setOnClickListener { v ->
                onCancelCallback?.invoke(this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.let {
            it.visibility = View.VISIBLE
            // The install color replaces the theme color. The progress value is left as the last
            // download state set it.
            it.setProgressColorRes(R.color.installColor)
        }
        findViewById<TextView>(R.id.percentText)?.let {
            it.visibility = View.VISIBLE
            it.text = it.context.getString(R.string.installingText)
            it.setTextColor(it.context.resources.getColor(R.color.installColor))
        }
    }

    /**
     * 错误提示
     */
    fun showErrorState() {
        // Only this state changes the title, and no other state method sets it back.
        findViewById<TextView>(R.id.titleText)?.let {
            it.text = context.getString(R.string.errorTitle)
        }
        findViewById<TextView>(R.id.primaryLabel)?.let { primaryLabel ->
            findViewById<ConstraintLayout>(R.id.actionLayout)?.let {
                it.visibility = View.VISIBLE
            }
            primaryLabel.text = primaryLabel.context.getString(R.string.laterText)
            findViewById<LinearLayout>(R.id.primaryButton)?.let { primaryButton ->
                primaryButton.setOnClickListener {
                    // The primary button now calls onLaterCallback instead of onUpdateCallback.
                    // Because setOnClickListener replaces the listener, the previous binding is
                    // dropped.
                    onLaterCallback?.invoke(this)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }
        findViewById<TextView>(R.id.secondaryButton)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.cancelButton)?.let {
            it.text = it.context.getString(R.string.closeText)
            it.visibility = if(upgrade == null || !upgrade.isForce) View.VISIBLE else View.GONE
            it.setOnClickListener { v ->
                onCancelCallback?.invoke(this)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        findViewById<UpgradeProgressBar>(R.id.progressBar)?.let {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.percentText)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * The companion object is empty.
     */
    companion object

}
