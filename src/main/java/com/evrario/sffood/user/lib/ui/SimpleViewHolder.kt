/*
 * A generic RecyclerView holder that keeps its item view typed as V.
 */
package com.evrario.sffood.user.lib.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
