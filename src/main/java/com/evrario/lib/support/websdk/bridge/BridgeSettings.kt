/*
 * Holds the bridge scheme and JS file name, both empty by default. Each setter returns this, so
 * calls can be chained.
 */
package com.evrario.lib.support.websdk.bridge

class BridgeSettings {
    var bridgeScheme: String = ""
        private set

    fun scheme(scheme: String): BridgeSettings {
        bridgeScheme = scheme
        return this
    }

    var bridgeJSFileName: String = ""
        private set
    fun jsFileName(jsFileName: String) : BridgeSettings {
        bridgeJSFileName = jsFileName
        return this
    }
}
