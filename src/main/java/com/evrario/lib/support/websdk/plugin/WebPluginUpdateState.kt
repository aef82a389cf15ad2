package com.evrario.lib.support.websdk.plugin

/**
 * State of a web plugin's package: listed but not fetched (READY), zip fetched (DOWNLOADED),
 * unpacked (INSTALLED), dropped from the server list (INVALID), or the fetch failed (FAILED).
 */
enum class WebPluginUpdateState {
    /**
     * Ordinals follow this order, so reordering changes any stored ordinal value.
     */
    READY, DOWNLOADED, INSTALLED, INVALID, FAILED
}
