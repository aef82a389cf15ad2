/*
 * Holds the privacy agreement flag, the last seen agreement version and the agreement time in
 * memory, writing each change through DialogKind.put and reading all three back in init.
 * checkAndShowDialog fetches the server agreement through requestAgreement and compares its
 * version with the cached one. A new version is always stored, but the dialog opens only when
 * agreedTime is more than a day old.
 */
package com.evrario.sffood.user.support.privacy

import androidx.fragment.app.FragmentManager
import com.evrario.sffood.user.DialogKind
import com.evrario.sffood.user.lib.model.CustomerProtocolCommitModel
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment

object PrivacyAgreementStore {
    private var agreed = false
    fun isAgreed(): Boolean {
        return agreed
    }

    fun setAgreed(value: Boolean) {
        agreed = value
        DialogKind.put("CUSTOMER_SERVICE_AGREED", CustomerProtocolCommitModel(value))
    }

    private var cachedVersion = ""
    private fun setCachedVersion(version: String) {
        cachedVersion = version
        DialogKind.put("CUSTOMER_SERVICE_VERSION", cachedVersion)
    }

    // Loaded value is kept here so that initialization does not write it back.
    private var time: Long = 0

    var agreedTime: Long
        get() = time
        set(value) {
            time = value
            DialogKind.put("CUSTOMER_SERVICE_TIME", value)
        }

    init {
        cachedVersion = ""

        val agreed = DialogKind.get("CUSTOMER_SERVICE_AGREED", CustomerProtocolCommitModel::class.java)
        val version = DialogKind.get("CUSTOMER_SERVICE_VERSION", String::class.java)
        val time = DialogKind.get("CUSTOMER_SERVICE_TIME", Long::class.java)

        // A missing stored model counts as not agreed.
        this.agreed = agreed?.hasCommitted == true
        cachedVersion = version ?: ""
        this.time = time ?: 0
    }

    fun checkAndShowDialog(fm: FragmentManager) {
        requestAgreement { model ->
            if (model?.version.isNullOrEmpty().not() && model?.version != cachedVersion) {
                // 版本号发生变更，更新并弹框。
                setCachedVersion(model?.version ?: "")
                // The limit is 86,400,000 ms. While agreedTime is still 0, the difference is the
                // whole current epoch time, so the dialog shows.
                if (System.currentTimeMillis() - agreedTime > 24 * 60 * 60 * 1000) {
                    // 同意时间超过24小时，重新弹出隐私协议要求。
                    CustomerProtocolsDialogFragment.show(fm, content = model?.privacyAgreement ?: "")
                }
            }
        }
    }
}
