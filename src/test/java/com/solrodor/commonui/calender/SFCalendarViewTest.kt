/*
 * Hosts an SFCalendarView in a test activity and drives it through its views: the month title, the
 * arrows and the cells found by their SFCalendarCell tags. It checks the opening page against
 * today and paging forward and back. It then checks that a tapped day of the month is reported and
 * selected, and that a next-month filler cell neither reports nor selects.
 */
package com.solrodor.commonui.calender

import android.view.View
import android.widget.TextView
import com.solrodor.commonui.CommonUiRes
import com.solrodor.commonui.CommonUiTestApp
import com.solrodor.commonui.hostInActivity
import com.solrodor.commonui.idle
import com.solrodor.commonui.taggedViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonUiTestApp::class)
class SFCalendarViewTest {

    private fun title(view: View) = view.findViewById<TextView>(CommonUiRes.IdRes.month_title).text.toString()

    /**
     * The tag's year and month are those of the page, so filler cells of the neighbouring months
     * are included and are told apart by witchMonth.
     */
    private fun cells(view: View, year: Int, month: Int) =
        taggedViews<SFCalendarCell>(view).filter { it.second.year == year && it.second.month == month }

    @Test
    fun showsAMonthPagesAndReportsTheTappedEnabledDay() {
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, the title from 1.
        val month = today.get(Calendar.MONTH) + 1
        // add on a clone leaves today untouched and rolls December into January of the next year.
        val next = (today.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        val calendar = hostInActivity { SFCalendarView(it, null) }
        val chosen = mutableListOf<Triple<Int, Int, Int>>()
        calendar.addOnDateChangeListener(object : SFCalendarAdapter.OnDateChangeListener {
            override fun onClear() = Unit
            override fun onDateSelected(year: Int, month: Int, day: Int) {
                chosen += Triple(year, month, day)
            }
        })

        assertEquals("${year}年 ${month}月", title(calendar))
        val monthCells = cells(calendar, year, month)
        // The page holds 42 cells, six weeks of seven.
        assertEquals(42, monthCells.size)
        assertTrue(monthCells.single { it.second.day == today.get(Calendar.DAY_OF_MONTH) && it.second.witchMonth == MonthOffset.CURRENT }.second.isSelected)

        calendar.findViewById<View>(CommonUiRes.IdRes.next_arrow).performClick()
        idle()
        assertEquals("${next.get(Calendar.YEAR)}年 ${next.get(Calendar.MONTH) + 1}月", title(calendar))
        calendar.findViewById<View>(CommonUiRes.IdRes.prev_arrow).performClick()
        idle()
        assertEquals("${year}年 ${month}月", title(calendar))

        // a day of the month: it is reported and becomes the selected day
        val day = if (today.get(Calendar.DAY_OF_MONTH) == 15) 16 else 15
        cells(calendar, year, month).single { it.second.day == day && it.second.witchMonth == MonthOffset.CURRENT }.first.performClick()
        idle()
        assertEquals(listOf(Triple(year, month, day)), chosen)
        val after = cells(calendar, year, month).filter { it.second.witchMonth == MonthOffset.CURRENT }
        assertEquals(listOf(day), after.filter { it.second.isSelected }.map { it.second.day })

        // a day of the next month shown on this page is disabled and can't be picked
        val filler = cells(calendar, year, month).first { it.second.witchMonth == MonthOffset.NEXT }
        assertFalse(filler.second.isEnable)
        // performClick returns false when no click listener ran.
        assertFalse(filler.first.performClick())
        idle()
        assertEquals(1, chosen.size)
    }
}
