/*
 * Drives the dialog builders inside a Robolectric host activity. Each test shows a dialog and
 * idles the main looper so the fragment transaction commits. It then finds the fragment by its
 * class name used as tag and clicks or types into the dialog's views. setUp initialises
 * DialogBuilderFactory's colours before every test. setupTakesColourResources re-initialises them
 * from resource ids, so all the tests depend on that shared global state being set in setUp.
 */
package com.evrario.lib.nxdesign.dialog

import android.graphics.Color
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrario.lib.base.ui.loading.LoadingDialogManager
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputAutoConfirmDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFLoadingDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFMessageConfirmDialogFragment
import com.evrario.lib_ui_view_menulayout.MenuLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NxDialogTest {

    private lateinit var activity: DialogHostActivity
    private lateinit var controller: ActivityController<DialogHostActivity>

    @Before
    fun setUp() {
        // setup() takes the activity to resumed, so its fragment manager can commit dialog
        // transactions.
        controller = Robolectric.buildActivity(DialogHostActivity::class.java).setup()
        activity = controller.get()
        // The first colour is the primary and the second the accent, as setupTakesColourResources
        // reads them back. BLUE is what the PRIMARY button checks below.
        DialogBuilderFactory.initialize(activity.application, Color.BLUE, Color.RED)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns null when no fragment of that class is shown, including after it has been dismissed
     * and the looper has run.
     */
    private fun <T : DialogFragment> shown(cls: Class<T>): T? =
        cls.cast(activity.supportFragmentManager.findFragmentByTag(cls.name))

    @Test
    fun messageDialogCallsBackThePressedButton() {
        var pressed = ""
        DialogBuilderFactory.create(activity).setTitle("T").withDefaults().setMessage("m")
            .addButton(DialogFragmentButton("取消", DialogStyle.Cancel) { pressed = "cancel"; it.dismiss() })
            .addButton(DialogFragmentButton("确定", DialogStyle.PRIMARY) { pressed = "ok"; it.dismiss() })
            .build().show()
        idle()
        // Buttons sit in the MenuLayout in the order they were added. Child 1 is therefore the
        // PRIMARY button, which takes the BLUE primary colour from setUp.
        val buttons = shown(SFMessageConfirmDialogFragment::class.java)!!.dialog!!.findViewById<MenuLayout>(R.id.menulayout)
        val ok = buttons.getChildAt(1) as TextView
        assertEquals(Color.BLUE, ok.currentTextColor)
        ok.performClick()
        idle()
        assertEquals("ok", pressed)
        // The callback's dismiss() removes the fragment once the looper has run, so the lookup
        // finds nothing.
        assertNull(shown(SFMessageConfirmDialogFragment::class.java))
    }

    @Test
    fun inputDialogHandsTheTypedTextToItsConfirmCallback() {
        var typed: String? = null
        DialogBuilderFactory.newInputDialog(activity, "title").setHint("hint")
            .setConfirmCallback { _, text -> typed = text }
            .build().show()
        idle()
        val dialog = shown(SFInputConfirmDialogFragment::class.java)!!.dialog!!
        dialog.findViewById<EditText>(R.id.et_input).setText("abc")
        dialog.findViewById<android.view.View>(R.id.iv_confirm).performClick()
        assertEquals("abc", typed)
    }

    @Test
    fun codeDialogCallsBackWhenTheCodeIsComplete() {
        var code: String? = null
        SFInputAutoConfirmDialogFragment.Builder(activity).setTitle("code")
            .setInputCallback { _, text -> code = text }
            .build().show()
        idle()
        val dialog = shown(SFInputAutoConfirmDialogFragment::class.java)!!.dialog!!
        val input = dialog.findViewById<EditText>(R.id.et)
        // Five digits leave the callback unfired. The sixth completes the code and fires it
        // straight away, with no idle in between.
        input.setText("12345")
        assertNull(code)
        input.setText("123456")
        assertEquals("123456", code)
        // Each digit is shown in its own MenuLayout cell, so child 5 holds the sixth digit.
        assertEquals("6", (dialog.findViewById<MenuLayout>(R.id.menulayout).getChildAt(5) as TextView).text.toString())
    }

    @Test
    fun inputDialogWithoutButtonsShows() {
        // A null title and no buttons must still build and show.
        DialogBuilderFactory.newInputDialog(activity, null).build().show()
        idle()
        assertTrue(shown(SFInputConfirmDialogFragment::class.java)!!.dialog!!.isShowing)
    }

    @Test
    fun aLoaderRestoredWithItsActivityRemovesItself() {
        LoadingDialogManager(activity).show()
        idle()
        assertNotNull(shown(SFLoadingDialogFragment::class.java))
        // recreate() destroys the activity and restores it with its fragments. activity is
        // reassigned so that shown() searches the new fragment manager, where the loader must be
        // gone once the looper has run.
        activity = controller.recreate().get()
        idle()
        assertNull(shown(SFLoadingDialogFragment::class.java))
    }

    @Test
    fun setupTakesColourResources() {
        // setup takes colour resource ids and resolves them through the application, whereas
        // initialize takes colour ints. Here white becomes the primary colour and black the
        // accent.
        DialogBuilderFactory.setup(activity.application, android.R.color.white, android.R.color.black)
        assertEquals(Color.WHITE, DialogStyle.PrimaryStatus.color())
        assertEquals(Color.BLACK, DialogBuilderFactory.getAccentColor())
    }
}
