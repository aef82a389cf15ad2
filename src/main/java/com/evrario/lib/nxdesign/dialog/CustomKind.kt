package com.evrario.lib.nxdesign.dialog

/**
 * Free-text kind: the code is the maximum input length.
 */
class CustomKind(private val codeValue: Int): DialogKind() {
    override fun code() = codeValue
}
