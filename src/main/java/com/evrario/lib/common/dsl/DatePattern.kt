/*
 * Wraps a pattern string handed to SimpleDateFormat; SimplePattern accepts any string.
 */
package com.evrario.lib.common.dsl

sealed class DatePattern(val pattern: String){
    class SimplePattern(pattern: String): DatePattern(pattern)
}
