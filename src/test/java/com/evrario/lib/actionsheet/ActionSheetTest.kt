/*
 * Shows an ActionSheet with a title and two rows over a Robolectric activity, clicks the second
 * row, and checks what the click listener received. It also checks that the popup went away and
 * that the window alpha moved from 0.6 back to 1. The popup's RecyclerView is never attached to a
 * real screen, so the test measures and lays it out by hand before its rows exist as children.
 */
package com.evrario.lib.actionsheet

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.app.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ActionSheetTestApp : BaseApplication()

@RunWith(RobolectricTestRunner::class)
@Config(application = ActionSheetTestApp::class)
class ActionSheetTest {

    /**
     * The AppCompat theme is set before super.onCreate because AppCompatActivity needs an
     * AppCompat theme from the start.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun clickOnRowReturnsTheChosenItemAndDimsTheActivity() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Set by the listener to the clicked index and item; stays null if the click never reaches
        // it.
        var chosen: Pair<Int, ActionSheetItemModel>? = null
        val sheet = ActionSheet.Builder(activity)
            .setTopTitle("上传图片")
            .setTitles(listOf(ActionSheetItemModel("相机"), ActionSheetItemModel("相册")))
            .setOnItemClickListener { actionSheet, index, item ->
                chosen = index to item
                // The listener dismisses the sheet itself; the later isShowing and alpha
                // assertions depend on this call.
                actionSheet.dismiss()
            }
            .build()
        sheet.show()
        // Showing the sheet dims the host window to alpha 0.6.
        assertEquals(0.6f, activity.window.attributes.alpha)

        // Robolectric records the most recently shown PopupWindow on the application's shadow,
        // which is how the sheet's content view is reached.
        val popup = shadowOf(activity.application).latestPopupWindow
        val content = popup.contentView
        val title = content.findViewById<View>(R.id.actionSheetContentTitleTv)
        assertEquals(View.VISIBLE, title.visibility)
        val list = content.findViewById<RecyclerView>(R.id.actionSheetContentRv)
        // Width is exactly 1080 and height at most 1920, so the list takes its content height;
        // without this measure and layout, childCount would be 0 instead of 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        assertEquals(2, list.childCount)

        list.getChildAt(1).performClick()
        // Runs work posted to the main looper so the click handling and the dismiss finish before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, chosen?.first)
        assertEquals("相册", chosen?.second?.title)
        assertFalse(popup.isShowing)
        assertEquals(1f, activity.window.attributes.alpha)
    }
}
