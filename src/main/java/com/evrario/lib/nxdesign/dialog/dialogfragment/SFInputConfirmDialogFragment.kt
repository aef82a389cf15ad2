/*
 * Shows an input dialog that cannot be cancelled, with an optional title and message, an edit
 * field, one row of buttons and an optional confirm icon. SimpleBuilder or TitledBuilder copies
 * its settings into a new fragment, moves its buttons over and clears its own list. show() then
 * adds the fragment through the stored activity's fragment manager, using its class name as the
 * tag. onCreateDialog calls createDialog, which inflates the layout, wires each button to a
 * ButtonClickListener, fills in the texts and sizes the window; it then focuses the input and
 * posts a delayed keyboard request. dismiss() is routed to dismissAllowingStateLoss, which drops
 * the activity and the button list and hides the keyboard.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView

class SFInputConfirmDialogFragment : DialogFragment() {

    /**
     * These are found in createDialog from the inflated layout; each stays null before that call,
     * or if the layout has no view with its id.
     */
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var tipView: TextView? = null
    /**
     * Internal so the click listeners in this package can read the typed text.
     */
    internal var inputView: QuickDelEditView? = null
    private var contentLayout: RelativeLayout? = null
    private var buttonLayout: MenuLayout? = null
    private var iconView: ImageView? = null

    private var hint: String? = null
    /**
     * Only TitledBuilder sets it, so a SimpleBuilder dialog never looks up the title view.
     */
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    /**
     * Set through the builders' setConfirmCallback; when set, the confirm icon shows.
     */
    private var confirmCallback: ((fragment: SFInputConfirmDialogFragment, input: String) -> Unit)? = null
    /**
     * Set by build() and cleared by dismissAllowingStateLoss; once it is cleared, show() returns
     * at once, and a repeated dismiss finds no fragment and does nothing.
     */
    private var activity: FragmentActivity? = null
    private var inputFilters: Array<InputFilter>? = null
    private var defaultText: String? = null

    /**
     * Filled by build(); the list order is the order in which buttons are added to the row, and it
     * decides which buttons get the first and last backgrounds. Cleared on dismiss.
     */
    private val buttons: ArrayList<DialogButton> = arrayListOf()

    @AttrRes
    private var buttonStyle: Int = R.attr.dialogButtonStyle

    @LayoutRes
    private var layoutId: Int = R.layout.dialog_input_confirm_title

    /**
     * The share of the display width given to the window: on a display 1080 px wide, the width
     * becomes (1080 * 0.76).toInt() = 820.
     */
    private val widthRatio = 0.76

    /**
     * Nothing in this class changes it, so onCreateDialog always applies plain text input.
     */
    private var inputType = InputType.TYPE_CLASS_TEXT

    /**
     * Returns quietly for a null view. Focus is requested at once, but the keyboard request is
     * posted with a 200 ms delay, because this is called from onCreateDialog before the dialog
     * window is showing.
     */
    fun requestInputFocus(v: View?) {
        val ctx = v?.context ?: return

        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        v.requestFocus()
        v.postDelayed(ShowKeyboardRunnable(imm, v), 200)
    }

    /**
     * Does nothing for a null view; otherwise it hides the keyboard tied to the view's window
     * token.
     */
    fun hideKeyboard(v: View?) {
        val ctx = v?.context ?: return

        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Skips showing when no activity is set, when this same fragment is already registered under
     * the class-name tag, when the activity is finishing, or when its fragment manager has saved
     * state, since committing the show transaction would then throw.
     */
    fun show() {
        activity?.supportFragmentManager ?: return
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        if (fragment != this && (activity?.isFinishing != true)) {
            if (activity?.supportFragmentManager?.isStateSaved == true) {
                return
            }
            val manager = activity?.supportFragmentManager?.beginTransaction() ?: return
            show(manager, this::class.java.name)
        }
    }

    /**
     * A fragment recreated by the system comes from the no-argument constructor, so the fields the
     * builder sets, including activity, are empty; such an instance turns off its dialog and
     * removes itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity == null) {
            showsDialog = false
            // Calls the parent method directly, because this class's override needs the activity
            // to find the fragment and would do nothing while it is null.
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * inputType and focus are applied only after createDialog, since inputView is assigned inside
     * it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        inputView?.inputType = inputType
        requestInputFocus(inputView)
        return dialog
    }

    /**
     * Every dismiss takes the state-loss path, so dismissing after the activity has saved its
     * state does not throw.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // The lookup runs before activity is cleared on the next line, which would make it return
        // null. Only a fragment found under its own tag hides the keyboard and removes itself.
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(this::class.java.name)
        activity = null
        buttons.clear()
        if (fragment == this) {
            hideKeyboard(inputView)
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Must run while the fragment is attached, since both the inflater and the display come from
     * getActivity()!!.
     */
    fun createDialog(): Dialog {
        val dialog: Dialog
        var button: TextView
        val inflater = getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(layoutId, null)
        messageView = view.findViewById(R.id.tv_message)
        tipView = view.findViewById(R.id.tv_tip)
        inputView = view.findViewById(R.id.et_input)
        contentLayout = view.findViewById(R.id.layout_input)
        messageView?.movementMethod = ScrollingMovementMethod()
        dialog = Dialog(getActivity(), R.style.InputConfirmDialog)
        buttonLayout = view.findViewById(R.id.menu_layout)
        iconView = view.findViewById(R.id.iv_confirm)
        // Empties the menu of any children from the layout file, so only the buttons added below
        // remain.
        buttonLayout?.removeAllViews()
        // One row holding all buttons.
        buttonLayout?.setNumberPerLine(buttons.size)
        var buttonItem: DialogButton
        // Buttons are added in list order, each with its own listener that holds that button and
        // this dialog, so a button without a delegate closes this dialog.
        buttons.forEachIndexed { index, dialogButton ->
            buttonItem = dialogButton
            button = createButton(dialogButton, index, buttons.size)
            button.setOnClickListener(ButtonClickListener(buttonItem, this, dialog))
            buttonLayout?.addView(button)
        }

        inputFilters?.let {
            inputView?.setFilters(it)
        }

        // A String title is parsed as HTML, so "<b>Name</b>" shows Name in bold; other
        // CharSequence values, such as Spanned text, are set unchanged.
        if (title?.isNotEmpty() == true) {
            titleView = view.findViewById(R.id.tv_title)
            val value = title
            if (value is String) {
                titleView?.text = Html.fromHtml(value)
            } else {
                titleView?.text = title
            }
        }
        // The message follows the same rule of treating a String as HTML; a null or empty message
        // hides the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(message)) {
            messageView?.apply {
                message?.let {
                    if (it is String) {
                        text = Html.fromHtml(it)
                    } else {
                        text = it
                    }
                }
                visibility = View.VISIBLE
            }
        } else {
            messageView?.visibility = View.GONE
        }

        inputView?.setTextCursorDrawable(DialogBuilderFactory.getCursorDrawableRes())

        inputView?.hint = hint

        // Set after setFilters, so the filters also apply to this text, and before the text
        // watcher is added, so it does not run updateLayout.
        defaultText?.let {
            inputView?.setText(it)
        }

        // Without a callback, the icon keeps the visibility the layout gives it.
        confirmCallback?.let {
            iconView?.visibility = View.VISIBLE
            iconView?.setOnClickListener(ConfirmClickListener(it, this))
        }

        // Any edit resets the error look. It also keeps the cursor within the text, so a filter
        // that rewrites the text does not leave it out of range.
        inputView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 输入变化处理
                updateLayout()

                // Example: a selectionEnd of 10 with 6 characters left gives setSelection(6); an
                // empty field gives 0.
                inputView?.setSelection((inputView?.selectionEnd ?: 0).coerceIn(0, s?.length ?: 0))
                inputView?.requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dialog.setContentView(view)
        val windowManager = getActivity()!!.getWindowManager()
        val display = windowManager.defaultDisplay // 为获取屏幕宽、高
        // Only the width is changed; the other window attributes are written back as they were
        // read.
        val lp = dialog.window!!.attributes
        lp.width = (display.width * widthRatio).toInt() // 设置宽度
        dialog.window!!.attributes = lp
        // With both back press and outside touch turned off, the dialog closes only through a
        // button without a delegate or through code that calls dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * INVISIBLE keeps the tip's space, so hiding it does not shift the layout.
     */
    private fun updateLayout() {
        tipView?.visibility = View.INVISIBLE
        contentLayout?.setBackgroundResource(R.drawable.bg_input_normal)
    }


    /**
     * The text colour is the colour the button's style gives. A disabled style keeps the button
     * visible but unclickable.
     */
    private fun createButton(button: DialogButton, index: Int, count: Int): TextView {
        val btn = TextView(getActivity())
        // Only BoldStyle is drawn bold; every other style keeps normal weight.
        if (button.btnStatus is DialogStyle.BoldStyle) {
            btn.paint.isFakeBoldText = true
        }
        val lp: ViewGroup.LayoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        btn.layoutParams = lp
        // The background depends on position: with 3 buttons, index 0 gets the first shape, 1 the
        // middle and 2 the last; a single button is index 0 and gets the first shape.
        if (index == 0) {
            btn.background = getActivity()!!.resources.getDrawable(R.drawable.bg_button_first)
        } else if (index == count - 1) {
            btn.background = getActivity()!!.resources.getDrawable(R.drawable.bg_button_last)
        } else {
            btn.background = getActivity()!!.resources.getDrawable(R.drawable.bg_button_middle)
        }
        btn.gravity = Gravity.CENTER
        btn.text = button.name
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        btn.setTextColor(button.btnStatus.color())
        btn.isClickable = true
        btn.isEnabled = button.btnStatus.isEnabled()
        return btn
    }

    /**
     * Each lifecycle override below calls the parent first and then reports the same event to the
     * analytics fragment tracker.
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

    /**
     * Each setter returns the builder for chaining, and build() makes a new fragment each time.
     */
    abstract class Builder constructor() {
        abstract fun addButton(buttonInputWrapper: DialogButton): Builder
        abstract fun setHint(hint: String?): Builder
        abstract fun setMessage(message: CharSequence?): Builder
        abstract fun setDefaultText(text: String?): Builder
        abstract fun setInputFilters(filters: Array<InputFilter>?): Builder
        abstract fun setConfirmCallback(callback: ((fragment: SFInputConfirmDialogFragment, input: String) -> Unit)?): Builder
        abstract fun build(): SFInputConfirmDialogFragment
    }

    class SimpleBuilder(bActivity: FragmentActivity) : Builder() {
        private var hint: String? = null
        private var defaultText: String? = null

        @AttrRes
        private var buttonStyle: Int = R.attr.dialogButtonStyle
        private var message: CharSequence? = null
        private val buttons: ArrayList<DialogButton> = arrayListOf()

        @LayoutRes
        private val layoutId: Int = R.layout.dialog_input_confirm
        private var confirmCallback: ((fragment: SFInputConfirmDialogFragment, contract: String) -> Unit)? = null
        private var inputFilters: Array<InputFilter>? = null
        private val activity: FragmentActivity = bActivity

        override fun setHint(hint: String?): SimpleBuilder {
            this.hint = hint
            return this
        }

        override fun addButton(buttonInputWrapper: DialogButton): SimpleBuilder {
            buttons.add(buttonInputWrapper)
            return this
        }

        override fun setMessage(message: CharSequence?) = apply { this.message = message }
        override fun setDefaultText(text: String?) = apply { this.defaultText = text }
        override fun setInputFilters(filters: Array<InputFilter>?) = apply { this.inputFilters = filters }
        override fun setConfirmCallback(callback: ((fragment: SFInputConfirmDialogFragment, input: String) -> Unit)?) =
            apply { this.confirmCallback = callback }

        /**
         * The builder's buttons are moved, not shared: its list is cleared after the copy, so a
         * second build() gives a dialog with no buttons while every other setting carries over.
         */
        override fun build(): SFInputConfirmDialogFragment {
            val dialog = SFInputConfirmDialogFragment()
            dialog.hint = hint
            dialog.buttonStyle = buttonStyle
            dialog.message = message
            dialog.inputFilters = inputFilters
            dialog.layoutId = layoutId
            dialog.confirmCallback = confirmCallback
            dialog.activity = activity
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.isCancelable = false
            dialog.defaultText = defaultText
            return dialog
        }
    }

    /**
     * Like SimpleBuilder, but with the titled layout and a title fixed at construction, which
     * every fragment it builds shares.
     */
    class TitledBuilder(bActivity: FragmentActivity, bTitle: CharSequence) : Builder() {
        private var hint: String? = null
        private var defaultText: String? = null

        @AttrRes
        private var buttonStyle: Int = R.attr.dialogButtonStyle
        private var message: CharSequence? = null
        private val buttons: ArrayList<DialogButton> = arrayListOf()

        @LayoutRes
        private val layoutId: Int = R.layout.dialog_input_confirm_title
        private var confirmCallback: ((fragment: SFInputConfirmDialogFragment, contract: String) -> Unit)? = null
        private var inputFilters: Array<InputFilter>? = null
        private val activity: FragmentActivity = bActivity
        private val title: CharSequence = bTitle

        override fun setHint(hint: String?): Builder {
            this.hint = hint
            return this
        }

        override fun addButton(buttonInputWrapper: DialogButton): Builder {
            buttons.add(buttonInputWrapper)
            return this
        }

        override fun setMessage(message: CharSequence?) = apply { this.message = message }
        override fun setDefaultText(text: String?) = apply { this.defaultText = text }
        override fun setInputFilters(filters: Array<InputFilter>?) = apply { this.inputFilters = filters }
        override fun setConfirmCallback(callback: ((fragment: SFInputConfirmDialogFragment, input: String) -> Unit)?) =
            apply { this.confirmCallback = callback }

        override fun build(): SFInputConfirmDialogFragment {
            val dialog = SFInputConfirmDialogFragment()
            dialog.hint = hint
            dialog.buttonStyle = buttonStyle
            dialog.title = title
            dialog.inputFilters = inputFilters
            dialog.message = message
            dialog.layoutId = layoutId
            dialog.confirmCallback = confirmCallback
            dialog.activity = activity
            dialog.buttons.addAll(buttons)
            buttons.clear()
            dialog.isCancelable = false
            dialog.defaultText = defaultText
            return dialog
        }
    }
}
