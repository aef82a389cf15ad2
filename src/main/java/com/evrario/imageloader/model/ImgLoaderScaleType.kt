/*
 * Scale modes RequestLoader maps to Glide CenterCrop, FitCenter, CenterInside transforms.
 */
package com.evrario.imageloader.model

enum class ImgLoaderScaleType {
    CENTER_CROP, FIT_CENTER, CENTER_INSIDE
}
