/*
 * Lets a ScrollView's content be dragged past its top or bottom edge. While the finger moves at an
 * edge, the whole view is translated by a third of the distance from where the drag reached that
 * edge. On release or cancel, a spring brings translationY back to 0. touchStartY holds that
 * anchor, with 0 meaning unset, and is cleared at the end of each gesture. Changing stiffness or
 * damping after construction does not reach the spring, because they are copied into it only in
 * init.
 */
package com.evrario.upgrade.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import androidx.dynamicanimation.animation.SpringAnimation
import com.evrario.upgrade.UpgradeResources

/**
 * 添加回弹效果的ScrollView，使用示例：
 * ```xml
 * <com.evrario.upgrade.ui.SpringScrollView
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent">
 *
 *     <androidx.constraintlayout.widget.ConstraintLayout
 *         android:layout_width="match_parent"
 *         android:layout_height="wrap_content">
 *
 *         ...... 你的布局
 *     </androidx.constraintlayout.widget.ConstraintLayout>
 * </com.evrario.upgrade.ui.SpringScrollView>
 * ```
 * @param context Context
 * @param attrs AttributeSet?
 * @param defStyleAttr Int
 * @param enablePullUp 是否允许上拉回弹
 * @param enablePullDown 是否允许下拉回弹
 * @param stiffness 回弹动画硬度，越大动画越快
 * @param damping 回弹动画阻尼比，数值越小，回弹次数越多
 */
class SpringScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): ScrollView(context, attrs, defStyleAttr) {
    /**
     * The spring's final position is translationY 0, so start() animates the view back to rest.
     */
    private val springAnimation = SpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0f)

    var stiffness = 800f
    var damping = 1f
    var enablePullUp = true
    var enablePullDown = true

    private var touchStartY = 0f

    init {
        if (attrs != null) {
            // The current field values serve as the defaults for any attribute left out of the
            // XML.
            val array = context.obtainStyledAttributes(attrs, UpgradeResources.StyleableRes.SpringScrollView, defStyleAttr, defStyleAttr)
            enablePullUp = array.getBoolean(UpgradeResources.StyleableRes.SpringScrollView_enablePullUp, enablePullUp)
            enablePullDown = array.getBoolean(UpgradeResources.StyleableRes.SpringScrollView_enablePullDown, enablePullDown)
            stiffness = array.getFloat(UpgradeResources.StyleableRes.SpringScrollView_stiffness, stiffness)
            damping = array.getFloat(UpgradeResources.StyleableRes.SpringScrollView_damping, damping)
            array.recycle()
        }

        // This runs after the attributes are read, so values from the XML configure the spring.
        springAnimation.spring.apply {
            stiffness = this@SpringScrollView.stiffness
            dampingRatio = this@SpringScrollView.damping
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (this.scrollY <= 0) {// 顶部
                    if (enablePullDown.not()) {
                        return super.onTouchEvent(ev)
                    }
                    // The anchor is taken on the first move seen at the edge, not on ACTION_DOWN,
                    // so the offset counts only from where the edge was reached.
                    if (touchStartY == 0f) {
                        touchStartY = ev.rawY
                    }
                    if (ev.rawY - touchStartY > 0) { // 下拉滑动大于0
                        // Example: a finger 90 px below the anchor gives a translationY of 30.
                        // Returning true without calling super keeps ScrollView from scrolling
                        // during the pull.
                        this.translationY = (ev.rawY - touchStartY) / 3
                        true
                    } else {
                        // Moving back past the anchor stops any running spring and snaps to rest,
                        // and normal scrolling takes over.
                        springAnimation.cancel()
                        this.translationY = 0f
                        super.onTouchEvent(ev)
                    }
                } else if (this.scrollY + height >= getChildAt(0).measuredHeight) {// 底部
                    if (enablePullUp.not()) {
                        return super.onTouchEvent(ev)
                    }
                    if (touchStartY == 0f) {
                        touchStartY = ev.rawY
                    }
                    if (ev.rawY - touchStartY < 0) { // 上拉滑动小于0
                        // Example: 60 px above the anchor gives a translationY of -20.
                        this.translationY = (ev.rawY - touchStartY) / 3
                        true
                    } else {
                        springAnimation.cancel()
                        this.translationY = 0f
                        super.onTouchEvent(ev)
                    }
                } else {
                    super.onTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The spring starts only if the view was moved, and the anchor is cleared for the
                // next gesture.
                if (translationY != 0f) {
                    springAnimation.start()
                }
                touchStartY = 0f
                super.onTouchEvent(ev)
            }

            else -> super.onTouchEvent(ev)
        }
    }
}
