/*
 * Lists the two ways a request field can be sent: form or query.
 */
package com.evrario.upgrade.network.annotation

enum class EnumParamType {
    FORM, QUERY
}
