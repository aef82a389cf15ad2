/*
 * Describes what NavigationBar.configure shows in the bar's middle: nothing, one title, a title
 * with subtitle, or a custom view.
 */
package com.evrario.ui.lib.navigationbar

import android.view.View

sealed class MidType {
    // 隐藏标题
    class HiddenMidType : MidType()

    // 单标题
    class TitleMidType(titleMain: String, val titleColor: Int = R.color.nav_title_default) :
        MidType() {
        val title: String = titleMain
    }

    // 双标题
    class TitleSubtitleMidType protected constructor() : MidType() {
        lateinit var title: String
        lateinit var subTitle: String
        /**
         * Colors here are color resource ids, which the bar's setters resolve through
         * Resources.getColor.
         */
        var titleColor: Int = 0
        var subTitleColor: Int = 0
    }

    // 自定义配置中间部分View
    class CenterViewMidType protected constructor() : MidType() {
        lateinit var view: View
    }
}
