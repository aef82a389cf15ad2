/*
 * When invoked with no arguments, it triggers a back press on the fragment's activity if one is
 * attached.
 */
package com.evrario.lib.support.websdk

internal class OnPageTitleReceivedAction(private val fragment: WebFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
