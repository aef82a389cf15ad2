/*
 * Mutable holder for an android.hardware.Camera and its id, info and orientation; every field
 * starts null.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.hardware.Camera

class CameraState() {
    var camera: Camera? = null
    var orientation: Int? = null
    var cameraId: Int? = null
    var cameraInfo: Camera.CameraInfo? = null
}
