/*
 * Two image source choices, Camera and Album, with no extra data.
 */
package com.evrario.sffood.user.websdk

enum class CameraSelectTypeEnum {
    Camera,
    Album
}
