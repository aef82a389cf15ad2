package com.evrario.pass.core.model.response

import android.graphics.Bitmap

/**
 * Holds either a bitmap or an error message; the bitmap is null on failure.
 */
data class RemoteBitmapModel(var bitmap: Bitmap?, var errorMessage: String)
