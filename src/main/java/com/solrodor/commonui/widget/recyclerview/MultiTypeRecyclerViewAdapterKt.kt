/*
 * Abstract multi-type adapter base that adds nothing to ComRecyclerViewAdapterKt.
 */
package com.solrodor.commonui.widget.recyclerview

abstract class MultiTypeRecyclerViewAdapterKt<E> : ComRecyclerViewAdapterKt<E>()
