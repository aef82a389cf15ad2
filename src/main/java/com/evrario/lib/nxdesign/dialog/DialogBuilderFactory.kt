/*
 * Keeps one app-wide application context plus a theme and accent colour, set by initialize or
 * setup, and hands out builders for the message, input and loading dialogs. The colour and
 * dimension helpers read that shared state and throw until it is set, so initialization must come
 * before any button style's color() or any size conversion. showConfirmDialog builds a centred
 * message dialog with a cancel and an OK button that map to ConfirmResult values, and showConfirm
 * adds auto-dismiss and OK-only reporting on top of it.
 */
package com.evrario.lib.nxdesign.dialog

import android.app.Application
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFLoadingDialogFragment
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFMessageConfirmDialogFragment

object DialogBuilderFactory {

    /**
     * Stays null until initialize runs; colorOf, the colour getters and dpToPx all throw while it
     * is null.
     */
    private var appContext: Application? = null

    /**
     * A value of 0 counts as not initialized in checkInited, so passing colour int 0 as the theme
     * is rejected later.
     */
    @ColorInt
    private var themeColor: Int = 0
    /**
     * Never checked against 0, unlike themeColor.
     */
    @ColorInt
    private var accentColor: Int = 0

    /**
     * May be called again; each call overwrites all three values.
     */
    fun initialize(applicationContext: Application, @ColorInt themeColor: Int, @ColorInt accentColor: Int) {
        this.appContext = applicationContext
        this.themeColor = themeColor
        this.accentColor = accentColor
    }

    /**
     * Same as initialize, but takes colour resources (as NavigationBar.setDefaults does) and
     * resolves them to the colours they name.
     */
    fun setup(applicationContext: Application, @ColorRes themeColor: Int, @ColorRes accentColor: Int) =
        initialize(applicationContext, ContextCompat.getColor(applicationContext, themeColor),
            ContextCompat.getColor(applicationContext, accentColor))

    /**
     * Resolves a colour resource through the stored application context; checkInited runs first so
     * the !! below cannot hit null.
     */
    @ColorInt
    internal fun colorOf(@ColorRes colorRes: Int): Int {
        checkInited()
        return ContextCompat.getColor(appContext!!, colorRes)
    }

    private fun checkInited() {
        // Requires both a context and a nonzero theme colour, even for callers that only need the
        // context.
        if (appContext == null || themeColor == 0) {
            throw Exception("Theme color is not inited!!!")
        }
    }

    fun getThemeColor(): Int {
        checkInited()
        return themeColor
    }

    fun getAccentColor(): Int {
        checkInited()
        return accentColor
    }

    /**
     * Returns SFMessageConfirmDialogFragment.Builder, a different class from the DialogBuilder
     * that the aliases below return.
     */
    fun messageBuilder(fragmentActivity: FragmentActivity)
            = SFMessageConfirmDialogFragment.Builder(fragmentActivity)

    // The names callers use for the message builder; all give the DialogBuilder, which has setTitle.
    fun create(activity: FragmentActivity) = dialogBuilder(activity)
    fun createBuilder(activity: FragmentActivity) = dialogBuilder(activity)
    fun builder(activity: FragmentActivity) = dialogBuilder(activity)
    fun newBuilder(activity: FragmentActivity) = dialogBuilder(activity)
    fun newDialog(activity: FragmentActivity) = dialogBuilder(activity)

    /**
     * A non-null title picks TitledBuilder and a null title picks SimpleBuilder; either is
     * returned as the common Builder type.
     */
    fun newInputDialog(fragmentActivity: FragmentActivity, title: CharSequence?): SFInputConfirmDialogFragment.Builder =
        title?.let { SFInputConfirmDialogFragment.TitledBuilder(fragmentActivity, it) } ?: SFInputConfirmDialogFragment.SimpleBuilder(fragmentActivity)

    /**
     * The fragment is only created, not shown; a null callback is passed straight to
     * setCancelCallback.
     */
    fun createLoadingDialog(cancelCallback: Function0<Unit>?): SFLoadingDialogFragment {
        return SFLoadingDialogFragment().apply {
            setCancelCallback(cancelCallback)
        }
    }

    /**
     * Rounds half up by adding 0.5 before truncating, e.g. 230dp at density 2.75 gives 632.5 + 0.5
     * = 633.0, so 633px. Needs only the context, not the theme colour.
     */
    fun dpToPx(dp: Float): Int {
        if (appContext == null) throw IllegalAccessException()
        val density = appContext?.resources?.displayMetrics?.density ?: 0f
        return ((dp * density) + 0.5f).toInt()
    }

    fun dp2px(dp: Float): Int = dpToPx(dp)

    @DrawableRes
    fun getCursorDrawableRes(): Int = R.drawable.dialog_input_cursor

    /**
     * Groups the size helpers under one name; both simply delegate to the functions above.
     */
    object dimens {
        fun dp(dp: Float): Int = dpToPx(dp)
        @DrawableRes
        fun cursorDrawable(): Int = getCursorDrawableRes()
    }

    /**
     * Each call gives a new builder, so no state is shared between dialogs.
     */
    fun dialogBuilder(activity: FragmentActivity) = SFMessageConfirmDialogFragment.DialogBuilder(activity)
    fun showConfirmDialog(activity: FragmentActivity,
                          content: String,
                          okBtnText: String = "确定",
                          cancelBtnText: String = "取消",
                          onEventResult: ((DialogFragment, ConfirmResult) -> Unit)?) {
        // Cancel is added before OK, so the buttons appear in that order if the builder keeps
        // insertion order. Each button reports its own ConfirmResult, and a null onEventResult
        // leaves clicks reporting nothing.
        dialogBuilder(activity)
            .setCentered()
            .setContent(content)
            .addButton(
                DialogFragmentButton(
                    name = cancelBtnText,
                    btnStatus = DialogStyle.CancelStatus
                ) { onEventResult?.invoke(it, ConfirmResult.CancelResult) }
            )
            .addButton(
                DialogFragmentButton(
                    name = okBtnText,
                    btnStatus = DialogStyle.PrimaryStatus
                ) { onEventResult?.invoke(it, ConfirmResult.OkResult) }
            )
            .build().showDialog()
    }

    /**
     * A confirm dialog that closes itself on either button and calls back only when OK is pressed.
     */
    fun showConfirm(activity: FragmentActivity, content: String, onConfirm: (DialogFragment, ConfirmResult) -> Unit) =
        showConfirmDialog(activity, content) { dialog, result ->
            dialog.dismissAllowingStateLoss()
            // Dismisses on either button, allowing state loss so it does not throw after the
            // activity state is saved, and only then reports OK.
            if (result == ConfirmResult.OkResult) onConfirm(dialog, result)
        }
}
