/*
 * Wraps any View in a RecyclerView holder and keeps its concrete type on the view property.
 */
package com.evrario.lib.supportx.permission2.internal

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder<V:View>(val view:V) : RecyclerView.ViewHolder(view)
