/*
 * Hosts an SFCalendarRangeView and records every confirmed selection into picked through its range
 * listener. Taps go to cells found by their SFCalendarRangeCell tags for a given month and day.
 * Each tap or button click idles the main looper so the view updates before a cell's inRangeType
 * is read. The tests cover the opening page with single-day and two-day confirmations, the refusal
 * of a range longer than setMaxRange with a toast, and a range that crosses from a 31st into the
 * next month.
 */
package com.solrodor.commonui.calender.rangeselect

import android.view.View
import android.widget.TextView
import com.solrodor.commonui.CommonUiRes
import com.solrodor.commonui.CommonUiTestApp
import com.solrodor.commonui.calender.MonthOffset
import com.solrodor.commonui.calender.rangeselect.SFCalendarRangeCell.InRangeType
import com.solrodor.commonui.hostInActivity
import com.solrodor.commonui.idle
import com.solrodor.commonui.taggedViews
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonUiTestApp::class)
class SFCalendarRangeViewTest {

    /**
     * One confirmation: single marks a one-day pick, and start and end hold year, 1-based month
     * and day.
     */
    private class Picked(val single: Boolean, val start: List<Int>, val end: List<Int>)

    private val picked = mutableListOf<Picked>()

    private fun host() = hostInActivity { SFCalendarRangeView(it, null) }.also { view ->
        view.setOnCalendarRangeSelectListener { single, sY, sM, sD, eY, eM, eD ->
            picked += Picked(single, listOf(sY, sM, sD), listOf(eY, eM, eD))
        }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Only cells of the month itself count, not filler copies of neighbouring days; single fails
     * unless exactly one cell matches.
     */
    private fun cell(view: View, month: Calendar, day: Int) =
        taggedViews<SFCalendarRangeCell>(view).single {
            it.second.year == month.get(Calendar.YEAR) && it.second.month == month.get(Calendar.MONTH) + 1 &&
                it.second.day == day && it.second.witchMonth == MonthOffset.CURRENT
        }

    private fun tap(view: View, month: Calendar, day: Int) {
        cell(view, month, day).first.performClick()
        idle()
    }

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    private fun type(view: View, month: Calendar, day: Int) = cell(view, month, day).second.inRangeType

    /**
     * Moves to the first of the month n months away, on a copy; for example March 31 with n = -1
     * becomes March 1, then February 1.
     */
    private fun monthAfter(month: Calendar, n: Int) = (month.clone() as Calendar).apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, n)
    }

    /** A day next to today in today's month (a range of two days). */
    private fun neighbour(today: Calendar) = today.get(Calendar.DAY_OF_MONTH).let { if (it > 1) it - 1 else it + 1 }

    @Test
    fun showsTheMonthWithItsNeighboursPicksADayThenARangeAndConfirms() {
        val today = Calendar.getInstance()
        val view = host()
        val prev = monthAfter(today, -1)
        val next = monthAfter(today, 1)
        assertEquals("${today.get(Calendar.YEAR)}年 ${today.get(Calendar.MONTH) + 1}月", text(view, CommonUiRes.IdRes.titleText))
        assertEquals("${prev.get(Calendar.MONTH) + 1}月", text(view, CommonUiRes.IdRes.prevMonthText))
        assertEquals("${next.get(Calendar.MONTH) + 1}月", text(view, CommonUiRes.IdRes.nextMonthText))
        val day = today.get(Calendar.DAY_OF_MONTH)
        assertEquals(InRangeType.SINGLE, type(view, today, day))

        // Confirming before any tap reports today as a single day.
        click(view, CommonUiRes.IdRes.confirmButton)
        assertEquals(true, picked.single().single)
        assertEquals(listOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, day), picked.single().start)

        val other = neighbour(today)
        tap(view, today, other)
        // The earlier day becomes the head and the later one the tail, whichever order they were
        // tapped in.
        assertEquals(InRangeType.HEAD, type(view, today, minOf(day, other)))
        assertEquals(InRangeType.TAIL, type(view, today, maxOf(day, other)))
        click(view, CommonUiRes.IdRes.confirmButton)
        assertEquals(false, picked[1].single)
        assertEquals(minOf(day, other), picked[1].start[2])
        assertEquals(maxOf(day, other), picked[1].end[2])
    }

    @Test
    fun aRangeLongerThanTheMaximumIsRefusedWithAToast() {
        val today = Calendar.getInstance()
        val view = host()
        view.setMaxRange(2)
        val day = today.get(Calendar.DAY_OF_MONTH)
        // far is five days from today inside the month: day 20 gives 15 and day 10 gives 15, a
        // span of six days against a maximum of two.
        val far = if (day > 15) day - 5 else day + 5
        tap(view, today, far)

        assertEquals("最多支持选择2天范围的长度哦~", ShadowToast.getTextOfLatestToast())
        // The toast uses a custom view whose toast_text carries the same message.
        val toastText = ShadowToast.getLatestToast().view!!.findViewById<TextView>(CommonUiRes.IdRes.toast_text)
        assertEquals("最多支持选择2天范围的长度哦~", toastText.text.toString())
        // The refused tap leaves today's single selection as it was.
        assertEquals(InRangeType.SINGLE, type(view, today, day))
        assertEquals(InRangeType.NOT, type(view, today, far))
    }

    @Test
    fun aRangeFromTheLastDayOfAMonthIntoTheNextMarksTheDaysBetween() {
        val today = Calendar.getInstance()
        val view = host()
        // a range shown, so that the next tap starts a new one
        tap(view, today, neighbour(today))

        // the first month from now with 31 days: its 31st and the next month's 1st were one key
        val start = if (today.getActualMaximum(Calendar.DAY_OF_MONTH) == 31) monthAfter(today, 0) else monthAfter(today, 1)
        val end = monthAfter(start, 1)
        // Moves the page on only when start is the next month.
        if (start.get(Calendar.MONTH) != today.get(Calendar.MONTH)) click(view, CommonUiRes.IdRes.nextMonthButton)
        tap(view, start, 31)
        // With a range already shown, this tap starts a new selection at the 31st.
        assertEquals(InRangeType.SINGLE, type(view, start, 31))
        click(view, CommonUiRes.IdRes.nextMonthButton)
        assertEquals("${end.get(Calendar.YEAR)}年 ${end.get(Calendar.MONTH) + 1}月", text(view, CommonUiRes.IdRes.titleText))
        tap(view, end, 2)

        // The start month's cells are still found after paging. The range marks the 31st as head,
        // the 1st as inside and the 2nd as tail, with the 30th and 3rd outside.
        assertEquals(InRangeType.HEAD, type(view, start, 31))
        assertEquals(InRangeType.NOT, type(view, start, 30))
        assertEquals(InRangeType.IN, type(view, end, 1))
        assertEquals(InRangeType.TAIL, type(view, end, 2))
        assertEquals(InRangeType.NOT, type(view, end, 3))
        click(view, CommonUiRes.IdRes.confirmButton)
        val range = picked.single()
        assertEquals(false, range.single)
        assertEquals(listOf(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, 31), range.start)
        assertEquals(listOf(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, 2), range.end)
    }
}
