/*
 * Upgrade response body: the base status fields plus optional upgrade info.
 */
package com.evrario.upgrade.network.model

class UpgradeResponseModel : BaseResponseModel() {
    var data: UpgradeInfo? = null
}
