/*
 * Adapts a stored OSS URL string to the UrlModel url property.
 */
package com.evrario.lib.nxdesignx.imguploader.view

data class OssUrlModel(val ossUrl: String = "") : UrlModel {
    override val url: String get() = ossUrl
}
