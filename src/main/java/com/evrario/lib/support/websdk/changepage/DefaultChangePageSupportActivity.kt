/*
 * Hosts one web fragment page described by the launching Intent. It reads a serialized
 * ChangePluginPageModel and a fragment class from the extras, creates that class reflectively,
 * fills its arguments from the model and swaps it into the container before onCreate returns. A
 * missing or mistyped extra makes onCreate throw.
 */
package com.evrario.lib.support.websdk.changepage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evrario.lib.common.dsl.setStatusBarLightOn
import com.evrario.lib.common.dsl.setTranslucent
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.support.websdk.R
import com.evrario.lib.support.websdk.WebFragment
import com.evrario.lib.support.websdk.extension.webFragmentArgs
import com.evrario.lib.support.websdk.model.protocol.ChangePluginPageModel

class DefaultChangePageSupportActivity : AppCompatActivity() {
    companion object {
        const val ARG_PAGE_MODEL = "ARG_PAGE_MODEL"
        const val ARG_FRAGMENT_CLASS = "ARG_FRAGMENT_CLASS"
    }

    lateinit var changePluginPageModel: ChangePluginPageModel

    /**
     * The cast to Class<WebFragment> can't check its type argument, so only the Class part is
     * verified here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_websdk_activity_change_page)
        wrapActivity().setTranslucent()
        wrapActivity().setStatusBarLightOn()
        changePluginPageModel = intent.getSerializableExtra(ARG_PAGE_MODEL) as ChangePluginPageModel
        val changePageFrag = intent.getSerializableExtra(ARG_FRAGMENT_CLASS) as Class<WebFragment>
        // newInstance needs a public no-argument constructor. Null model fields become empty
        // strings, and the back button is always forced on. commitNowAllowingStateLoss runs the
        // replace at once and tolerates state that was already saved.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.libWebContainerFl,
                changePageFrag.newInstance().webFragmentArgs(
                    changePluginPageModel.pluginId ?: "",
                    changePluginPageModel.pageName ?: "",
                    changePluginPageModel.url ?: "",
                    true
                )
            ).commitNowAllowingStateLoss()
    }
}
