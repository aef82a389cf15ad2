/*
 * Fetches a captcha descriptor and then its picture. After super.execute(), the task checks that
 * the returned data carries both a token and a url. On success it runs RemoteBitmapTask
 * synchronously on the same thread to download the image and attach it as data.bitmap. Every
 * failure is reported through errno and errmsg on response.jsonData, not by throwing.
 */
package com.evrario.pass.core.captcha

import com.evrario.pass.core.PassSession
import com.evrario.pass.core.http.HttpRequestTask
import com.evrario.pass.core.http.TaskRunner
import com.evrario.pass.core.model.request.GetCaptchaPicUrlRequestModel
import com.evrario.pass.core.model.request.RemotePicBitmapRequestModel
import com.evrario.pass.core.model.response.BaseResponseModel
import com.evrario.pass.core.model.response.CaptchaPicTaskModel

class CaptchaPicTask : HttpRequestTask<GetCaptchaPicUrlRequestModel, BaseResponseModel<CaptchaPicTaskModel>>() {

    override fun execute() {
        super.execute()
        // Only a network-level success is inspected; otherwise response is left exactly as
        // super.execute() set it.
        response.takeIf { it.isNetSuccess }?.run {
            this.jsonData.run {
                this?.data?.token.takeIf { it.isNullOrEmpty().not() }
                        ?: run {
                            // A fresh model replaces the payload so callers see errno -1; the
                            // return exits execute itself, skipping the download.
                            response.jsonData = BaseResponseModel()
                            response.jsonData!!.run {
                                this.errno = -1
                                this.errmsg = "token is empty"
                            }
                            return
                        }

                this?.data?.url.takeIf { it.isNullOrEmpty().not() }
                        ?: run {
                            response.jsonData = BaseResponseModel()
                            response.jsonData!!.run {
                                this.errno = -1
                                this.errmsg = "url is empty"
                            }
                            return
                        }
            }

            response.jsonData!!.run {
                // The !! hold here because both emptiness checks above passed. This call blocks
                // until the picture request finishes.
                val pic = TaskRunner.executeSync(RemoteBitmapTask::class.java, RemotePicBitmapRequestModel(this.data?.url!!, this.data?.token!!))
                if (pic.response.isNetSuccess && pic.response.jsonData?.isResultSuccessful == true) {
                    this.data!!.bitmap = pic.response.jsonData!!.data!!.bitmap
                } else {
                    this.errno = pic.response.jsonData?.errno ?: -1
                    // A missing or empty message from the picture task falls back to the localized
                    // load-failure string.
                    this.errmsg = pic.response.jsonData?.errmsg?.takeIf { it.isNotEmpty() } ?: PassSession.getResourceString(com.evrario.pass.R.string.pass_captcha_pic_load_failed)
                }
            }
        }
    }
}
