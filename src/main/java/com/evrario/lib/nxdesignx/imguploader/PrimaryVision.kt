/*
 * The same camera-or-album pair as PictureSource, but Serializable.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

enum class PrimaryVision : Serializable {
    Camera,
    Album,
}
