/*
 * Frame layout that fetches an image captcha asynchronously and shows it, with one text view
 * serving as both the loading hint and the error hint. requestCaptcha switches the hint to a
 * loading message and runs CaptchaPicTask through TaskRunner. On success it stores the returned
 * token in captchaToken, shows the bitmap and hides the hint. On either failure path showError
 * shows the failure hint, toasts the message and clears the token. Callers read captchaToken or
 * take the token from the optional callback; the nested ViewModel posts loading and failure hints
 * as LiveData instead.
 */
package com.evrario.sffood.user.lib.pass.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.imageloader.headercache.loadImage
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.toSfTextView
import com.evrario.lib.common.dsl.wrapImageView
import com.evrario.lib.common.resources.getString
import com.evrario.pass.core.captcha.CaptchaPicTask
import com.evrario.pass.core.http.TaskRunner
import com.evrario.pass.core.model.request.GetCaptchaPicUrlRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.CaptchaPicTaskModel
import com.evrario.pass.core.model.response.NetStatusFailed
import com.evrario.pass.core.model.response.NetStatusSuccess
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.util.ToastHelper

/**
 * Desc : 图形验证码 view
 */
class CaptchaImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Token of the most recent successful load; showError resets it on every failure.
     */
    var captchaToken = ""

    init {
        // Inflates into this frame, so the mIvCaptcha and mTvCaptcha lookups below are found among
        // its children.
        inflate(context, AppResources.LayoutIds.view_captcha_image, this)
    }

    /**
     * Reloads the captcha on click, then reports the click to Sensors auto tracking.
     */
    override fun onClick(v: View) {
        requestCaptcha()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Makes the view and the loading hint visible before the async call, so the hint stays up
     * until the result replaces it. The optional callback gets (true, token) on success or (false,
     * null) on either failure path.
     */
    fun requestCaptcha(callback: ((result: Boolean, token: String?) -> Unit)? = null) {
        visibility = View.VISIBLE
        val errorTextView = findViewById<TextView>(AppResources.ViewIds.mTvCaptcha)
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = context.getString(AppResources.StringIds.captcha_loading)
        TaskRunner.executeAsync(CaptchaPicTask::class.java,
            GetCaptchaPicUrlRequestModel()){ result ->
            when (val status = result.response.status) {
                NetStatusSuccess -> {
                    val model = result.response.jsonData!!
                    // A network-level success still needs isResultSuccessful; otherwise the
                    // server's errmsg goes to showError.
                    if (model.isResultSuccessful) {
                        captchaToken = model.data?.token!!
                        findViewById<ImageView>(AppResources.ViewIds.mIvCaptcha)?.let {
                            it.setImageBitmap(model.data!!.bitmap)
                        }
                        findViewById<ImageView>(AppResources.ViewIds.mIvCaptcha)?.visibility = View.VISIBLE
                        findViewById<TextView>(AppResources.ViewIds.mTvCaptcha)?.visibility = View.GONE
                        callback?.invoke(true, captchaToken)
                    } else {
                        showError(model.errmsg)
                        callback?.invoke(false, null)
                    }
                }
                is NetStatusFailed -> {
                    showError(status.errorMessage)
                    callback?.invoke(false, null)
                }
            }
        }
    }

    /**
     * The hint always shows the fixed failure text, while the given message is toasted instead, as
     * empty text when null.
     */
    private fun showError(string: String?) {
        val errorTextView = findViewById<TextView>(AppResources.ViewIds.mTvCaptcha)
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = context.getString(AppResources.StringIds.captcha_load_failed)
        ToastHelper.showToast(string ?: "")
        // Clearing the token keeps a token from an earlier load from outliving a failed refresh.
        captchaToken = ""
    }

    /**
     * Replaces only the hint text and leaves its visibility as it is.
     */
    fun showHintText(text: String) {
        findViewById<TextView>(AppResources.ViewIds.mTvCaptcha).text = text
    }

    /**
     * Changes only the hint's visibility, through the SfTextView wrapper, and leaves its text
     * unchanged.
     */
    fun setErrorVisible(visible: Boolean) {
        if (visible) {
            findViewById<TextView>(AppResources.ViewIds.mTvCaptcha).toSfTextView().setVisible()
        } else {
            findViewById<TextView>(AppResources.ViewIds.mTvCaptcha).toSfTextView().setGone()
        }
    }

    /**
     * Loads the image from a URL through the image loader; unlike requestCaptcha it neither sets
     * captchaToken nor hides the hint.
     */
    fun loadCaptchaImage(url: String) {
        findViewById<ImageView>(AppResources.ViewIds.mIvCaptcha).wrapImageView().loadImage(url)
    }

    /**
     * postValue lets both hint methods be called from background threads; errorText and tipText
     * are not set by either method.
     */
    class CaptchaViewModel : ViewModel() {

        val loadingState = MutableLiveData<Boolean>()
        val hintText = MutableLiveData<String>()
        val errorText = MutableLiveData<String>()
        val tipText = MutableLiveData<String>()

        fun showLoadingHint() {
            loadingState.postValue(true)
            hintText.postValue(getString(AppResources.StringIds.captcha_loading))
        }

        fun showErrorHint() {
            loadingState.postValue(true)
            hintText.postValue(getString(AppResources.StringIds.captcha_load_failed))
        }

    }
}
