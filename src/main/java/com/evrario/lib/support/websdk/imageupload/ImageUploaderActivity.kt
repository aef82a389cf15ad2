/*
 * Full-screen screen for picking and uploading images. It reads an ImageUploadArgsModel from its
 * Intent and uses it to configure the commit button and an ImageUploadHelper picker container. On
 * commit, it returns the collected URIs to the caller as a string list. startForResult is the
 * entry point, so results reach the launching fragment with its request code. Choosing, deleting
 * or an upload result each enable the commit button.
 */
package com.evrario.lib.support.websdk.imageupload

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.setStatusBarLightOn
import com.evrario.lib.common.dsl.setTranslucent
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.common.resources.pxToDp
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.nxdesignx.imguploader.ImageUploadHelper
import com.evrario.lib.nxdesignx.imguploader.ImageUploaderListener
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtil
import com.evrario.lib.nxdesignx.imguploader.UploadOption
import com.evrario.lib.support.websdk.R
import com.evrario.lib.support.websdk.imageupload.model.CameraSelectTypeEnum
import com.evrario.lib.support.websdk.imageupload.model.ImageUploadArgsModel

class ImageUploaderActivity : AppCompatActivity() {
    /**
     * Null when the extra is missing or of another type. Every use then falls back to a default,
     * except the upload path.
     */
    private var imageUploadArgsModel: ImageUploadArgsModel? = null

    companion object {
        const val ARGS_IMAGE_PARAMS = "args_image_params"

        fun startForResult(fragment: Fragment, argsModel: ImageUploadArgsModel, requestCode: Int) {
            val intent = Intent(fragment.context, ImageUploaderActivity::class.java)
            intent.putExtra(ARGS_IMAGE_PARAMS, argsModel)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Returned in place of RESULT_OK, so callers must compare against this value.
         */
        const val RLT_CODE_UPLOAD_FINISH = 100001
        const val RLT_KEY_URL_LIST = "rlt_key_url_list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        wrapActivity().setStatusBarLightOn()
        wrapActivity().setTranslucent()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_websdk_activity_image_uploader)
        // Stretch the placeholder view to the status bar height
        findViewById<View>(R.id.libWebSdkStatusBarView).toSfView().setHeight(
            pxToDp(StatusBarUtil.getStatusBarHeight(this))
        )
        // The as? cast leaves the model null rather than throwing.
        imageUploadArgsModel = intent.getSerializableExtra(ARGS_IMAGE_PARAMS) as? ImageUploadArgsModel
        // A custom background from the UI config wins; otherwise the default selector drawable is
        // used.
        findViewById<TextView>(R.id.commitTv).setBackgroundResource(
            imageUploadArgsModel?.imageUploadUIConfigModel?.uploadBtnBgResId
                ?: R.drawable.lib_websdk_selector_upload_image_commit_btn
        )
        // Without an upload path, the elvis return leaves onCreate here. The picker is then never
        // launched, and neither the close nor the commit listener is attached. The max count
        // defaults to 5. The picker opens on the camera only for CameraSelectTypeEnum.Camera; any
        // other or missing value opens the album.
        ImageUploadHelper.launchPicViewContainer(
            this,
            R.id.photoAreaFl,
            ::onPermissionDeny,
            UploadOption(
                picStyle = PicViewStyle.Normal(80, 80),
                uploadUrl = imageUploadArgsModel?.path ?: return,
                uploadName = imageUploadArgsModel?.uploadFileName ?: "",
                responseClass = UploadUrlModel::class.java,
                max = imageUploadArgsModel?.maxCount ?: 5,
                statusBarHeightPx = StatusBarUtil.getStatusBarHeight(this),
                primaryVision = if (imageUploadArgsModel?.cameraSelectType == CameraSelectTypeEnum.Camera) {
                    PrimaryVision.Camera
                } else {
                    PrimaryVision.Album
                }
            ),
            listener = ImageUploaderListener(
                pictureDidChosenListener = {
                    changeCommitStyle()
                },
                pictureDidDeleteListener = {
                    changeCommitStyle()
                },
                pictureUploadResultListener = {
                    changeCommitStyle()
                }
            )
        )
        // Goes through onBackPressed, so no result is set and the caller gets the default canceled
        // result.
        findViewById<ImageView>(R.id.libWebSdkCloseIv).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.commitTv).setOnClickListener {
            ImageUploadHelper.getPicViewList(this, R.id.photoAreaFl)
            // Only each entry's uri is returned. It is copied into an ArrayList because
            // putStringArrayListExtra requires one.
            val rltUrlList = ArrayList(ImageUploadHelper.getPicUriList(this, R.id.photoAreaFl).map { it.uri })
            val intent = Intent()
            intent.putStringArrayListExtra(RLT_KEY_URL_LIST, rltUrlList)
            setResult(RLT_CODE_UPLOAD_FINISH, intent)
            finish()
        }
    }

    /**
     * This only ever enables the commit button and never disables it, even after a delete.
     */
    private fun changeCommitStyle() {
        ImageUploadHelper.getPicViewList(this, R.id.photoAreaFl)
        findViewById<TextView>(R.id.commitTv).isEnabled = true
    }

    /**
     * The denied permission list is ignored; the user only sees an error toast.
     */
    private fun onPermissionDeny(list: List<String>) {
        NXToast.showError("您拒绝了选择照片必要的权限，请授予权限后重试")
    }

}
