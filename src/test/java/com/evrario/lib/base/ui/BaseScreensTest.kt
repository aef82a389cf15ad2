/*
 * Checks the base screens that wrap a layout or content view in a title bar chosen by
 * getDialogConfig. A DialogTitleConfig puts its title in the navigation bar's title view, and
 * NoDialogConfig shows the layout with no bar. The loading dialog is nested: two showLoading calls
 * need two dismissLoading calls before SFLoadingDialogFragment goes away. A fragment's loading
 * calls act on the same dialog as its activity's, and dismissLoading(force = true) removes it at
 * once.
 */
package com.evrario.lib.base.ui

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFLoadingDialogFragment
import com.evrario.ui.lib.navigationbar.R as NavR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ScreensTestApp : BaseUIApplication()

class TitledActivity : BaseUIActivity() {
    /**
     * A var so a test can replace it between buildActivity and setup, before the activity is
     * created.
     */
    var config: DialogConfig = DialogConfig.DialogTitleConfig(title = "Orders")

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    /**
     * simple_list_item_1 holds android.R.id.text1, which the no-title test looks for.
     */
    override fun getLayoutId() = android.R.layout.simple_list_item_1
    override fun initData(savedInstanceState: Bundle?) {}
    override fun getDialogConfig() = config
}

class TitledFragment : BaseUIFragment() {
    override fun getDialogConfig(): DialogConfig = DialogConfig.DialogTitleConfig(title = "Menu")
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "content" }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApp::class)
class BaseScreensTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Finds the loading dialog by its class-name tag and counts it only while it is added, so an
     * instance still being removed counts as gone.
     */
    private fun loading(activity: TitledActivity) =
        activity.supportFragmentManager.findFragmentByTag(SFLoadingDialogFragment::class.java.name)
            ?.takeIf { it.isAdded }

    @Test
    fun activityShowsItsTitleBarAndTheNestedLoadingDialog() {
        val activity = Robolectric.buildActivity(TitledActivity::class.java).setup().get()
        assertEquals("Orders", activity.findViewById<TextView>(NavR.id.navMainTitleTv).text.toString())

        // Two shows followed by one dismiss must leave the dialog up; the nesting count goes 2, 1,
        // 0 and only the last dismiss removes it.
        activity.showLoading()
        activity.showLoading()
        // Fragment transactions for the dialog commit on the main looper, so each step idles it
        // before checking.
        idle()
        assertNotNull(loading(activity))
        activity.dismissLoading()
        idle()
        assertNotNull(loading(activity))
        activity.dismissLoading()
        idle()
        assertNull(loading(activity))
    }

    @Test
    fun noTitleModeShowsTheLayoutAlone() {
        val controller = Robolectric.buildActivity(TitledActivity::class.java)
        // The config is changed on the not-yet-created activity, so onCreate builds the screen
        // with NoDialogConfig.
        controller.get().config = DialogConfig.NoDialogConfig
        val activity = controller.setup().get()
        assertNull(activity.findViewById(NavR.id.navMainTitleTv))
        assertNotNull(activity.findViewById(android.R.id.text1))
    }

    @Test
    fun fragmentShowsItsTitleBarAndSharesTheActivityLoading() {
        val activity = Robolectric.buildActivity(TitledActivity::class.java).setup().get()
        val fragment = TitledFragment()
        // commitNow makes the fragment's view exist by the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals("Menu", fragment.requireView().findViewById<TextView>(NavR.id.navMainTitleTv).text.toString())

        // One show from the fragment and one from the activity give a count of two; the single
        // forced dismiss still removes the dialog.
        fragment.showLoading()
        activity.showLoading()
        idle()
        assertNotNull(loading(activity))
        fragment.dismissLoading(force = true)
        idle()
        assertNull(loading(activity))
    }
}
