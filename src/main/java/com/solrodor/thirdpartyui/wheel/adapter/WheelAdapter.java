package com.solrodor.thirdpartyui.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views shown by a wheel. Callers may reuse the view they pass in, and a null
 * return is allowed.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @param emptyView the reused view or null
     * @param parent the parent view that is used for inflating new views
     * @return the wheel item view or null
     */
    View getView(int index, View emptyView, ViewGroup parent);

    /**
     * Supplies the view for a slot that has no item. It follows the same reuse pattern as getView.
     */
    View getEmptyView(View convertView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
