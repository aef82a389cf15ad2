/*
 * Handles a WebFragment's geolocation and file-upload prompts from its WebView by asking for
 * runtime permissions first. Both overrides call PermissionHelper with a Chinese reason and then
 * answer the WebView's callback. If the request accepts only images or only videos, a dialog
 * offers capture or file picking. Any other request goes straight to the system chooser. When
 * permission is denied or the dialog is cancelled, the callback receives null and
 * fragment.uploadMessageArray is cleared.
 */
package com.evrario.lib.support.websdk

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.support.websdk.client.SFWebChromeClient
import com.evrario.lib.support.websdk.utils.FileUtils
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.PermissionResult
import com.evrario.lib.supportx.permission2.SFPermissionType

class WebFragmentChromeClient(private val fragment: WebFragment) : SFWebChromeClient() {

    /**
     * If the fragment has no activity, nothing is requested and the callback is not invoked. A
     * grant is passed with retain false, so the WebView does not remember it for the origin.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        fragment.activity?.let {
            PermissionHelper.requestPermissions(
                it as AppCompatActivity,
                "我们需要获取您的位置权限以为您展示当前城市的商品信息",
                listOf(
                    SFPermissionType.Location
                ), { permissionResult ->
                callback?.invoke(origin, permissionResult is PermissionResult.Granted, false)
            })
        }
    }

    override fun onShowFileChooser(
        view: WebView,
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams
    ): Boolean {
        fragment.activity?.let { context ->

            val onlyImage = FileUtils.isImageOnlyRequest(params)
            // Image-only and video-only requests need only the Photo permission. Any other accept
            // set, including mixed ones, asks for ReadWrite.
            val onlyVideo = FileUtils.isVideoOnlyRequest(params)
            val permissionGroup =
                if (onlyImage || onlyVideo) listOf(SFPermissionType.Photo) else listOf(
                    SFPermissionType.ReadWrite
                )
            val permissionTips: String = when {
                onlyImage -> "我们需要获取相机权限/存储权限以便您拍摄/选择本地图片来上传"
                onlyVideo -> "我们需要获取相机权限/存储权限以便您录制/选择本地视频来上传"

                else -> "我们需要获取存储权限以便您选择文件来上传"
            }
            PermissionHelper.requestPermissions(context as AppCompatActivity, permissionTips, permissionGroup, { permissionResult ->
                when (permissionResult) {
                    is PermissionResult.Granted -> {
                        if (onlyImage || onlyVideo) {
                            val dialog = AlertDialog.Builder(context)
                                .setTitle(
                                    if (onlyImage) {
                                        "选择图片上传方式"
                                    } else {
                                        "选择视频上传方式"
                                    }
                                )
                            // Item 0 is capture and item 1 is the system chooser. This order must
                            // match the indexes in the when below.
                            val dialogSelectList = arrayOf(if (onlyImage) "相机" else "录像", "文件选择")
                            dialog.setItems(
                                dialogSelectList
                            ) { dialog, which ->
                                dialog.dismiss()
                                when (which) {
                                    // Passing !onlyImage is true only for video-only requests, so
                                    // the camera records video rather than taking a photo.
                                    0 -> fragment.openCamera(callback, !onlyImage)//拍照
                                    1 -> fragment.openSystemFileChooser(callback, params)//从文件选择
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                            }
                                .setCancelable(true)
                                .setOnCancelListener { _ ->
                                    callback?.onReceiveValue(null)
                                    // Cancelling the dialog answers the pending callback with
                                    // null, so the page sees no file chosen, and clears the
                                    // fragment's stored callback.
                                    fragment.uploadMessageArray = null
                                }
                                .show()
                        } else {
                            fragment.openSystemFileChooser(callback, params)
                        }


                    }
                    is PermissionResult.Denied -> {
                        // A denied request resolves the upload with null before the toast tells
                        // the user which permissions to enable in settings.
                        callback?.onReceiveValue(null)
                        fragment.uploadMessageArray = null
                        val notice = when {
                            onlyImage -> "请前往设置打开相机和存储权限以选择图片"
                            onlyVideo -> "请前往设置打开相机和存储权限以选择视频"
                            else -> "请前往设置打开存储权限以选择文件"
                        }
                        NXToast.showNormal(notice)
                    }
                }
            })
        }
        // Returns true in every case, telling the WebView that this client handles the chooser.
        return true
    }
}
