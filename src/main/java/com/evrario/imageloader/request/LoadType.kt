/*
 * Chooses how RequestLoader styles a load: plain or circle-cropped with a placeholder defaulting
 * to the configured resource, or scaled and rounded.
 */
package com.evrario.imageloader.request

import com.evrario.imageloader.ImageLoader as ImageLoaderConfig
import com.evrario.imageloader.model.ImgLoaderScaleType

sealed class LoadType {
    class Placeholder(val placeholderRes: Int = ImageLoaderConfig.defaultResId) : LoadType()
    class CircleCrop(val placeholderRes: Int = ImageLoaderConfig.defaultResId) : LoadType()
    class ScaledRounded(val radius: Float, private val placeholderRes: Int, val scaleType: ImgLoaderScaleType) : LoadType()
}
