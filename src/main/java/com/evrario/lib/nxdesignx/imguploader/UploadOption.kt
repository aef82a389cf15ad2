/*
 * Immutable settings for the image uploader, each with a default. They cover appearance, the
 * upload request and its form field, the UrlModel subclass used to read the response, a limit of
 * 5, feature switches, status bar spacing, an optional saving path, and optional delegates for an
 * extra-info click and OSS upload. Being a data class, it keeps generated equals, hashCode and
 * copy, and overrides only toString.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.graphics.Color
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

data class UploadOption(
    val themeColor: Int = Color.GREEN,
    val picStyle: PicViewStyle = PicViewStyle.Normal(),
    val uploadUrl: String = "",
    val uploadName: String = "file",
    val responseClass: Class<out UrlModel> = DefaultUrlModel::class.java,
    val max: Int = 5,
    val requestParams: HashMap<String, String>? = null,
    val showWhenBind: Boolean = false,
    val visionSwitchEnable: Boolean = true,
    val cameraSwitchEnable: Boolean = true,
    val statusBarHeightPx: Int = 0,
    val primaryVision: PrimaryVision = PrimaryVision.Camera,
    val customizeSavingPath: String? = null,
    val delegateAdditionalInfoClick: (() -> Unit)? = null,
    val delegateOSSUpload: OssUploadCallback? = null,
    val optionResource: OptionResource = OptionResource(),
) {
    /**
     * Labels the output "Option" and prints every property, including the delegate lambdas and the
     * request parameter map.
     */
    override fun toString(): String {
        return "Option(themeColor=$themeColor, picStyle=$picStyle, uploadUrl=$uploadUrl, uploadName=$uploadName" +
                ", responseClass=$responseClass, max=$max, requestParams=$requestParams, showWhenBind=$showWhenBind" +
                ", visionSwitchEnable=$visionSwitchEnable, cameraSwitchEnable=$cameraSwitchEnable" +
                ", statusBarHeightPx=$statusBarHeightPx, primaryVision=$primaryVision" +
                ", customizeSavingPath=$customizeSavingPath, delegateAdditionalInfoClick=$delegateAdditionalInfoClick" +
                ", delegateOSSUpload=$delegateOSSUpload, optionResource=$optionResource)"
    }
}
