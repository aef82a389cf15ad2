/*
 * Base overlay layout placed over the scanner, sized to fill its parent; subclasses get the
 * ScannerFragment through onBind to wire their own views.
 */
package com.evrario.scan

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

abstract class MaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Set in init so the overlay matches its parent even when it is added without layout
        // params.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
    }

    abstract fun onBind(fragment: ScannerFragment)
}
