/*
 * Loading contract: show an indicator, then dismiss it, optionally forcing dismissal.
 */
package com.evrario.lib.base.ui.loading

interface LoadingSupport {
    fun showLoading()
    fun dismissLoading(force: Boolean = false)
}
