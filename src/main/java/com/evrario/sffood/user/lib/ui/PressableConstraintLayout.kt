/*
 * A ConstraintLayout that dims while pressed: each pressed-state change goes to the superclass
 * first, then to applyPressedAlpha to set alpha.
 */
package com.evrario.sffood.user.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class PressableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        applyPressedAlpha(pressed)
    }
}
