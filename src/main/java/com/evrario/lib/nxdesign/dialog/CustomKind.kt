package com.evrario.lib.nxdesign.dialog

/**
 * The protected constructor blocks outside creation, and the code stays 0 as nothing here assigns
 * it.
 */
class CustomKind protected constructor(): DialogKind() {
    private var codeValue: Int = 0
    override fun code() = codeValue
}
