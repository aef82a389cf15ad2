/*
 * Runs the two company-switch requests from a fragment: loading the list of companies and
 * switching to one company. Each request shows the fragment's loading indicator until its response
 * arrives. On failure, the server's error message (or a fallback) is shown as a toast.
 */
package com.evrario.sffood.user.websdk.switchcompany.task

import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseDialogFragment
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel

fun fetchCompanyList(fragment: BaseFragment?, callback: (List<CompanyItemModel>) -> Unit) {
    // With no fragment there is no loading UI or recorder, so no request is sent and the callback
    // gets an empty list at once.
    if (fragment == null) {
        callback(ArrayList())
        return
    }

    fragment.showLoading()

    NetworkManager.getRecorder(fragment).execute(
        SwitchListTask.Parameters(),
        SwitchListTask::class.java
    ) { task ->
        fragment.dismissLoading()

        val response = task.response
        // Only errno 0 counts as success; a null response also fails this check and takes the
        // error branch.
        if (response?.errno == 0) {
            val data = response.data?.companyList ?: ArrayList<CompanyItemModel>()
            if (data.isEmpty()) {
                NXToast.showError("企业列表为空")
            }
            callback(data)
        } else {
            val errorMsg = response?.errMsg ?: "网络请求失败"
            NXToast.showError(errorMsg)
            callback(ArrayList())
        }

    }
}

fun switchCompany(
    fragment: BaseDialogFragment,
    companyId: String?,
    authChannel: String?,
    callback: (success: Boolean, result: SwitchCompanyResult?) -> Unit
) {

    // Loading shows while the request runs and is dismissed once the response arrives.
    fragment.showLoading()

    NetworkManager.getRecorder(fragment).execute(
        SwitchCompanyTask.Parameters(companyId, authChannel),
        SwitchCompanyTask::class.java
    ) { task ->
        fragment.dismissLoading()

        val response = task.response
        if (response?.errno == 0) {
            // A success with no data still reports true, with a null result.
            callback(true, response.data)
        } else {
            val errorMsg = response?.errMsg ?: "网络请求失败"
            NXToast.showError(errorMsg)
            callback(false, null)
        }

    }
}
