package com.evrario.upgrade.network

import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.network.transporter.AbsNetworkTransporter
import com.evrario.upgrade.network.transporter.NetworkConfig

class UpgradeRequest : AbsNetworkTransporter<UpgradeRequestModel, UpgradeResponseModel>() {
    override val baseUrl: String
        get() = NetworkConfig.upgradeBaseUrl()
    override val path: String
        get() = NetworkConfig.upgradePath()
}
