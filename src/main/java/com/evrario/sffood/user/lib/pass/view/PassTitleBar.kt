/*
 * Title bar that inflates its layout into itself and offers setters for the left button
 * background, the title text and the left and right click listeners. Every setter finds its child
 * through findCachedView, which stores each findViewById result by id so repeated calls don't
 * search the tree again.
 */
package com.evrario.sffood.user.lib.pass.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evrario.sffood.user.lib.pass.AppResources

class PassTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Only successful lookups are stored, so a missing id is searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    init {
        initView(context)
    }


    private fun initView(context: Context) {
        val id = AppResources.LayoutIds.titleBar
        // Inflation runs from init, so the child views exist before any setter is called.
        View.inflate(context, id, this)
    }

    fun setLeftDrawable(@DrawableRes resId : Int){
        // The cast fails if the left button is missing or isn't a TextView; the next line then
        // sets its background.
        findCachedView(AppResources.ViewIds.leftButton) as TextView
        findCachedView(AppResources.ViewIds.leftButton)?.setBackgroundResource(resId)
    }

    fun setTitleContent(title : String){
        (findCachedView(AppResources.ViewIds.titleText) as TextView).text = title
    }

    fun setLeftOnClickListener(onClickListener: OnClickListener){
        (findCachedView(AppResources.ViewIds.leftButton) as TextView).setOnClickListener(onClickListener)
    }

    fun setOnRightClickListener(onClickListener : OnClickListener){
        (findCachedView(AppResources.ViewIds.rightButton) as TextView).setOnClickListener(onClickListener)

    }

    /**
     * A null result is not cached. A cast of that null in the callers throws.
     */
    private fun findCachedView(viewResId: Int): View? {
        return viewCache[viewResId] ?: findViewById<View>(viewResId)?.also { viewCache[viewResId] = it }
    }

}
