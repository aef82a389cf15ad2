/*
 * Top-level shortcuts that run the sf() context extensions against BaseApplication.instance, so
 * callers need no Context of their own. Conversions therefore use the application's display
 * density, which may differ from an activity's density.
 */
package com.evrario.lib.common.resources

import android.graphics.drawable.Drawable
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.common.dsl.dp2px
import com.evrario.lib.common.dsl.getColor
import com.evrario.lib.common.dsl.getDrawable
import com.evrario.lib.common.dsl.getString
import com.evrario.lib.common.dsl.px2dp
import com.evrario.lib.common.dsl.sf

fun dpToPx(dpValue: Float): Int {
    return BaseApplication.instance.sf().dp2px(dpValue)
}

fun pxToDp(pxValue: Int): Float{
    return BaseApplication.instance.sf().px2dp(pxValue)
}

fun getColor(id: Int): Int = BaseApplication.instance.sf().getColor(id)

fun getDrawable(id: Int): Drawable = BaseApplication.instance.sf().getDrawable(id)

fun getString(id: Int): String = BaseApplication.instance.sf().getString(id)
