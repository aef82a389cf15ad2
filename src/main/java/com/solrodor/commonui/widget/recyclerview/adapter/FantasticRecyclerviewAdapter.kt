/*
 * Base RecyclerView adapter over ComViewHolderKt holders that declares no members; subclasses
 * implement every adapter method.
 */
package com.solrodor.commonui.widget.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.widget.recyclerview.ComViewHolderKt

abstract class FantasticRecyclerviewAdapter<E> : RecyclerView.Adapter<ComViewHolderKt>() {
}
