/*
 * Plus-separated route lists saying where the nav bar or back button is hidden.
 */
package com.evrario.lib.support.websdk.nav

import com.evrario.lib.support.websdk.network.IModel
import java.io.Serializable

data class NavDataModel(
    val hideRoutes: String?,
    val hideBackRoute: String?
) : IModel, Serializable {

    /**
     * "a+b" gives [a, b].
     */
    val hideBarRoutesList: List<String>?
        get() = hideRoutes?.split("+")

    val hideBackRoutesList: List<String>?
        get() = hideBackRoute?.split("+")
}
