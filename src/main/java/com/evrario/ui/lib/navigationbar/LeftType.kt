/*
 * Describes what NavigationBar.configure puts on the bar's left side: one title-content item, a
 * pair of them, or a caller-supplied view.
 */
package com.evrario.ui.lib.navigationbar

import android.view.View

sealed class LeftType {
    // 左侧单个图文按钮
    class SingleTitleLeftType(model: NavTitleModel) : LeftType() {
        val item: NavTitleModel = model
    }

    // 左侧两个图文按钮
    class DualTitleLeftType protected constructor() : LeftType() {
        /**
         * configure reads items[0] and items[1], so this list needs at least two entries.
         */
        lateinit var items: List<NavTitleModel>
    }

    // 自定义配置左边自定义View
    class CustomViewLeftType protected constructor() : LeftType() {
        lateinit var view: View
    }
}
