/*
 * View holder around a root view that carries a string tag.
 */
package com.solrodor.commonui.widget.recyclerview

import android.view.View
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView

class ComViewHolderKt(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    private val views: SparseArrayCompat<View> = SparseArrayCompat()
    /**
     * The empty-state adapter reads this tag to recognise its placeholder row.
     */
    private var tag: String = ""

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun getTag(): String {
        return tag
    }

    companion object
}
