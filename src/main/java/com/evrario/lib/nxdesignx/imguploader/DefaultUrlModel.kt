/*
 * Response holder whose url is data's pic_url, or an empty string when data or pic_url is null.
 */
package com.evrario.lib.nxdesignx.imguploader

import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

data class DefaultUrlModel(
    val errno: String?,
    val errmsg: String?,
    val data: PicUrlModel?
): UrlModel {
    override val url: String
        get() = data?.pic_url ?: ""
}
