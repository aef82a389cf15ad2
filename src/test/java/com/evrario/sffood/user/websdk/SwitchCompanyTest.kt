/*
 * Drives the switchCompany bridge call end to end. A session is signed in, the page sends the
 * call, and the test waits for the company dialog to appear on the navigation graph. It lays out
 * the dialog's list by hand and taps the second company. It then checks the page's callback
 * answer, the stored session, the toast, the return to the web destination and both sessions on
 * the server.
 */
package com.evrario.sffood.user.websdk

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.websdk.switchcompany.SwitchCompanyDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** switchCompany: the page asks, the dialog lists the account's companies, a tap switches the session on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class SwitchCompanyTest : AppWebTestBase() {
    /**
     * Looks among the nav host's child fragments, so it yields null before the dialog is added and
     * again after it is dismissed.
     */
    private fun dialogOf(main: com.evrario.sffood.user.MainActivity) =
        AppWeb.navHost(main).childFragmentManager.fragments.filterIsInstance<SwitchCompanyDialogFragment>().firstOrNull()

    @Test
    fun switchCompanyThroughItsDialog() {
        // 13800000002 belongs to three companies; it logs in to 10001 first.
        val first = server.login("13800000002", "10001")
        // first.first is the session value that is later compared with the new fsUss and sent to
        // getUser.
        AppWeb.signIn(first, server.url)
        val main = AppWeb.launchMain()
        val web = AppWeb.webView(main)

        AppWeb.send(web, "switchCompany", callback = "onSwitch")
        AppWeb.waitFor("company dialog") { dialogOf(main)?.view != null }
        assertEquals(R.id.switchCompanyDialogFragment, AppWeb.nav(main).currentDestination!!.id)
        val dialog = dialogOf(main)!!
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rv)
        // RecyclerView creates view holders only during layout, so the list is measured at 1080
        // wide and up to 1920 tall, then laid out at its measured height; without this
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        assertEquals(3, rv.adapter!!.itemCount)
        // Position 1 is the second of the three companies.
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("青禾餐饮管理有限公司", row.findViewById<TextView>(R.id.companyName).text.toString())
        row.performClick()

        val answer = AppWeb.answer(web, "onSwitch")
        assertEquals(0, answer.getInt("status"))
        val fsUss = answer.getJSONObject("result").getString("fsUss")
        // The answer's fsUss must differ from the signed-in value and be the one PassManager now
        // holds.
        assertNotEquals(first.first, fsUss)
        assertEquals(fsUss, PassManager.fsUss)
        assertNull(dialogOf(main))
        assertEquals("已切换企业：青禾餐饮管理有限公司", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.webFragment, AppWeb.nav(main).currentDestination!!.id)
        // The server ended the old session and knows the new one.
        assertEquals(401, server.get("/api/mall/user/getUser", first.first).getInt("errno"))
        assertEquals(0, server.get("/api/mall/user/getUser", fsUss).getInt("errno"))
    }
}
