/*
 * Groups drawable ids for the cancel, confirm and album icons, a PicViewAlign setting and an
 * optional upload placeholder view, each with a default.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.view.View
import java.io.Serializable

data class OptionResource(
    val cancelResource: Int = R.drawable.ic_cancel,
    val confirmResource: Int = R.drawable.ic_confirm,
    val albumThumbnailPicResource: Int = R.drawable.ic_album_thumbnail,
    val albumConfirmResource: Int = R.drawable.ic_album_confirm,
    val picViewAlignType: PicViewAlign = PicViewAlign.START,
    val uploadPlaceHolderView: View? = null
):Serializable
