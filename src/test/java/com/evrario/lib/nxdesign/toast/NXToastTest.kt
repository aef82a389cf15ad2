/*
 * Shows a toast through NXToast with no activity running and checks its text. It then shows one
 * through ToastHelper while an activity is resumed, and checks that this toast is cancelled when
 * the activity pauses. ShadowToast reads back the latest toast.
 */
package com.evrario.lib.nxdesign.toast

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ToastTestApp::class)
class NXToastTest {

    @Test
    fun toastShowsAndGoesWhenItsActivityPauses() {
        NXToast.show("first")
        assertEquals("first", ShadowToast.getTextOfLatestToast())

        // setup takes the activity to resumed, so the toast shown next belongs to a running
        // activity.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        ToastHelper.show("second")
        val toast = ShadowToast.getLatestToast()
        assertEquals("second", ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(toast).isCancelled)
        // Before the pause the toast is not cancelled; pausing the activity cancels it.
        controller.pause()
        assertTrue(shadowOf(toast).isCancelled)
    }
}
