package com.evrario.sffood.user.lib.network

object HostConfig {

    /**
     * Empty until setBaseUrl is called.
     */
    private var baseUrl: String = ""

    fun getBaseUrl() = this.baseUrl

    fun setBaseUrl(httpUrl: String) {
        this.baseUrl = httpUrl
    }

}
