/*
 * Gson model holding one hasCommitted flag, false whenever the JSON omits it.
 */
package com.evrario.sffood.user.lib.model

import com.google.gson.annotations.SerializedName

data class CustomerProtocolCommitModel(@SerializedName("hasCommitted")
                                       val hasCommitted: Boolean = false)
