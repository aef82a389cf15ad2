/*
 * Runs PrivacyCheckTask on the application's network recorder and passes the first list entry to
 * the callback, or null for an empty or missing response.
 */
package com.evrario.sffood.user.support.privacy

import android.content.Context
import com.evrario.lib.app.BaseApplication
import com.evrario.network.NetworkManager

fun requestAgreement(result: (PrivacyModel?) -> Unit) {
    val parameters = PrivacyCheckTask.Parameters()
    NetworkManager.getRecorder(BaseApplication.instance as Context)
        .execute(parameters, PrivacyCheckTask::class.java) { task ->
            result.invoke(task.response?.firstOrNull())
        }
}
