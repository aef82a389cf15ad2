/*
 * Gives dialog fragments LoadingFragmentSupport by forwarding show and dismiss to a
 * FragmentLoadingDelegate built on first use, so a dialog that never shows loading never creates
 * one.
 */
package com.evrario.sffood.user.lib.base

import androidx.fragment.app.DialogFragment
import com.evrario.lib.base.ui.loading.FragmentLoadingDelegate
import com.evrario.lib.base.ui.loading.LoadingFragmentSupport

/**
 * The app's dialog fragment; its loading is the host activity's.
 */
abstract class BaseDialogFragment : DialogFragment(), LoadingFragmentSupport {

    private val loadingDelegate by lazy { FragmentLoadingDelegate(this) }

    override fun showLoading() {
        loadingDelegate.show()
    }

    override fun dismissLoading(force: Boolean) {
        loadingDelegate.dismiss(force)
    }
}
