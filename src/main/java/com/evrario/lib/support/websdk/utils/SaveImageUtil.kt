/*
 * Saves an image given as base64 text, optionally with a data-URI header, from a fragment to
 * device storage. save first asks for read/write storage permission. When it is granted, the text
 * is decoded into an ARGB_8888 bitmap and passed to saveBitmap; when it is denied, a toast is
 * shown. Outcomes are reported through the result callback, with SaveImageException subclasses for
 * a denied permission or undecodable data.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.fragment.app.Fragment
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.nxdesignx.imguploader.saveBitmap
import com.evrario.lib.support.websdk.exception.SaveImageException
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.PermissionResult
import com.evrario.lib.supportx.permission2.SFPermissionType

internal object SaveImageUtil {

    fun save(fragment: Fragment, source: String, fileName: String, result: (Result<Unit>) -> Unit) {
        PermissionHelper.requestPermissions(
                fragment.requireActivity(),
                "我们需要获取存储权限以便您保存图片", listOf(SFPermissionType.ReadWrite),
                {
                    when (it) {
                        is PermissionResult.Granted -> compress2BitmapAndSave(
                            fragment.requireContext(),
                            source,
                            fileName,
                            result
                        )
                        is PermissionResult.Denied ->{
                            NXToast.showNormal("请前往设置文件存储权限\n才可以使用保存图片功能")
                            result.invoke(Result.failure(SaveImageException.PermissionException()))
                        }

                    }
                })
    }

    /**
     * Any decode failure ends as a DecodeException, whether the last base64 fallback throws or
     * BitmapFactory returns null for bytes it cannot read.
     */
    internal fun compress2BitmapAndSave(context: Context, source: String, fileName: String, result: (Result<Unit>) -> Unit) {
        val bitmap: Bitmap? = try {
            val data = base64Decode(source)
            BitmapFactory.Options().run{
                inPreferredConfig = Bitmap.Config.ARGB_8888
                BitmapFactory.decodeByteArray(data, 0, data.size, this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (bitmap == null) {
            result.invoke(Result.failure(SaveImageException.DecodeException()))
        } else {
            saveImage(context, bitmap, fileName, result)
        }
    }

    private fun saveImage(context: Context, bitmap: Bitmap, fileName: String, result: (Result<Unit>) -> Unit) {
        // Success is reported once saveBitmap returns without throwing.
        bitmap.saveBitmap(context, fileName, "SF-Img")
        result(Result.success(Unit))
    }

    private fun base64Decode(source: String): ByteArray {
        var base64String = source
        // Keeps the text after the first comma, up to any second comma, so
        // "data:image/png;base64,iVBOR" becomes "iVBOR".
        if (base64String.contains(",")) { // 可能是得到带有前缀的内容
            base64String = base64String.split(",")[1]
        }
        // Tries DEFAULT, then NO_WRAP, then URL_SAFE decoding; an exception from the last attempt
        // propagates to compress2BitmapAndSave.
        return try {
            Base64.decode(base64String, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                Base64.decode(base64String, Base64.NO_WRAP)
            } catch (e: Exception) {
                e.printStackTrace()
                Base64.decode(base64String, Base64.URL_SAFE)
            }
        }
    }

}
