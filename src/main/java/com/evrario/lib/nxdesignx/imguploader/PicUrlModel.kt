/*
 * Holds a single picture url, which may be null.
 */
package com.evrario.lib.nxdesignx.imguploader

data class PicUrlModel(val pic_url: String?)
