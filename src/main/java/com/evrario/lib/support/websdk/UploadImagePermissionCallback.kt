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
            val s = webTaskModel.params.toString()
            var imageUploadParamsModel: ImageUploadParamsModel? = null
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
                        imageUploadParamsModel?.cookie?.let {
                            it.ifEmpty { null }?.let { finalCookie ->
                                CookieManager.getInstance()
                                    .setCookie(URL(imageUploadParamsModel.path).host, finalCookie)
                            }
                        }
                        ImageUploaderActivity.startForResult(
                            fragment, ImageUploadArgsModel(
                                maxUploadCount = imageUploadParamsModel?.maxCount?.toIntOrNull() ?: 5,
                                uploadUrl = fragment.getImageUploadHost() + (imageUploadParamsModel?.path ?: return@setOnItemClickListener),
                                commitTitle = imageUploadParamsModel.commitBtnText.ifNullOrEmpty { "确认上传" },
                                fieldName = imageUploadParamsModel.uploadFileName.ifNullOrEmpty { "img" },
                                cameraSelectTypeEnum = if (i == 0) CameraSelectTypeEnum.Camera else CameraSelectTypeEnum.Album,
                                uiConfigModel = fragment.uiConfigModel.imageUploadUIConfig
                            ), reqCode = 1000
                        )

                    }.build()
                    .show()
            }
        } else if (permissionResult is PermissionResult.Denied) {
            NXToast.show(
                if (reason.isEmpty()) "请前往设置打开相机、相册存储权限\n才可以使用拍摄图片上传功能"
                else "$reason，请前往设置打开"
            )
        }
    }
}
