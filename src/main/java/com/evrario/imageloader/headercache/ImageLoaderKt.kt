/*
 * DSL shortcut that loads url into the wrapped origin view through the plain overload, with no
 * listener.
 */
package com.evrario.imageloader.headercache

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.evrario.imageloader.ImageLoader
import com.evrario.lib.common.dsl.SfWrapper

fun SfWrapper<out ImageView>.loadImage(url: String, @DrawableRes placeholderRes: Int = ImageLoader.defaultResId) {
    ImageLoader.loadImage(this@loadImage.origin, url, placeholderRes)
}
