/*
 * Three message kinds, each with a title; init looks for ErrorMessage entries.
 */
package com.evrario.sffood.user.lib.pass

sealed class PassMessage {
    class WarningMessage(private val title: String) : PassMessage()
    class InfoMessage(private val title: String) : PassMessage()
    class ErrorMessage(private val title: String) : PassMessage()
}
