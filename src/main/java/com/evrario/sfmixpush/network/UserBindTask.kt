/*
 * Links a customer uid to a push cuid and appid by POSTing them to /userbind on the configured
 * push host. Success or failure is read from resultStatus.
 */
package com.evrario.sfmixpush.network

import com.evrario.lib.multithreading.annotation.ExecuteAnnotation
import com.evrario.lib.multithreading.annotation.ExecuteMode

@ExecuteAnnotation(mode = ExecuteMode.SingleInstance)
class UserBindTask:
    BaseHttpTask<UserBindTask.Parameters, BaseResponseModel<Any>>() {

    class Parameters(
        val cuid: String, /*极光cuid*/
        val uid: String, /*客户ID*/
        val appid: String, /*极光AppId*/
        )
        : BaseRequestParameters() {

        override val path: String
            get() = "/userbind"
    }
}
