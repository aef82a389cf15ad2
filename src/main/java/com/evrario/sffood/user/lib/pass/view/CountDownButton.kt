/*
 * Button that, once startCountDown runs, disables itself and ticks once a second on the main
 * looper, showing the resend text with the remaining seconds. When the count is used up it
 * re-enables itself, shows the resend-code text and calls the finish listener if one is set.
 * Enabling is gated by two flags: a public one set by callers and a private one owned by the
 * countdown. The button is enabled only while both are true.
 */
package com.evrario.sffood.user.lib.pass.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.Button
import com.evrario.sffood.user.lib.pass.AppResources

/**
 * Desc : 获取验证码可倒计时Button，点击获取短信后需倒计时
 */
class CountDownButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    private var countDownSeconds = 0 // 倒计时时长，单位：秒
    private var endTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = CountDownTicker()
    private var running: Boolean = false
    private var finishListener: (() -> Unit)? = null

    private var publicEnabled = true
    private var privateEnabled = true

    init {
        init()
    }

    private fun init() {

    }

    fun setPublicEnableFlag(enable: Boolean) {
        publicEnabled = enable
        updateEnabled(enable)
    }

    private fun setPrivateEnableFlag(enable: Boolean) {
        privateEnabled = enable
        updateEnabled(enable)
    }

    fun updateEnabled(enable: Boolean) {
        // Example: mid-countdown privateEnabled is false, so updateEnabled(true) still leaves the
        // button disabled.
        isEnabled = if (publicEnabled && privateEnabled) enable else false
    }

    fun startCountDown(seconds: Int) {
        if (seconds <= 0) {
            return
        }
        countDownSeconds = seconds
        endTime = SystemClock.elapsedRealtime() + countDownSeconds * 1000

        setPrivateEnableFlag(false)
        running = true
        //开始倒计时任务
        handler.post(ticker)
    }

    fun setOnCountDownFinishListener(listener: () -> Unit) {
        this.finishListener = listener
    }

    private inner class CountDownTicker : Runnable {
        override fun run() {
            text = "${context.getString(AppResources.StringIds.resend_countdown)}(${countDownSeconds})"

            // Dropping pending posts first keeps a single tick chain, even if startCountDown is
            // called again during a countdown.
            handler.removeCallbacks(this)
            // Starting at 3: ticks show 3, 2 and 1, then a tick about three seconds after the
            // start sets the resend text and re-enables the button.
            if (countDownSeconds > 0) { //每次进来自减1秒
                countDownSeconds--
                handler.postDelayed(this, 1000)
            } else {
                setPrivateEnableFlag(true)
                text = context.getString(AppResources.StringIds.resend_code)
                if (running && finishListener != null) {
                    finishListener?.invoke()
                }
            }
        }
    }
}
