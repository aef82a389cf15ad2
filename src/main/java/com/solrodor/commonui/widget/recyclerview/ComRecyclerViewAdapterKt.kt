/*
 * Abstract adapter base that also takes remove and move actions as a RecyclerActionListener.
 */
package com.solrodor.commonui.widget.recyclerview

import androidx.recyclerview.widget.RecyclerView

abstract class ComRecyclerViewAdapterKt<E> : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerActionListener
