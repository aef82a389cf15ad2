/*
 * Gson maps the server's agreement entry here; either field may be null.
 */
package com.evrario.sffood.user.support.privacy

import com.google.gson.annotations.SerializedName

data class PrivacyModel(
    @SerializedName("version") val version: String? = null,
    @SerializedName("privacyAgreement") val privacyAgreement: String? = null
)
