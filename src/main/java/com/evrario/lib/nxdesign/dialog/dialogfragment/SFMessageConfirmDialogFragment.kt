/*
 * Shows a non-cancelable confirmation dialog as a DialogFragment. A builder copies the title,
 * message, HTML flag, centering, close callback and buttons into the fragment's plain fields.
 * showDialog then commits the fragment to the host activity's fragment manager, using the class
 * name as tag. The framework calls onCreateDialog, which inflates a layout with or without a title
 * row, lays the buttons out side by side or stacked, and sizes the window. The host reference and
 * button list are dropped on dismissal, so an instance cannot be shown again afterwards.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.nxdesign.dialog.DialogBase
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib.nxdesign.dialog.htmlspanner.HtmlParser
import com.evrario.lib_ui_view_menulayout.MenuLayout

class SFMessageConfirmDialogFragment : DialogFragment() {

    private var centered: Boolean = false
    /**
     * An empty or null title selects the layout without a title row. Any String title is parsed as
     * HTML whatever htmlContent says.
     */
    private var title: CharSequence? = ""
    private var content: CharSequence? = null
    /**
     * When true, content is run through HtmlParser before display; when false it is shown as
     * given.
     */
    private var htmlContent: Boolean = false
    /**
     * The close icon appears only when this is set. The callback receives this fragment and
     * decides itself whether to dismiss.
     */
    private var closeListener: ((SFMessageConfirmDialogFragment) -> Unit)? = null
    /**
     * Set by a builder and cleared in dismissAllowingStateLoss; while it is null, showDialog does
     * nothing.
     */
    private var hostedActivity: FragmentActivity? = null
    private val buttons: ArrayList<DialogFragmentButton> = ArrayList()

    /**
     * Bound in createDialog. tvTitle is assigned only when a title exists, so reading it in the
     * other case would throw.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var menulayout: MenuLayout
    private lateinit var tvClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings and listeners live in plain fields that do not survive recreation, so a
        // restored instance removes itself instead of showing an empty dialog.
        if (savedInstanceState != null) {
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog()
    }

    fun showDialog() {
        // Without a host activity (never built, or already dismissed) there is no fragment manager
        // to show on.
        if (hostedActivity?.supportFragmentManager == null) {
            return
        }
        val dialogFragmentByTag = hostedActivity?.supportFragmentManager?.findFragmentByTag(javaClass.name)
        // Skips showing when this same instance is already registered under the tag, when the
        // activity is finishing, or when it has saved its state, since committing a transaction
        // after state save throws.
        if (dialogFragmentByTag != this
            && hostedActivity?.isFinishing != true
            && hostedActivity?.supportFragmentManager?.isStateSaved != true
        ) {
            val fragmentTransaction = hostedActivity?.supportFragmentManager?.beginTransaction() ?: return
            // The class name is the tag that dismissAllowingStateLoss later looks up to confirm
            // that this instance is the attached one.
            show(fragmentTransaction, javaClass.name)
        }
    }

    fun show() = showDialog()

    /**
     * Routes every dismiss through the state-loss variant, so closing after the host saved its
     * state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        val dFragment = hostedActivity?.supportFragmentManager?.findFragmentByTag(javaClass.name)
        // Cleared before the tag check, so even an instance that is not attached loses its host
        // and buttons and can no longer be shown.
        hostedActivity = null
        buttons.clear()
        if (dFragment == this) {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * This and the following four lifecycle overrides call super first, then report the same event
     * to the auto-tracking helper.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    // Two buttons share one row, any other count is stacked one per line; returns true for the stacked layout.
    private fun setupMenuLayout(): Boolean {
        // Cleared first so that a recreated dialog does not add new button views onto old ones.
        // With no buttons the layout also counts as stacked.
        menulayout.removeAllViews()
        menulayout.setNumberPerLine(if (buttons.size == 2) 2 else 1)
        return buttons.size != 2
    }

    /**
     * Builds one button that fills the width and is 45 dp tall. isHorizontalMenu carries the
     * stacked flag from setupMenuLayout. When stacked, only the last button gets the bottom
     * drawable. When side by side, position 0 gets the bottom-left drawable and position 1 (count
     * - 1) the bottom-right one.
     */
    private fun createButtonView(b: DialogFragmentButton, position: Int, count: Int, isHorizontalMenu: Boolean): TextView {
        val tv = TextView(activity)
        // Primary buttons use fake bold text. The enabled state and text color both come from the
        // button's status.
        if (b.btnStatus is DialogStyle.PrimaryStatus) {
            tv.paint.isFakeBoldText = true
        }
        tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DialogBuilderFactory.dp2px(45f))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        tv.gravity = Gravity.CENTER
        tv.text = b.name
        tv.isEnabled = b.btnStatus.isEnabled()
        if (isHorizontalMenu) {
            if (position == count - 1) {
                tv.setBackgroundResource(R.drawable.bg_menu_bottom)
            } else {
                tv.setBackgroundColor(activity!!.resources.getColor(R.color.menu_background))
            }
        } else {
            when (position) {
                0 -> tv.setBackgroundResource(R.drawable.bg_menu_bottom_left)
                count - 1 -> tv.setBackgroundResource(R.drawable.bg_menu_bottom_right)
                else -> tv.setBackgroundColor(activity!!.resources.getColor(R.color.menu_background))
            }
        }
        tv.setTextColor(b.btnStatus.color())
        return tv
    }

    @SuppressLint("InflateParams")
    fun createDialog(): Dialog {
        // Picks the layout with a title row only for a non-empty title. Both branches bind
        // tvContent and hide it when content is null or empty.
        val view = if (!title.isNullOrEmpty()) {
            View.inflate(activity, R.layout.dialog_title_message, null).apply {
                tvTitle = findViewById(R.id.tv_title)
                tvTitle.text = if (title is String) HtmlParser().parse(title as String) else title
                tvContent = findViewById(R.id.tv_content)
                if (centered) {
                    tvContent.gravity = Gravity.CENTER
                }
                if (content != null && content!!.isNotEmpty()) {
                    tvContent.text = if (htmlContent) HtmlParser().parse(content as String) else content
                    tvContent.visibility = View.VISIBLE
                } else {
                    tvContent.visibility = View.GONE
                }
            }
        } else {
            View.inflate(activity, R.layout.dialog_message, null).apply {
                tvContent = findViewById(R.id.tv_content)
                if (centered) {
                    tvContent.gravity = Gravity.CENTER
                }
                if (content != null && content!!.isNotEmpty()) {
                    tvContent.apply {
                        text = if (htmlContent) HtmlParser().parse(content as String) else content
                        visibility = View.VISIBLE
                    }
                } else {
                    tvContent.visibility = View.GONE
                }
            }
        }

        menulayout = view.findViewById(R.id.menulayout)
        tvClose = view.findViewById(R.id.iv_close)
        // The non-null assertions rely on the fragment being attached, as it is when this is
        // reached through onCreateDialog.
        val dialog = Dialog(activity!!, R.style.MessageDialog)

        dialog.setContentView(view)
        val display = activity!!.window.windowManager.defaultDisplay
        val lp = dialog.window!!.attributes
        // The window width is 76% of the display width in pixels; for example, 1080 px gives 820
        // after truncation.
        lp.width = (display.width * 0.76).toInt()
        dialog.window!!.attributes = lp

        // Neither the back key nor a tap outside closes the dialog; the builders also set
        // isCancelable to false on the fragment.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Runs before the loop so that old views are removed and the column count is set before
        // any button is added.
        val isHorizontalMenu = setupMenuLayout()
        buttons.forEachIndexed { i, b ->
            menulayout.addView(createButtonView(b, i, buttons.size, isHorizontalMenu).apply {
                setOnClickListener {
                    // A button without a delegate closes the dialog window directly. A button with
                    // one passes this fragment to the delegate, which must dismiss it if that is
                    // wanted.
                    val clickAction = b.btnClickDelegate
                    if (clickAction == null) dialog.dismiss() else clickAction(this@SFMessageConfirmDialogFragment)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            })
        }

        // The close icon is shown only when a close listener was supplied.
        if (closeListener == null) {
            tvClose.visibility = View.GONE
        } else {
            tvClose.visibility = View.VISIBLE
        }

        tvClose.setOnClickListener {
            closeListener?.invoke(this)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        return dialog
    }

    /**
     * Collects settings and copies them into a new fragment on build. Its default empty title
     * selects the layout without a title row.
     */
    class Builder(bHostedActivity: FragmentActivity) {
        private var title: CharSequence = ""
        private var content: CharSequence? = null
        private var htmlContent: Boolean = false
        private var centered: Boolean = false
        private var closeListener: ((SFMessageConfirmDialogFragment) -> Unit)? = null
        private val activity: FragmentActivity = bHostedActivity

        private val buttons: ArrayList<DialogFragmentButton> = ArrayList()

        fun setTitle(title: CharSequence) = apply { this.title = title }

        fun setContent(c: CharSequence?): Builder {
            this.content = c
            return this
        }

        fun setHtmlContent(html: Boolean) = apply { this.htmlContent = html }

        fun setCloseListener(listener: ((SFMessageConfirmDialogFragment) -> Unit)?) = apply { this.closeListener = listener }

        fun setCentered(): Builder {
            this.centered = true
            return this
        }

        fun addButton(btnMessageWrapper: DialogFragmentButton): Builder {
            this.buttons.add(btnMessageWrapper)
            return this
        }

        fun build(): SFMessageConfirmDialogFragment {
            val dialogFragment = SFMessageConfirmDialogFragment()
            dialogFragment.title = title
            dialogFragment.content = content
            dialogFragment.centered = centered
            dialogFragment.htmlContent = htmlContent
            dialogFragment.closeListener = closeListener
            // The buttons are copied and the builder's own list is cleared. A second build from
            // the same builder therefore has no buttons, while the other settings carry over.
            dialogFragment.buttons.addAll(buttons)
            buttons.clear()
            dialogFragment.hostedActivity = activity
            dialogFragment.isCancelable = false
            return dialogFragment
        }
    }

    /**
     * Takes the same settings and follows the same build steps as Builder, but extends DialogBase
     * and adds setMessage, message and create as aliases.
     */
    class DialogBuilder(fragmentActivity: FragmentActivity) : DialogBase() {
        private var title: CharSequence = ""
        private var content: CharSequence? = null
        private var htmlContent: Boolean = false
        private var centered: Boolean = false
        private var closeListener: ((SFMessageConfirmDialogFragment) -> Unit)? = null
        private val activity: FragmentActivity = fragmentActivity

        private val buttons: ArrayList<DialogFragmentButton> = ArrayList()

        fun setTitle(title: CharSequence): DialogBuilder {
            this.title = title
            return this
        }

        fun setContent(c: CharSequence?): DialogBuilder {
            this.content = c
            return this
        }

        fun setMessage(c: CharSequence?) = setContent(c)

        fun message(c: CharSequence?) = setContent(c)

        /**
         * Keeps the default settings; there to read well in a chain.
         */
        fun withDefaults() = this

        fun setHtmlContent(html: Boolean) = apply { this.htmlContent = html }

        fun setCloseListener(listener: ((SFMessageConfirmDialogFragment) -> Unit)?) = apply { this.closeListener = listener }

        fun setCentered(): DialogBuilder {
            this.centered = true
            return this
        }

        fun addButton(btnMessageWrapper: DialogFragmentButton): DialogBuilder {
            this.buttons.add(btnMessageWrapper)
            return this
        }

        override fun build(): SFMessageConfirmDialogFragment {
            val dialogFragment = SFMessageConfirmDialogFragment()
            dialogFragment.title = title
            dialogFragment.content = content
            dialogFragment.centered = centered
            dialogFragment.htmlContent = htmlContent
            dialogFragment.closeListener = closeListener
            dialogFragment.buttons.addAll(buttons)
            // As in Builder, reusing this builder yields a dialog without buttons unless they are
            // added again.
            buttons.clear()
            dialogFragment.hostedActivity = activity
            dialogFragment.isCancelable = false
            return dialogFragment
        }

        fun create() = build()
    }
}
