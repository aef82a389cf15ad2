/*
 * A red, 60dp-tall bar that slides in and out by animating its translationY, and shows a tip icon
 * and text for one of two modes. show() and dismiss() share one running animator, and each cancels
 * the other before starting. updateModeOnDrag() switches the mode as a reported touch Y crosses
 * the bar's current translationY. applyMode() changes the background and the tip together. The
 * passed-in callbacks are stored in public fields.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.resources.AppResources
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.dpToPx

class GarbageCollectionView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defAttr: Int = 0
) : RelativeLayout(context, attributeSet, defAttr) {
    /**
     * MODE_CLOSE gets a translucent background and the close tip. MODE_OPEN gets the same red
     * fully opaque and the open tip.
     */
    enum class GarbageCollectionMode {
        MODE_OPEN,
        MODE_CLOSE,
    }

    /**
     * Only non-null lookups are cached, so an id that is missing from the layout is searched again
     * on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Holds the last started animator so a later show or dismiss can cancel it, which stops two
     * animations from writing translationY at once.
     */
    private var runningAnimator: ObjectAnimator? = null

    var afterdismissfunc: ((GarbageCollectionView)->Unit)? = null
    var aftershowfunc: ((GarbageCollectionView)->Unit)? = null
    /**
     * Starts as MODE_CLOSE. Both show and dismiss reset it to MODE_CLOSE.
     */
    var mode = GarbageCollectionMode.MODE_CLOSE

    init {
        View.inflate(context, AppResources.LayoutRes.garbageCollectionLayout, this)
        // The 60dp height matches the distance show() slides the bar.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            dpToPx(context, 60f)
        )
        setBackgroundColor(Color.parseColor("#f51616"))
    }

    /**
     * Slides up by 60dp from the given offset. For example, with 60dp equal to 180px and
     * translationY 1920, the animation runs from 1920 to 1740.
     */
    fun show(translationY: Int, func: ((GarbageCollectionView)->Unit))  {
        clearAnimation()
        // Cancelling a running dismiss sets that animation's cancelled flag, so its end callback
        // will not hide the bar midway through show.
        runningAnimator?.cancel()
        val objectAnimator = ObjectAnimator.ofFloat(
                this,
                "translationY",
                translationY.toFloat(),
                translationY.toFloat() - dpToPx(
                        context,
                        60f),
        )
        objectAnimator.duration = 200
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // Made visible at the start because an earlier dismiss may have set the bar to
                // GONE.
                this@GarbageCollectionView.visibility = View.VISIBLE
            }

        })
        runningAnimator = objectAnimator
        objectAnimator.start()
        aftershowfunc = func
        applyMode(GarbageCollectionMode.MODE_CLOSE)
    }

    fun dismiss(translationY: Int, func: ((GarbageCollectionView)->Unit)) {
        afterdismissfunc = func
        this.clearAnimation()
        runningAnimator?.cancel()
        // With a single value, ObjectAnimator starts from the current translationY, so the bar
        // moves from wherever it is to the given offset.
        val objectAnimator = ObjectAnimator.ofFloat(
                this,
                "translationY",
                translationY.toFloat()
        )
        objectAnimator.duration = 200
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // The flag is per listener, so each dismiss animation tracks only its own
            // cancellation.
            private var cancelled = false

            // onAnimationEnd also fires after a cancel, and the flag keeps an interrupted dismiss
            // from hiding the bar.
            override fun onAnimationEnd(animation: Animator?) {
                if (!cancelled) {
                    this@GarbageCollectionView.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                cancelled = true
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        runningAnimator = objectAnimator
        objectAnimator.start()
        applyMode(GarbageCollectionMode.MODE_CLOSE)
    }

    private fun applyMode(mode: GarbageCollectionMode) {
        if (mode == GarbageCollectionMode.MODE_CLOSE) {
            setBackgroundColor(Color.parseColor("#bff51616"))
            val drawable = context.resources.getDrawable(AppResources.DrawableRes.garbageCloseIcon)
            // setCompoundDrawables draws with the drawable's own bounds, so without these bounds
            // the icon would have zero size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            (findCachedView(AppResources.IdRes.garbageTip) as TextView).setCompoundDrawables(drawable, null, null, null)
            (findCachedView(AppResources.IdRes.garbageTip) as TextView).text = context.getString(AppResources.StringRes.garbageCloseTip)
        } else {
            setBackgroundColor(Color.parseColor("#fff51616"))
            val drawable = context.resources.getDrawable(AppResources.DrawableRes.garbageOpenIcon)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            (findCachedView(AppResources.IdRes.garbageTip) as TextView).setCompoundDrawables(drawable, null, null, null)
            (findCachedView(AppResources.IdRes.garbageTip) as TextView).text = context.getString(AppResources.StringRes.garbageOpenTip)
        }
        this.mode = mode
    }

    // Switches the mode when the touch point crosses this view's current translationY
    fun updateModeOnDrag(relY: Int, touchY: Int, func: ((GarbageCollectionMode) -> Unit)?) {
        DebugLog.logError("garbage", "downY:$touchY, top:$top")
        // Compares touchY against translationY, so both must be in the same coordinate space. For
        // example, with translationY 1740, a touch at 1800 switches to OPEN and a later touch at
        // 1700 switches back. The callback runs only on these transitions.
        if (mode == GarbageCollectionMode.MODE_CLOSE && touchY > translationY) {
            DebugLog.logError("garbage", "change to OPEN")
            applyMode(GarbageCollectionMode.MODE_OPEN)
            func?.invoke(GarbageCollectionMode.MODE_OPEN)
        } else if (mode == GarbageCollectionMode.MODE_OPEN && touchY <= translationY) {
            DebugLog.logError("garbage", "change to CLOSE")
            applyMode(GarbageCollectionMode.MODE_CLOSE)
            func?.invoke(GarbageCollectionMode.MODE_CLOSE)
        }
    }

    /**
     * Finds views through findViewById on this view and caches them by id.
     */
    private fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.let {
                viewCache[id] = it
            }
        }
        return view
    }
}
