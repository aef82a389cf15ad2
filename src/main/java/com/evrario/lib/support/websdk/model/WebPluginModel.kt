/*
 * Describes one web plugin's address, checksum, version, content and update state, and turns its
 * numeric notice type into a warning level.
 */
package com.evrario.lib.support.websdk.model

import com.evrario.lib.support.websdk.plugin.WebPluginUpdateState

/**
 * Only plugin_url has no default, so every construction must pass it; warn is recomputed on each
 * read, giving STRONG for 1, WEAK for 2 and SILENCE for any other value, such as 0 or 5.
 */
data class WebPluginModel(
    var plugin_id: String = "",
    var plugin_url: String?,

    var plugin_md5: String? = null,
    var plugin_version: String? = null,
    var plugin_content: String? = null,
    //0(do not send notification),1(strongermind),2(weakmind) （not found as silence）
    var notice_type: Int? = null,

    var updateState: WebPluginUpdateState? = null
) {
    //Warn action type
    val warn: WarnType
        get() =
            when {
                //strongermind
                notice_type == 1 -> WarnType.STRONG
                //weakmind
                notice_type == 2 -> WarnType.WEAK
                //silence
                else -> WarnType.SILENCE
            }
}
