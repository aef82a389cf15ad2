/*
 * Groups all arguments for one image upload into a single Serializable value; every field is
 * non-null and fixed at construction.
 */
package com.evrario.lib.support.websdk.imageupload.model

import com.evrario.lib.support.websdk.ImageUploadUIConfigModel
import java.io.Serializable

data class ImageUploadArgsModel constructor(
        val maxCount: Int,
        val path: String,
        val commitBtnText: String,
        val uploadFileName: String,
        val cameraSelectType: CameraSelectTypeEnum,
        val imageUploadUIConfigModel: ImageUploadUIConfigModel
) : Serializable
