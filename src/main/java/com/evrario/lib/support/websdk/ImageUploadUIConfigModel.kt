/*
 * The model is Serializable, so it can be put into an Intent or Bundle extra.
 */
package com.evrario.lib.support.websdk

import java.io.Serializable

data class ImageUploadUIConfigModel(
    val uploadBtnBgResId: Int
) : Serializable
