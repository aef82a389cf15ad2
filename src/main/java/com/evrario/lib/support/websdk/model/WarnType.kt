package com.evrario.lib.support.websdk.model

/**
 * value holds the numeric code for each level, 1 to 3.
 */
enum class WarnType(val value: Int) {

    //强提醒
    STRONG(1),
    //弱提醒
    WEAK(2),
    //静默，不提醒
    SILENCE(3),
}
