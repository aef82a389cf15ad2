package com.evrario.lib.common.dsl

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment

fun Activity.wrapActivity(): SfWrapper<Activity> = sf()

fun Context.wrapContext(): SfWrapper<Context> = sf()

fun Context.getRawCuid(): SfWrapper<Context> = sf()

fun Fragment.wrapFragment(): SfWrapper<Fragment> = sf()

fun EditText.wrapEditText(): SfWrapper<EditText> = sf()

fun ImageView.wrapImageView(): SfWrapper<ImageView> = sf()

fun SfWrapper<out TextView>.onTextChanged2(callback: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit) =
    onTextChanged(callback)

fun SfWrapper<out Activity>.setStatusBarLightOn() = statusBarLightOn()

fun SfWrapper<out Activity>.setStatusBarDarkOn() = statusBarDarkOn()

fun SfWrapper<out Activity>.setTranslucent(color: Int = 0x40000000) = translucent(color)
