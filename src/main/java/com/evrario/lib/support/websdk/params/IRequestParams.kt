/*
 * Supplies a request's host, path, URL parameters and form parameters; each default is empty, so
 * implementers override only what they need.
 */
package com.evrario.lib.support.websdk.params

interface IRequestParams {

    fun getHost(): String {
        return ""
    }

    fun getPath(): String {
        return ""
    }

    fun getUrlParams(): Map<String, String> {
        return emptyMap()
    }

    fun getFormParams(): Map<String, String> {
        return emptyMap()
    }

}
