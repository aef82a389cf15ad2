/*
 * Hosts a barcode/QR scanner fragment in a full-screen, translucent activity and hands the first
 * decoded result back to the fragment that launched it. The scanner is attached once in onCreate,
 * and its result callback either finishes the activity with the result or shows a dialog and
 * restarts the preview. Buttons on the layout toggle the flash, pick an image from storage after a
 * permission check, or close the screen. All these controls reach the scanner through the nullable
 * scanFragment.
 */
package com.evrario.lib.support.websdk.scan

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.annotations.SerializedName
import com.evrario.lib.common.dsl.setStatusBarDarkOn
import com.evrario.lib.common.dsl.setStatusBarLightOn
import com.evrario.lib.common.dsl.setTranslucent
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.common.resources.dpToPx
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.support.websdk.R
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.PermissionResult
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.scan.MaskView
import com.evrario.scan.ScannerDefaults
import com.evrario.scan.ScannerFragment
import com.evrario.scan.ScannerOptions
import com.evrario.scan.event.ScanEvent
import com.evrario.sffood.user.lib.utils.SoundUtil
import com.evrario.sffood.user.lib.utils.ext.setThrottledClickListener
import java.io.Serializable

class WebScanActivity : AppCompatActivity() {

    /**
     * Gson-serializable holder whose content field maps to the JSON key "content".
     */
    data class ScanResultModel(
            @SerializedName("content")
            val content: String? = null
    ) : Serializable

    companion object {

        /**
         * Launching from the fragment sends the result to that fragment's onActivityResult, not to
         * its host activity.
         */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, WebScanActivity::class.java), requestCode)
        }

        const val RLT_KEY_SCAN_RESULT = "RLT_KEY_SCAN_RESULT"
        /**
         * The success path returns this custom result code instead of RESULT_OK, so callers must
         * compare against it.
         */
        const val RLT_CODE_SCAN_FINISH = 20082008

    }

    /**
     * Stays null if attaching the scanner throws, because initView swallows the exception; every
     * later use goes through ?. and then does nothing.
     */
    var scanFragment: ScannerFragment? = null

    override fun onResume() {
        super.onResume()
        // The status bar is dark while the screen is visible and switched back to light when it
        // loses focus.
        setStatusBarDarkOn(wrapActivity(this))
    }

    override fun onPause() {
        super.onPause()
        setStatusBarLightOn(wrapActivity(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Translucency is set before the content view, so the layout draws under the status bar,
        // and statusView in initView pads for it.
        setTranslucent(wrapActivity(this))
        setContentView(R.layout.lib_websdk_scan)
        initView()
        initAction()
    }

    private fun initView() {
        // Sizes the spacer view to the status bar height so the controls below it clear the
        // translucent bar.
        findViewById<View>(R.id.statusView).toSfView().setHeight(statusBarHeight(wrapActivity(this)))
        try {
            // The frame spans the full width, from below the status bar plus a 110 offset down to
            // 165 dp above the bottom edge. If dpToPx scales by 3 and the status bar height is 24,
            // top is dpToPx(134f) = 402; on a 2400-pixel-tall screen, bottom is 2400 - 495 = 1905.
            scanFragment = ScannerDefaults.attachScanner(
                    activity = this,
                    fragmentClz = ScannerFragment::class.java,
                    fragmentContainerId = R.id.scannerContainerFl,
                    options = ScannerOptions.Builder().build(
                            view = object : MaskView(this) {
                                override fun onBind(scannerFragment: ScannerFragment) {
                                }
                            },
                            scanSdk = ScannerOptions.ScanSdk.CommonMode(),
                            formats = "COMMON_MODE",
                            frameRect = Rect(
                                    0,
                                    dpToPx(statusBarHeight(wrapActivity(this)) + 110f),
                                    resources.displayMetrics.widthPixels,
                                    resources.displayMetrics.heightPixels - dpToPx(165f)
                            ),
                            delayMillis = 1000L
                    ),
                    supportProvider = {
                        SoundUtil.play(SoundUtil.MP3.Scan)
                        when (val type = it) {
                            is ScanEvent.ScanEventData -> {
                                val mActivity = this@WebScanActivity
                                val intent = Intent()
                                // The decoded value travels under RLT_KEY_SCAN_RESULT, paired with
                                // RLT_CODE_SCAN_FINISH on the next line.
                                intent.putExtra(RLT_KEY_SCAN_RESULT, type.scanResult)
                                mActivity.setResult(RLT_CODE_SCAN_FINISH, intent)
                                this@WebScanActivity.finish()
                            }
                            else -> {

                                // Any non-data event gets a single-button dialog. The button
                                // schedules the preview to restart after 1000 ms and dismisses the
                                // dialog, so scanning resumes only once the user acknowledges it.
                                val mActivity = this@WebScanActivity
                                DialogBuilderFactory.newBuilder(mActivity)
                                        .setTitle("未识别到二维码/条形码")
                                        .addButton(DialogFragmentButton("我知道了", DialogStyle.Normal) {
                                            scanFragment?.restartPreviewDelayed(1000)
                                            it.dismissAllowingStateLoss()
                                        })
                                        .build()
                                        .show()
                            }

                        }
                        return@attachScanner false
                    },
                    loadingProvider = {
                        onBackPressed()
                    }
            )


        } catch (e: Exception) {
            // scanner setup failures are ignored
        }
    }

    private fun initAction() {
        findViewById<View>(R.id.flashLightView).setOnClickListener {
            scanFragment?.toggleFlash()
            findViewById<View>(R.id.flashLightView)?.run {
                // The container and the icon both read the flash state back after toggling, so
                // their selected state follows the actual flash. Both become false when no scanner
                // is attached.
                isSelected = scanFragment?.isFlashOn() ?: false
            }
            findViewById<ImageView>(R.id.flashLightIv)?.run {
                isSelected = scanFragment?.isFlashOn() ?: false
            }
        }
        findViewById<View>(R.id.albumView).setThrottledClickListener {
            // The storage permission is requested on each tap. The image picker opens only when it
            // is granted, and a toast is shown when it is denied.
            PermissionHelper.requestPermissions(this, "我们需要获取存储权限以便您选择本地二维码图片进行上传并识别", listOf(SFPermissionType.ReadWrite), {
                when (it) {
                    is PermissionResult.Granted -> {
                        scanFragment?.pickImage()
                    }
                    is PermissionResult.Denied -> {
                        NXToast.showNormal("请前往设置打开文件存储权限\n才可以选择本地二维码图片进行上传并识别")
                    }
                }
            })
        }
        findViewById<ImageView>(R.id.btnClose).setThrottledClickListener {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no result
            // extra.
            finish()
        }
    }

}
