package com.evrario.lib.base.ui.loading

/**
 * Fragment 形式的 LoadingSupport
 * 当前你实现了 LoadingFragmentSupport时，你必须将它的调用放到一个支持LoadingActivitySupport的Activity中。否则无法显示Loading
 */
interface LoadingFragmentSupport : LoadingSupport
