/*
 * Load callback outcome: either a ready bitmap or a failure.
 */
package com.evrario.imageloader.model

import android.graphics.Bitmap

sealed class LoadResult {
    class BitmapSuccess(val bitmap: Bitmap) : LoadResult()
    object FailedResult : LoadResult()
}
