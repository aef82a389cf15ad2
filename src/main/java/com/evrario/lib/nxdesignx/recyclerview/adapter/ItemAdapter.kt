/*
 * Lets callers ask an adapter for span sizes and force a reload.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

internal interface ItemAdapter {
    fun mapPosition(position: Int, defaultSpanSize: Int): Int
    fun reset()
}
