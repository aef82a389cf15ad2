/*
 * Points the shared upgrade request and response transport at the gray upgrade base URL, using the
 * same path as the regular upgrade request.
 */
package com.evrario.upgrade.network

import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.network.transporter.AbsNetworkTransporter
import com.evrario.upgrade.network.transporter.NetworkConfig

internal class GrayUpgradeRequest : AbsNetworkTransporter<UpgradeRequestModel, UpgradeResponseModel>() {
    override fun getBaseUrl(): String = NetworkConfig.grayUpgradeBaseUrl()
    override fun getPath(): String = NetworkConfig.upgradePath()
}
