/*
 * The two places a picture can be picked from: camera or album.
 */
package com.evrario.lib.nxdesignx.imguploader

/**
 * 选择图片来源
 */
enum class PictureSource{
    Camera,
    Album,
}
