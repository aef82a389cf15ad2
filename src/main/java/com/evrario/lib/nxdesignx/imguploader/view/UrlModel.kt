/*
 * Contract for items that expose a single image URL string.
 */
package com.evrario.lib.nxdesignx.imguploader.view

interface UrlModel {
    val url: String
}
