/*
 * Tests the wrapper adapters with two small inner adapters. Rows changes its own list on remove
 * and move, and Sections gives items starting with "#" their own view type. show puts an adapter
 * into a RecyclerView of a test activity and returns both, and the assertions read the text of the
 * attached rows. One test covers headers and footers around the rows, with removals and moves made
 * through the wrapper. The others cover the empty-state wrapper passing view types through and
 * switching between its empty view and the rows.
 */
package com.solrodor.commonui.widget.recyclerview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrodor.commonui.CommonUiTestApp
import com.solrodor.commonui.hostInActivity
import com.solrodor.commonui.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonUiTestApp::class)
class RecyclerAdaptersTest {

    /** A plain list of text rows. */
    private class Rows(val items: MutableList<String>) : ComRecyclerViewAdapterKt<String>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }
        override fun onItemRemoved(position: Int) {
            items.removeAt(position)
        }
        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            // Takes the item out and inserts it at toPosition of the shortened list; move(1, 0) on
            // [a, c] gives [c, a].
            items.add(toPosition, items.removeAt(fromPosition))
        }
    }

    /** Section titles (type 1, shown in capitals) between rows (type 0). */
    private class Sections(val items: List<String>) : MultiTypeRecyclerViewAdapterKt<String>() {
        override fun getItemCount() = items.size
        /**
         * Items starting with "#" get view type 1 and are shown in capitals.
         */
        override fun getItemViewType(position: Int) = if (items[position].startsWith("#")) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { isAllCaps = viewType == 1 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }
        override fun onItemRemoved(position: Int) = Unit
        override fun onItemMoved(fromPosition: Int, toPosition: Int) = Unit
    }

    /** Shows the adapter [make] builds in a RecyclerView of a test activity. */
    private fun <A : RecyclerView.Adapter<*>> show(make: (Activity) -> A): Pair<RecyclerView, A> {
        // hostInActivity calls the lambda before it returns, so adapter is set by the time it is
        // returned.
        lateinit var adapter: A
        val list = hostInActivity { activity ->
            adapter = make(activity)
            RecyclerView(activity).apply {
                layoutManager = LinearLayoutManager(activity)
                // Without an item animator, changes show at the next layout without leaving
                // animating views among the children.
                itemAnimator = null
                this.adapter = adapter
            }
        }
        return list to adapter
    }

    /**
     * All rows fit on screen here, so the attached children are the whole list in order.
     */
    private fun shown(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun texts(list: RecyclerView) = shown(list).map { (it as TextView).text.toString() }

    private fun label(activity: Activity, text: String) = TextView(activity).apply { this.text = text }

    @Test
    fun headerFooterAdapterShowsHeadersItemsAndFooters() {
        val rows = Rows(mutableListOf("a", "b", "c"))
        val (list, adapter) = show { activity ->
            val headers = SparseArrayCompat<View>().apply { put(100, label(activity, "head")) }
            val footers = SparseArrayCompat<View>().apply { put(200, label(activity, "foot")) }
            HeaderFooterRecyclerViewAdapterKt<String>(rows, headers, footers)
        }
        assertEquals(listOf("head", "a", "b", "c", "foot"), texts(list))

        // Positions are the wrapper's: with one header, 2 is "b", and 0, the header, leaves the
        // rows as they are.
        adapter.onItemRemoved(2)
        adapter.onItemRemoved(0)
        idle()
        assertEquals(listOf("head", "a", "c", "foot"), texts(list))
        // Moving wrapper position 2 ("c") to 1 ("a") moves the rows' 1 to 0; the next move names
        // the header and changes nothing.
        adapter.onItemMoved(2, 1)
        idle()
        assertEquals(listOf("head", "c", "a", "foot"), texts(list))
        adapter.onItemMoved(1, 0)
        idle()
        assertEquals(listOf("head", "c", "a", "foot"), texts(list))
    }

    @Test
    fun multiTypeItemsShowThroughTheEmptyStateAdapterWithTheirOwnTypes() {
        val sections = Sections(listOf("#drinks", "tea", "#food", "rice"))
        val (list, _) = show { FullEmptyStateRecyclerViewAdapterKt<String>(sections, label(it, "nothing yet")) }

        assertEquals(listOf("#drinks", "tea", "#food", "rice"), texts(list))
        // The empty-state wrapper hands each item's own view type to Sections, so only the "#"
        // rows are in capitals.
        assertEquals(listOf(true, false, true, false), shown(list).map { (it as TextView).isAllCaps })
    }

    @Test
    fun emptyStateAdapterShowsItsEmptyViewWhileTheListIsEmpty() {
        val rows = Rows(mutableListOf())
        lateinit var empty: View
        val (list, adapter) = show { FullEmptyStateRecyclerViewAdapterKt<String>(rows, label(it, "nothing yet").also { v -> empty = v }) }
        // With no rows, the empty view is the only child.
        assertEquals(listOf(empty), shown(list))

        rows.items += listOf("x", "y")
        // The notification goes through the wrapper, which then shows the rows in place of the
        // empty view.
        adapter.notifyDataSetChanged()
        idle()
        assertEquals(listOf("x", "y"), texts(list))
    }
}
