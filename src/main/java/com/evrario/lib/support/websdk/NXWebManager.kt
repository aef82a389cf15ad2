package com.evrario.lib.support.websdk

/**
 * Name of the bridge script file the web SDK uses.
 */
const val SF_APP_JS_PATH = "sfappmin2.0.js"
