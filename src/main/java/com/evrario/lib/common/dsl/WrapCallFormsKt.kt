package com.evrario.lib.common.dsl

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/*
 * The same wrappers and extensions in the plain-call form, wrapActivity(this) or
 * statusBarHeight(wrapper), that callers use beside the extension form.
 */

fun wrapActivity(activity: Activity): SfWrapper<Activity> = activity.sf()

fun wrapContext(context: Context): SfWrapper<Context> = context.sf()

fun wrapFragment(fragment: Fragment): SfWrapper<Fragment> = fragment.sf()

fun setStatusBarLightOn(wrapper: SfWrapper<out Activity>) = wrapper.statusBarLightOn()

fun setStatusBarDarkOn(wrapper: SfWrapper<out Activity>) = wrapper.statusBarDarkOn()

fun setTranslucent(wrapper: SfWrapper<out Activity>) = wrapper.translucent()

fun statusBarHeight(wrapper: SfWrapper<out Context>): Float = wrapper.statusBarHeight()

fun screenHeight(wrapper: SfWrapper<out Context>): Float = wrapper.screenHeight()

fun getCuid(wrapper: SfWrapper<out Context>): String = wrapper.getCuid()

fun dp2px(wrapper: SfWrapper<out Context>, value: Float?): Int = wrapper.dp2px(value)

fun px2dp(wrapper: SfWrapper<out Context>, value: Int?): Float = wrapper.px2dp(value)
