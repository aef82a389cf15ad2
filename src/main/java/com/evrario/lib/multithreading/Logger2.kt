/*
 * Logging sink whose log discards every tag and message, printing nothing.
 */
package com.evrario.lib.multithreading

internal object Logger2
{
    fun log(tag: String, message: String)
    {
        // 暂不输出日志
    }
}
