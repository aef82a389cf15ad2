/*
 * Holds the optional upgrade offer inside an upgrade response body.
 */
package com.evrario.upgrade.network.model

data class UpgradeInfo(var update_info: Upgrade? = null )
