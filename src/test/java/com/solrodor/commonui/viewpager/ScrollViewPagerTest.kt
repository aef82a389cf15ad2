/*
 * Checks that ScrollViewPager, placed in a bare FragmentActivity and given a FragmentPagerAdapter
 * with one FragmentPageItem, adds that page's fragment once the main looper has run its pending
 * work.
 */
package com.solrodor.commonui.viewpager

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solrodor.commonui.CommonUiTestApp
import com.solrodor.commonui.idle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = CommonUiTestApp::class)
class ScrollViewPagerTest {

    @Test
    fun aScrollViewPagerShowsTheFirstPageOfAFragmentPagerAdapter() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Fragments placed into a container through a fragment manager need the container to have
        // an id.
        val pager = ScrollViewPager(activity, null).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val page = Fragment()
        // getItem returns the one fixed Fragment, so the test can check that very instance.
        pager.adapter = object : FragmentPagerAdapter(activity.supportFragmentManager) {
            init { pageItems = listOf(FragmentPageItem()) }
            override fun getItem(position: Int) = page
        }
        // Runs pending main-looper work, including the fragment transaction that adds the page.
        idle()
        assertTrue(page.isAdded)
    }
}
