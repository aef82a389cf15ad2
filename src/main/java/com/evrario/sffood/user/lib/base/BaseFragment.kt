package com.evrario.sffood.user.lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.base.ui.BaseUIFragment
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.base.ui.title.TitleConfig

/**
 * The app's screen fragment: the content comes from getContentLayoutId (or createContentView), and
 * the title bar from getNavState, getDialogConfig or getTitleConfig, whichever the screen overrides;
 * a screen that gives none has no title bar.
 */
abstract class BaseFragment : BaseUIFragment() {

    /**
     * A screen that keeps 0 must override createContentView, since inflating id 0 throws.
     */
    open fun getContentLayoutId(): Int = 0

    open fun getTitleConfig(): TitleConfig? = null

    override val statusBarMode: DialogConfig
        get() = getNavState()

    override fun getDialogConfig(): DialogConfig = when (val titleConfig = getTitleConfig()) {
        is TitleConfig.Simple -> DialogConfig.DialogTitleConfig(title = titleConfig.title)
        // No title config means no title bar.
        null -> DialogConfig.NoDialogConfig
    }

    /**
     * attachToRoot is false; the container adds the view itself.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getContentLayoutId(), container, false)
}
