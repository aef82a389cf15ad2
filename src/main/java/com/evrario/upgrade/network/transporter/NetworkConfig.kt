package com.evrario.upgrade.network.transporter

/**
 * Where the upgrade requests go: baseUrl is the app's backend (set by the Application from the same
 * setting as the rest of the app), timeouts in ms.
 */
object NetworkConfig {
    var baseUrl: String = ""
    var readTimeout: Int = 15_000
    var connectTimeout: Int = 15_000

    /**
     * The regular and gray upgrade requests both go to baseUrl, which stays empty until it is set.
     */
    fun upgradeBaseUrl(): String = baseUrl

    fun grayUpgradeBaseUrl(): String = baseUrl

    fun upgradePath(): String = "/fox/api/appupgrade"
}
