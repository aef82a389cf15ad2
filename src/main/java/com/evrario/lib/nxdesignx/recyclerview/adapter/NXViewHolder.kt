/*
 * Wraps an item view in a RecyclerView holder. The private constructor means holders come only
 * from the companion, which either inflates a layout without attaching it to the parent or wraps
 * an existing view.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

internal class NXViewHolder private constructor(view: View) : RecyclerView.ViewHolder(view) {


    companion object {
        fun inflate2(context: Context, @LayoutRes id: Int, parent: ViewGroup?): NXViewHolder {
            return fromView(LayoutInflater.from(context).inflate(id, parent, false))
        }

        fun fromView(itemView: View): NXViewHolder {
            return NXViewHolder(itemView)
        }
    }
}
