package com.evrario.sffood.user.lib.network

object HostConfig {

    /**
     * Empty until setBaseUrl is called (at program start, from a setting).
     */
    @Volatile
    private var url: String = ""

    val baseUrl: String get() = this.url

    fun setBaseUrl(httpUrl: String) {
        this.url = httpUrl
    }

}
