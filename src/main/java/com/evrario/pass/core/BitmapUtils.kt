package com.evrario.pass.core

import android.graphics.Bitmap

/**
 * The copy is immutable; drawing into it needs a further mutable copy.
 */
object BitmapUtils {

    /**
     * A copy in the source's config (ARGB_8888 when it has none), so the source can be recycled.
     */
    fun copy(bitmap: Bitmap): Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
}
