/*
 * A RelativeLayout header that inflates its own icon layout and implements RefreshingAnimation by
 * animating that icon. startRefreshing puts the animation on the icon and stopRefreshing clears
 * it, so callers are expected to pair the two.
 */
package com.evrario.lib.nxdesignx.recyclerview.refreshable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evrario.lib.nxdesign.recyclerview.R

open class DefaultPullingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), RefreshingAnimation {
    var imageView: ImageView

    init {
        View.inflate(context, R.layout.lib_rv_default_pulling_view, this)
        imageView = findViewById(R.id.lib_rv_refreshing_icon)
    }

    override fun startRefreshing() {
        // A new Animation is loaded on every call and replaces any that is already running on the
        // icon.
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.lib_rv_refreshing_anim))
    }

    override fun stopRefreshing() {
        imageView.clearAnimation()
    }
}
