/*
 * Lists the two image sources, camera or album, as serializable values.
 */
package com.evrario.lib.support.websdk.imageupload.model

import java.io.Serializable

enum class CameraSelectTypeEnum : Serializable {
    Camera, Album
}
