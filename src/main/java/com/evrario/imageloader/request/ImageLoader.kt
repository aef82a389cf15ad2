/*
 * Loads an image into an ImageView with Glide after resolving request headers for its url. load
 * turns the LoadType into RequestOptions, then asks fetchHeaders for headers. Those headers come
 * from HeaderCache, or from the configured delegate on a cache miss, or are null when no header
 * config exists or the url is not a String. The Glide request is built only inside that callback,
 * so loading waits until the headers are answered. createListener adapts the optional callback
 * into a Glide listener that reports a Bitmap or a failure.
 */
package com.evrario.imageloader.request

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evrario.imageloader.ImageLoader as ImageLoaderConfig
import com.evrario.imageloader.headercache.HeaderCache
import com.evrario.imageloader.model.ImgLoaderScaleType
import com.evrario.imageloader.model.LoadResult
import com.evrario.lib.common.resources.dpToPx

object RequestLoader {

    /**
     * 加载图片
     * @param loadType 其他：ScaledRounded
     */
    fun load(imageView: ImageView, url: Any, loadType: LoadType, callback: ((LoadResult) -> Unit)?) {
        // ScaledRounded applies the scale transform first and RoundedCorners second, so the
        // corners are cut on the scaled result; that branch sets no placeholder.
        val requestOptions = when (loadType) {
            is LoadType.Placeholder -> RequestOptions().placeholder(loadType.placeholderRes)
            is LoadType.CircleCrop -> RequestOptions.circleCropTransform().placeholder(loadType.placeholderRes)
            is LoadType.ScaledRounded -> RequestOptions().transforms(
                when (loadType.scaleType) {
                    ImgLoaderScaleType.CENTER_CROP -> CenterCrop()
                    ImgLoaderScaleType.CENTER_INSIDE -> CenterInside()
                    ImgLoaderScaleType.FIT_CENTER -> FitCenter()
                },
                RoundedCorners(dpToPx(loadType.radius))
            )
        }

        fetchHeaders(url) { headers, expiredTime ->
            var glideUrl: GlideUrl? = null
            // Null and empty headers both load the raw url; a GlideUrl is built only when at least
            // one header exists.
            if (!headers.isNullOrEmpty()) {
                val lazyHeaders = LazyHeaders.Builder()
                headers.forEach {
                    lazyHeaders.addHeader(it.key, it.value)
                }

                // The cast holds because fetchHeaders yields headers only for String urls.
                glideUrl = GlideUrl((url as String), lazyHeaders.build())
            }

            // The expiredTime passed in is not used when building the request.
            Glide.with(imageView)
                .load(if (headers.isNullOrEmpty()) url else glideUrl)
                .apply(requestOptions)
                .listener(createListener(callback))
                .into(imageView)
        }
    }

    /**
     * On a cache hit the callback runs synchronously inside this call; on a miss it runs whenever
     * the delegate answers.
     */
    private fun fetchHeaders(url: Any, callback: (Map<String, String>?, Long?) -> Unit) {
        if (ImageLoaderConfig.headerInitModel == null) {
            callback.invoke(null, null)
            return
        } else {
            // Headers are keyed by the url string, so any non-String model loads without headers.
            if (url !is String) {
                callback.invoke(null, null)
                return
            }
            val cacheModel = HeaderCache.get(url)
            if (cacheModel != null) {
                callback.invoke(cacheModel.headers, cacheModel.expiredTime)
            } else {
                ImageLoaderConfig.headerInitModel?.delegate?.fetch(url) { headers, expiredTime ->
                    // Only headers from the delegate are cached (HeaderCache.put skips empty ones); a
                    // null expiredTime is passed through as is.
                    HeaderCache.put(url, headers, expiredTime)
                    callback.invoke(headers, expiredTime)
                }
            }
            return
        }
    }

    /**
     * With no callback, Glide gets a null listener and runs without one.
     */
    private fun createListener(callback: ((LoadResult) -> Unit)?): RequestListener<Drawable>? =
        if (callback == null) {
            null
        } else {
            object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A null resource is reported as a failure rather than a success.
                    val bmp = resource?.toBitmap()
                    if (bmp == null) {
                        callback(LoadResult.FailedResult)
                    } else {
                        callback(LoadResult.BitmapSuccess(bmp))
                    }
                    // Returning false lets Glide still set the drawable on the view; the callback
                    // only observes.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The GlideException is dropped, so callers learn only that the load failed.
                    callback(LoadResult.FailedResult)
                    return false
                }
            }
        }
}
