/*
 * Defines a two-way conversion between a value of T and a String.
 */
package com.evrario.lib.support.websdk.utils

interface Converter<T> {
    fun to(value: T?): String

    fun from(value: String?, type: Class<out T>): T?
}
