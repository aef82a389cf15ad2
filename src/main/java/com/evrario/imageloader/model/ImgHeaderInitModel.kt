/*
 * Pairs a header cache size, default 50, with the header-fetching delegate.
 */
package com.evrario.imageloader.model

import com.evrario.imageloader.headercache.HeaderCacheCallback
import java.io.Serializable

data class ImgHeaderInitModel(
    val cacheSize: Int = 50,
    val delegate: HeaderCacheCallback
) : Serializable
