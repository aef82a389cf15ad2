/*
 * Hosts an inner web fragment on a page with no dialog or title chrome. createContentView inflates
 * fragment_web once and caches it in rootView, so later calls hand back the same view. On that
 * first pass, onViewCreated uses the childAttached flag to place the lazily built inner fragment
 * into containerLl.
 */
package com.evrario.sffood.user.websdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.support.websdk.extension.webFragmentArgs
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.base.BaseFragment

class SFFoodWebFragment : BaseFragment() {

    private var rootView: View? = null

    private var childAttached = false
    /**
     * Built on first access only, so every attach reuses the same inner fragment instance and the
     * arguments given to webFragmentArgs.
     */
    private val innerFragment by lazy {
        SFFoodInnerWebFragment().webFragmentArgs(
                "com.evrario.plugin.fzfengshi",
                "main",
                "",
                false
        )
    }
    private val toolbarConfig: DialogConfig = DialogConfig.NoDialogConfig

    override fun getNavState(): DialogConfig {
       return toolbarConfig
    }

    /**
     * Returns the cached view if there is one, otherwise inflates without attaching to container;
     * the apply block stores the result for the next call.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = (rootView ?: inflater.inflate(R.layout.fragment_web, container, false)).apply {
        this@SFFoodWebFragment.rootView = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view is reused, so the inner web fragment is attached only once.
        if (childAttached.not()) {
            childAttached = true
            // commitAllowingStateLoss lets the replace run even after state has been saved, at the
            // cost that such a transaction can be lost on restore.
            childFragmentManager.beginTransaction().replace(R.id.containerLl, innerFragment).commitAllowingStateLoss()
        }
    }

}
