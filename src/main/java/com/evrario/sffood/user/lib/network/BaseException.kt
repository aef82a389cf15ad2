/*
 * Abstract exception base carrying a numeric errno beside the message text.
 */
package com.evrario.sffood.user.lib.network

abstract class BaseException(val errno: Int, message: String) : Exception(message)
