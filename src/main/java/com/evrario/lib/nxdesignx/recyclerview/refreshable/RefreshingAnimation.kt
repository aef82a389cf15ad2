/*
 * Start and stop hooks that a view implements to show refreshing progress.
 */
package com.evrario.lib.nxdesignx.recyclerview.refreshable

interface RefreshingAnimation {
    fun startRefreshing()
    fun stopRefreshing()
}
