/*
 * Forwards a fragment's loading show and dismiss requests to its host activity when that activity
 * implements LoadingActivitySupport. Construction throws unless the fragment implements
 * LoadingFragmentSupport. When the fragment is detached, or its host lacks that support, both
 * calls do nothing.
 */
package com.evrario.lib.base.ui.loading

import androidx.fragment.app.Fragment

/**
 * Loading 样式的代理实现类，通过所在的 LoadingActivitySupport 显示 Loading
 */
class FragmentLoadingDelegate(private val support: Fragment) {

    /**
     * @param support 需要实现 LoadingFragmentSupport 接口
     */
    init {
        if (support !is LoadingFragmentSupport) {
            throw Exception("support must implement LoadingSupport!")
        }
    }

    @Synchronized
    fun show() {
        val activity = support.activity
        if (activity is LoadingActivitySupport) {
            activity.showLoading()
        }
    }

    @Synchronized
    fun dismiss(force: Boolean) {
        val activity = support.activity
        when(activity) {
            is LoadingActivitySupport -> {
                activity.dismissLoading(force)
            }
            else -> {
                return
            }
        }
    }
}
