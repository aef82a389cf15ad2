/*
 * Wraps the image-upload UI settings in one Serializable configuration value.
 */
package com.evrario.lib.support.websdk

import java.io.Serializable

data class UIConfigModel(
    val imageUploadUIConfig: ImageUploadUIConfigModel
): Serializable
