/*
 * Runs an image picking and uploading screen whose limits, upload path, field name and starting
 * source come from navigation arguments. On view creation it builds an UploadOption and has
 * ImageUploadHelper put its picture container into photoAreaFl. Every listener callback recomputes
 * whether the commit button is enabled. A commit click reads the same container back and, only
 * when every picture reports SUCCESS, returns their URIs as a navigation result and goes back.
 */
package com.evrario.sffood.user.websdk.imageupload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.navArgs

import com.evrario.lib.base.ui.title.TitleConfig
import com.evrario.lib.navigation.NavigationResult
import com.evrario.lib.nxdesign.toast.ToastHelper
import com.evrario.lib.nxdesignx.imguploader.DisplayUtil
import com.evrario.lib.nxdesignx.imguploader.ImageUploadHelper
import com.evrario.lib.nxdesignx.imguploader.ImageUploaderListener
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.PrimaryVision
import com.evrario.lib.nxdesignx.imguploader.UploadOption
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.websdk.CameraSelectTypeEnum

import kotlinx.android.synthetic.main.fragment_image_upload_process.*

class ImageUploadProcessFragment : BaseFragment() {
    // Read lazily from the fragment's arguments through ImageUploadProcessFragmentArgs.fromBundle,
    // so a missing or null required key throws on first use in onViewCreated.
    private val args by navArgs<ImageUploadProcessFragmentArgs>()

    override fun getTitleConfig(): TitleConfig? {
        return TitleConfig.Simple(title = "图片上传")
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_image_upload_process, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val style: PicViewStyle = PicViewStyle.Normal(80, 80)
        // Upload address is a fixed host joined with args.path; server replies are parsed into
        // UploadUrlModel, whose url supplies each picture's address.
        val config = UploadOption(
                picStyle = style,
                uploadUrl = "https://m.app-host.example" + args.path,
                uploadName = args.uploadFileName,
                responseClass = UploadUrlModel::class.java,
                max = args.maxCount,
                showWhenBind = true,
                statusBarHeightPx = DisplayUtil.measure(requireContext()),
                primaryVision = when (args.cameraType) {
                    // The when is used as a value, so it must cover every CameraSelectTypeEnum
                    // case; a new case will not compile until it is mapped here.
                    CameraSelectTypeEnum.Camera -> PrimaryVision.Camera
                    CameraSelectTypeEnum.Album -> PrimaryVision.Album
                }
        )
        // The container id given here must match the one read in updateCommitButton and the click
        // handler, or they find no pictures.
        ImageUploadHelper.launchPicViewContainer(
            this,
            R.id.photoAreaFl,
            ::onPermissionDeny,
            config,
            listener = ImageUploaderListener({
                // All three callbacks do the same thing, so any change in the picture list
                // refreshes the button state.
                updateCommitButton()
            }, {
                updateCommitButton()
            }, {
                updateCommitButton()
            }),
            clickPicRes = R.id.action_imageUploadProcessFragment_to_nav_image_picker,
            previewRes = R.id.action_imageUploadProcessFragment_to_nav_preview
        )

        commitTv.setOnClickListener {
            val pics = ImageUploadHelper.getPicViewList(this, R.id.photoAreaFl)
            val successCount = pics?.count {
                it.status == PicView.PicStatus.SUCCESS
            }
            // Submit only once every picture has finished uploading
            if (successCount == pics?.size) {
                val picFiles = ImageUploadHelper.getPicUriList(this, R.id.photoAreaFl)
                val urlList = picFiles.map {
                    it.uri
                }
                val result = Bundle().apply {
                    putStringArrayList("RLT_KEY_URL_LIST", ArrayList(urlList))
                }
                // The caller must read result code 1000 and the key RLT_KEY_URL_LIST;
                // onBackPressed then leaves this screen.
                NavigationResult.withResultCode(this, 1000, result)
                requireActivity().onBackPressed()
            } else {
                ToastHelper.show("照片上传完成后再提交")
            }
        }
    }

    private fun updateCommitButton() {
        val pics = ImageUploadHelper.getPicViewList(this, R.id.photoAreaFl)
        val successCount = pics?.count {
            it.status == PicView.PicStatus.SUCCESS
        } ?: 0
        // Enabled once at least one picture succeeds, so with 2 of 3 done the button is enabled
        // but a click still shows the toast; the all-success check in the click handler is what
        // gates submission.
        commitTv.isEnabled = successCount > 0
    }

    private fun onPermissionDeny(denied: List<String>) {
        ToastHelper.show("您拒绝了选择照片必要的权限，请授予权限后重试")
    }

    companion object
}
