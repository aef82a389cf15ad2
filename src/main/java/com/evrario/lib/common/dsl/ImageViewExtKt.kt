/*
 * Wraps an ImageView in SfWrapper so that sf extensions can target it.
 */
package com.evrario.lib.common.dsl

import android.widget.ImageView

fun ImageView.sf(): SfWrapper<ImageView> {
    return SfWrapper(this)
}
