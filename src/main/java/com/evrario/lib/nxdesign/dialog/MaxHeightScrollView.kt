/*
 * A ScrollView whose height is capped at 230dp, measured through DialogBuilderFactory.
 */
package com.evrario.lib.nxdesign.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class MaxHeightScrollView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        // Replaces the incoming spec outright, so even an EXACTLY parent spec becomes at most
        // 230dp; dpToPx throws if the factory is uninitialized.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DialogBuilderFactory.dpToPx(230f), View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
