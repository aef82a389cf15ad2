/*
 * Continues an image-upload request once permission is resolved. On Granted it parses the task
 * params into upload settings and shows a camera/album action sheet. When an item is picked, it
 * sets any supplied cookie for the upload host and starts ImageUploaderActivity for a result with
 * request code 1000. On Denied it shows a toast with the caller's reason or a default message.
 */
package com.evrario.lib.support.websdk

import android.webkit.CookieManager
import com.evrario.lib.actionsheet.ActionSheet
import com.evrario.lib.actionsheet.ActionSheetItemModel
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.support.websdk.imageupload.ImageUploaderActivity
import com.evrario.lib.support.websdk.imageupload.model.CameraSelectTypeEnum
import com.evrario.lib.support.websdk.imageupload.model.ImageUploadArgsModel
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.support.websdk.model.protocol.ImageUploadParamsModel
import com.evrario.lib.support.websdk.network.convert.gsonadapter.SFGson
import com.evrario.lib.supportx.permission2.PermissionResult
import java.net.URL

internal class UploadImagePermissionCallback(
    private val webTaskModel: WebTaskModel,
    private val fragment: WebFragment,
    private val reason: String,
) : (PermissionResult) -> Unit {

    override fun invoke(permissionResult: PermissionResult) {
        if (permissionResult is PermissionResult.Granted) {
            // The params are turned into a string so SFGson can map them onto
            // ImageUploadParamsModel.
            val s = webTaskModel.params.toString()
            var imageUploadParamsModel: ImageUploadParamsModel? = null
            // A parse failure is swallowed and leaves the model null. The sheet still appears, but
            // picking an item starts nothing, because the path below is required.
            try {
                imageUploadParamsModel = SFGson.newGson().fromJson(
                    s,
                    ImageUploadParamsModel::class.java
                )
            } catch (e: Exception) {
            }

            fragment.activity?.let { act ->
                ActionSheet.Builder(act)
                    .setTitles(listOf(ActionSheetItemModel("相机"), ActionSheetItemModel("相册")))
                    .setOnItemClickListener { nxActionSheet, i, model ->
                        nxActionSheet.dismiss()
                        // An empty cookie becomes null and is skipped. A non-empty cookie is set
                        // on the host part of imageUploadHost + path, so for a host URL plus
                        // "/upload" only the host name is used.
                        imageUploadParamsModel?.getCookie()?.let {
                            it.ifEmpty { null }?.let { finalCookie ->
                                CookieManager.getInstance()
                                    .setCookie(URL(fragment.imageUploadHost + imageUploadParamsModel?.path).host, finalCookie)
                            }
                        }
                        ImageUploaderActivity.startForResult(
                            fragment, ImageUploadArgsModel(
                                maxCount = imageUploadParamsModel?.maxCount?.toIntOrNull() ?: 5,
                                path = fragment.imageUploadHost + (imageUploadParamsModel?.path ?: return@setOnItemClickListener),
                                commitBtnText = imageUploadParamsModel.commitBtnText.ifNullOrEmpty { "确认上传" },
                                uploadFileName = imageUploadParamsModel.uploadFileName.ifNullOrEmpty { "img" },
                                cameraSelectType = if (i == 0) CameraSelectTypeEnum.Camera else CameraSelectTypeEnum.Album,
                                imageUploadUIConfigModel = fragment.getUiConfigModel().imageUploadUIConfig
                            ), requestCode = 1000
                        )

                    }.build()
                    .show()
            }
        } else if (permissionResult is PermissionResult.Denied) {
            // An empty reason uses the default camera/album storage message. Otherwise the reason
            // comes before a prompt to open settings.
            NXToast.show(
                if (reason.isEmpty()) "请前往设置打开相机、相册存储权限\n才可以使用拍摄图片上传功能"
                else "$reason，请前往设置打开"
            )
        }
    }
}
