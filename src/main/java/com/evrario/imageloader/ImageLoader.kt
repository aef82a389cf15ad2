/*
 * Entry point for loading an image from a String url, a Uri or a File into an ImageView. Each
 * overload only wraps its options in a LoadType and hands the view, source and optional listener
 * to RequestLoader.load. The plain overloads take a placeholder; the rounded ones also take a
 * corner radius and a scale type. The object also holds settings read elsewhere: headerInitModel
 * and the default placeholder.
 */
package com.evrario.imageloader

import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.evrario.imageloader.model.ImgHeaderInitModel
import com.evrario.imageloader.model.ImgLoaderScaleType
import com.evrario.imageloader.model.LoadResult
import com.evrario.imageloader.request.LoadType
import com.evrario.imageloader.request.RequestLoader
import com.evrario.res.Resources2
import java.io.File

object ImageLoader {
    /**
     * Read by HeaderCache for its size limit; while null, HeaderCache allows 50 entries.
     */
    var headerInitModel: ImgHeaderInitModel? = null

    /**
     * Default argument for every placeholderRes below; it is read at each call, not fixed when the
     * overloads are declared.
     */
    var defaultResId: Int = Resources2.Ids.resId
        private set

    /**
     * Passes a null listener when none is given, as do all overloads here.
     */
    fun loadImage(imageView: ImageView, url: String, @DrawableRes placeholderRes: Int = defaultResId, listener: ((result: LoadResult)->Unit)? = null) {
        RequestLoader.load(imageView, url, LoadType.Placeholder(placeholderRes), listener)
    }

    fun loadImage(imageView: ImageView, uri: Uri, @DrawableRes placeholderRes: Int = defaultResId, listener: ((result: LoadResult)->Unit)? = null) {
        RequestLoader.load(imageView, uri, LoadType.Placeholder(placeholderRes), listener)
    }

    fun loadImage(imageView: ImageView, file: File, @DrawableRes placeholderRes: Int = defaultResId, listener: ((result: LoadResult)->Unit)? = null) {
        RequestLoader.load(imageView, file, LoadType.Placeholder(placeholderRes), listener)
    }

    /**
     * Radius has no default, which is what splits the rounded overloads from the plain ones in
     * positional calls: loadImage(view, url, 8f) picks this one because 8f is a Float, while
     * loadImage(view, url, R.drawable.x) picks the plain one because the Int matches
     * placeholderRes.
     */
    fun loadImage(
        imageView: ImageView,
        url: String,
        radius: Float,
        @DrawableRes placeholderRes: Int = defaultResId,
        scaleType: ImgLoaderScaleType = ImgLoaderScaleType.CENTER_CROP,
        listener: ((result: LoadResult)->Unit)? = null
    ) {
        RequestLoader.load(imageView, url, LoadType.ScaledRounded(radius, placeholderRes, scaleType), listener)
    }

    fun loadImage(
        imageView: ImageView,
        uri: Uri,
        radius: Float,
        @DrawableRes placeholderRes: Int = defaultResId,
        scaleType: ImgLoaderScaleType = ImgLoaderScaleType.CENTER_CROP,
        listener: ((result: LoadResult)->Unit)? = null
    ) {
        RequestLoader.load(imageView, uri, LoadType.ScaledRounded(radius, placeholderRes, scaleType), listener)
    }

    fun loadImage(
        imageView: ImageView,
        file: File,
        radius: Float,
        @DrawableRes placeholderRes: Int = defaultResId,
        scaleType: ImgLoaderScaleType = ImgLoaderScaleType.CENTER_CROP,
        listener: ((result: LoadResult)->Unit)? = null
    ) {
        RequestLoader.load(imageView, file, LoadType.ScaledRounded(radius, placeholderRes, scaleType), listener)
    }
}
