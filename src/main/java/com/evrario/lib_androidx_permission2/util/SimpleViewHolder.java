/*
 * Wraps a single view in a RecyclerView holder and exposes it typed as V, so adapters need no
 * cast.
 */
package com.evrario.lib_androidx_permission2.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SimpleViewHolder<V extends View> extends RecyclerView.ViewHolder {
    private final V view;

    public SimpleViewHolder(V v) {
        super(v);
        Intrinsics.checkNotNullParameter(v, "view");
        this.view = v;
    }

    public final V getView() {
        return this.view;
    }
}
