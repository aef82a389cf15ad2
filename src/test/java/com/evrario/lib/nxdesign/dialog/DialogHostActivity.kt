package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.FragmentActivity
import com.evrario.lib.base.ui.loading.LoadingActivitySupport

/**
 * Bare host for the dialog tests; LoadingDialogManager wants a LoadingActivitySupport.
 */
class DialogHostActivity : FragmentActivity(), LoadingActivitySupport {
    /**
     * The loading hooks do nothing; these tests only need a host that implements the interface.
     */
    override fun showLoading() = Unit
    override fun dismissLoading(force: Boolean) = Unit
    override fun getSupportActivity() = Unit
}
