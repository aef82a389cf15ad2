/*
 * Context extensions reached through sf(): screen and status bar sizes in dp, dp and px
 * conversions, resource lookups, and intents for dialing, texting and opening the app's settings
 * page. navigate picks one of those intents from an Event2. Every dp value goes through px2dp and
 * density, so it follows the wrapped context's current display metrics.
 */
package com.evrario.lib.common.dsl

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import kotlin.math.roundToInt

fun Context.sf(): SfWrapper<Context> {
    return SfWrapper(this)
}

fun SfWrapper<out Context>.screenWidth(): Float {
    return px2dp(origin.resources.displayMetrics.widthPixels)
}

fun SfWrapper<out Context>.screenHeight(): Float {
    return px2dp(origin.resources.displayMetrics.heightPixels)
}

fun SfWrapper<out Context>.density(): Float {
    return origin.resources.displayMetrics.density
}

fun SfWrapper<out Context>.statusBarHeight(): Float {
    // Looks up the platform's status_bar_height dimen by name, then converts its pixel size to dp.
    val resourceId = origin.resources.getIdentifier("status_bar_height", "dimen", "android")
    return px2dp(origin.resources.getDimensionPixelSize(resourceId))
}

fun SfWrapper<out Context>.dp2px(value: Float?): Int {
    // A null value counts as 0. Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
    return ((value ?: 0.0f) * density()).roundToInt()
}

fun SfWrapper<out Context>.px2dp(value: Int?): Float {
    // A null value counts as 0. Example: 28 px at density 2.75 gives about 10.18 dp, so a round
    // trip need not return the exact input.
    return (value ?: 0) / density()
}

fun SfWrapper<out Context>.getColor(id: Int): Int {
    return origin.resources.getColor(id)
}

fun SfWrapper<out Context>.getDrawable(resId: Int): Drawable {
    return origin.resources.getDrawable(resId)
}

fun SfWrapper<out Context>.getString(resId: Int): String {
    return origin.resources.getString(resId)
}

fun SfWrapper<out Context>.navigate(router: Event2) {
    // Event2 values outside these three cases reach the empty branch and do nothing. Null
    // Credentials fields become empty strings.
    when (router) {
        is Event2.PhoneEvent -> {
            call(router.phone)
        }
        is Event2.Credentials -> {
            sendMessage(router.first.orEmpty(), router.second.orEmpty())
        }
        is Event2.Idle -> {
            jumpAppSetting()
        }
        else -> {}
    }
}
fun SfWrapper<out Context>.call(phone: String) {
    // ACTION_DIAL only opens the dialer with the number filled in. Any exception, such as no app
    // handling the intent, is dropped silently.
    try {
        val intent =
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // NEW_TASK lets startActivity work when origin is not an activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        origin.startActivity(intent)
    } catch (e: Exception) {
    }
}

/**
 * Unlike call, this prints a failure's stack trace instead of dropping it. An empty body adds no
 * sms_body extra.
 */
fun SfWrapper<out Context>.sendMessage(phone: String, body: String) {
    try {
        //发送消息
        // 指定发送的电话号码
        val smsToUri = Uri.parse("smsto:$phone")
        // 创建短信的发送对象
        val mIntent = Intent(Intent.ACTION_SENDTO, smsToUri)
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // 判断用户是否在发送短信时 是否需要输入短信的内容
        if (body.isNotEmpty()) {
            // 指定短信内容
            mIntent.putExtra("sms_body", body)
        }
        // 开启短信窗口
        origin.startActivity(mIntent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
/**
 * Nothing is caught here, so an exception from startActivity reaches the caller.
 */
fun SfWrapper<out Context>.jumpAppSetting(){
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:" + origin.packageName)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    origin.startActivity(intent)
}
