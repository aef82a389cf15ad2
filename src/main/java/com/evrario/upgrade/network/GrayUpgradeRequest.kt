package com.evrario.upgrade.network

import com.evrario.upgrade.network.model.UpgradeRequestModel
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.network.transporter.AbsNetworkTransporter
import com.evrario.upgrade.network.transporter.NetworkConfig

class GrayUpgradeRequest : AbsNetworkTransporter<UpgradeRequestModel, UpgradeResponseModel>() {
    override val baseUrl: String
        get() = NetworkConfig.grayUpgradeBaseUrl()
    override val path: String
        get() = NetworkConfig.upgradePath()
}
