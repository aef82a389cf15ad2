/*
 * Serializable choice between START and END alignment, used by OptionResource.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

enum class PicViewAlign : Serializable{
    START,
    END
}
