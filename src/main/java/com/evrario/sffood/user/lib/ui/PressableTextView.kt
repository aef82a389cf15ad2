/*
 * A text view that dims while pressed: each pressed-state change goes to the superclass first,
 * then to applyPressedAlpha to set its alpha.
 */
package com.evrario.sffood.user.lib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class PressableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        applyPressedAlpha(pressed)
    }
}
