/*
 * Extends the loading contract with getSupportActivity, which LoadingDialogManager invokes from
 * its dialog callback.
 */
package com.evrario.lib.base.ui.loading

/**
 * Activity形式的LoadingSupport，必须实现getSupportActivity方法，Loading弹窗的回调中会调用它
 * tip： 当你实现 LoadingFragmentSupport类时，你必须将其调用放到一个支持LoadingActivitySupport的Activity中。
 */
interface LoadingActivitySupport : LoadingSupport {
    fun getSupportActivity()
}
