package com.evrario.pass.core.model.response

import java.util.HashMap

/**
 * Account data as a String-to-String map; holds entries such as
 * "phone", "uid", "token" and a key containing "STOKEN".
 */
class PassAccountModel : HashMap<String, String>() {
    val phone: String
        get() = get("phone") ?: ""

    val uid: String
        get() = get("uid") ?: ""

    val stoken: String
        get() {
            // The first key containing "STOKEN" in HashMap iteration order wins; with several such
            // keys the pick is unspecified.
            keys.forEach {
                if (it.contains("STOKEN")) {
                    return get(it) ?: ""
                }
            }
            return ""
        }

    /**
     * Scans entries by the same rule as stoken, but may pick a different key when several match.
     */
    val stokenKey: String
        get() {
            forEach {
                if (it.key.contains("STOKEN")) {
                    return it.key
                }
            }
            return ""
        }

    val validateToken: String
        get() = get("token") ?: ""
}
