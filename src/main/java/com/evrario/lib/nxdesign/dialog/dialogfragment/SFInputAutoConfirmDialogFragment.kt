/*
 * Shows a dialog that asks for input of a fixed length and reports it as soon as that length is
 * reached, with no confirm button. The Builder copies settings into a new fragment. show() adds it
 * under its class name as tag. onCreateDialog then calls createDialog, which reads the length from
 * mode.code() and picks one of two input areas: a single QuickDelEditView for CustomKind, or for
 * every other mode an EditText whose characters are copied into a row of digit boxes.
 * inputCallback fires when the text reaches that length, closeCallback fires from the close icon,
 * and every dismiss goes through one guarded path that also hides the keyboard.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.nxdesign.dialog.CustomKind
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogKind
import com.evrario.lib.nxdesign.dialog.R
import com.evrario.lib_ui_view_menulayout.MenuLayout
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView

/**
 * 自动完成输入的输入框弹窗
 */
class SFInputAutoConfirmDialogFragment : DialogFragment() {

    /**
     * Placeholder text, applied only to the CustomKind input field.
     */
    private var hint: String? = null

    // 点击关闭按钮的回调
    private var closeCallback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null

    // 输入达到指定长度时，回调输入的信息
    private var inputCallback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null

    /**
     * Set by the Builder and used by show() and dismissAllowingStateLoss() to reach the fragment
     * manager; it is cleared on the first dismiss, so a later show() returns early.
     */
    private var activity: FragmentActivity? = null

    private val layoutId = R.layout.dialog_input_auto_confirm

    /**
     * Share of the display width given to the dialog window, for example 1080 px becomes 864 px.
     */
    private val widthRatio = 0.8

    // 标题
    private var title: CharSequence = ""

    // 弹窗的类型
    private var mode: DialogKind = DialogKind.DefaultKind

    // 输入的类型 默认是1 -> 纯整数
    private var inputType = InputType.TYPE_CLASS_NUMBER

    // UI控件
    private lateinit var titleView: TextView
    private lateinit var tipView: TextView

    /**
     * Container and field used only when mode is a CustomKind; it is left hidden for other modes.
     */
    private lateinit var inputArea: RelativeLayout
    private lateinit var editTextInput: QuickDelEditView

    /**
     * Container, field and digit-box row used for every non-CustomKind mode; menuLayout holds one
     * TextView per expected character.
     */
    private lateinit var lengthInputArea: RelativeLayout
    private lateinit var editText: EditText
    private lateinit var menuLayout: MenuLayout
    private lateinit var closeIcon: ImageView


    /**
     * These lifecycle overrides call super first and then forward the same event to
     * FragmentTrackHelper for analytics tracking.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重建后回调和参数已丢失，直接关闭弹窗
        if (savedInstanceState != null) {
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Dismissal goes ahead only if the fragment registered under the class-name tag is this
        // instance. Clearing activity first makes any repeated call find no fragment and do
        // nothing.
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(javaClass.name)
        activity = null
        if (fragment == this) {
            // 关闭前需要隐藏键盘
            when (mode) {
                is CustomKind -> hideKeyboard(editTextInput)
                else -> hideKeyboard(editText)
            }
            // The keyboard is hidden before super.dismissAllowingStateLoss(), while the field
            // still has its window token.
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Focus is requested at once, but showSoftInput runs 200 ms later through the view's message
     * queue, after onCreateDialog has returned the dialog. Nothing happens if the view is null.
     */
    fun showKeyboard(editText: View?) {
        if (editText != null && editText.context != null) {
            val manager = editText.context.getSystemService("input_method") as InputMethodManager
            editText.requestFocus()
            val runnable = ShowSoftInputRunnable(manager, editText)
            editText.postDelayed(runnable, 200)
        }
    }

    fun hideKeyboard(editText: View?) {
        if (editText != null && editText.context != null) {
            val manager = editText.context.getSystemService("input_method") as InputMethodManager
            // The token of the view's window tells the input method which window's keyboard to
            // close; flags 0 means no extra conditions.
            manager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        // createDialog must run first because it assigns the lateinit views. inputType is applied
        // only to the CustomKind field, so the digit-box EditText keeps its layout-defined type.
        editTextInput.inputType = inputType
        // 展示键盘
        when (mode) {
            is CustomKind -> showKeyboard(editTextInput)
            else -> showKeyboard(editText)
        }
        return dialog
    }

    // 重新复位输入状态
    private fun resetInputState() {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump when input
        // changes.
        tipView.visibility = View.INVISIBLE
        when (mode) {
            is CustomKind -> inputArea.setBackgroundResource(R.drawable.bg_input_area)
            else -> return
        }
    }

    /**
     * Rebuilds the row of digit boxes. removeAllViews keeps repeated calls from stacking old
     * boxes. For length 4, the row gets four boxes of 40 dp with a 10 dp divider; for length 6,
     * the divider is 3 dp; any length other than 3 to 6 gets no spacing.
     */
    private fun setupDigitBoxes(inputLength: Int) {
        // 重构数字框
        menuLayout.removeAllViews()
        menuLayout.setNumberPerLine(inputLength)
        menuLayout.setDeviderHorizontal(
            DialogBuilderFactory.dimens.dp(
                    when (inputLength) {
                        3, 4 -> 10F
                        5 -> 13F
                        6 -> 3F
                        else -> 0F
                    }
            ).toFloat()
        )

        for (i in 0 until inputLength) {
            val textView = TextView(getActivity())
            textView.setLayoutParams(ViewGroup.LayoutParams(
                    DialogBuilderFactory.dimens.dp(40F), DialogBuilderFactory.dimens.dp(40F)))
            textView.setBackgroundResource(R.drawable.bg_input_digit)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            textView.getPaint().setFakeBoldText(true)
            textView.setTextColor(getActivity()!!.getResources().getColor(R.color.input_digit_text))
            textView.setGravity(Gravity.CENTER)
            menuLayout.addView(textView)
        }
    }

    /**
     * Inflates the layout, binds every view, sizes the window and wires the listeners for the
     * chosen mode. It needs the fragment to be attached, because getActivity() is force-unwrapped.
     */
    fun createDialog(): Dialog {
        val activity = getActivity()!!
        val inflater = activity.getSystemService("layout_inflater") as LayoutInflater
        // With a null parent the root's own layout params are dropped; the width comes from the
        // window attributes below.
        val layout = inflater.inflate(layoutId, null)

        // 控件初始化
        titleView = layout.findViewById(R.id.title) as TextView
        tipView = layout.findViewById(R.id.tv_dialog_input_confirm_error) as TextView

        inputArea = layout.findViewById(R.id.rl_input_area) as RelativeLayout
        editTextInput = layout.findViewById(R.id.et_dialog_input) as QuickDelEditView

        lengthInputArea = layout.findViewById(R.id.rl_length_input_area) as RelativeLayout
        editText = layout.findViewById(R.id.et) as EditText
        menuLayout = layout.findViewById(R.id.menulayout) as MenuLayout
        closeIcon = layout.findViewById(R.id.iv_dialog_input_close) as ImageView

        // 初始化弹框
        val dialog = Dialog(activity, R.style.InputAutoConfirmDialog)
        dialog.setContentView(layout)
        val window = dialog.window
        val defaultDisplay = getActivity()!!.windowManager.defaultDisplay
        val p = window.attributes
        p.width = (defaultDisplay.width * widthRatio).toInt()
        window.attributes = p
        // Back presses and outside touches cannot close the dialog, so it ends only through a
        // callback that dismisses it or through the close icon.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // 标题
        if (title.isNotEmpty()) {
            // A plain String is treated as HTML markup; any other CharSequence, such as a prebuilt
            // Spanned, is shown unchanged.
            if (title is String) {
                titleView.text = Html.fromHtml(title as String)
            } else {
                titleView.text = title
            }
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }
        // The mode's code serves as the required input length for the filters, the box count and
        // the completion checks below.
        val inputLength: Int = mode.code()
        if (inputLength == 3 || inputLength == 4 || inputLength == 5 || inputLength == 6) {
            tipView.gravity = Gravity.CENTER
        } else {
            tipView.gravity = Gravity.START
        }

        when (mode) {
            is CustomKind -> {
                inputArea.visibility = View.VISIBLE
                editTextInput.hint = hint
                // LengthFilter caps the text at inputLength, so the equality check in
                // afterTextChanged is met exactly when the field becomes full.
                editTextInput.filters = arrayOf<InputFilter>(LengthFilter(inputLength))
                editTextInput.setTextCursorDrawable(DialogBuilderFactory.dimens.cursorDrawable())
                editTextInput.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        // 复位UI上的输入状态
                        resetInputState()
                        // The callback fires on every edit that leaves the text at full length.
                        // Deleting one character and typing it again reports the value again.
                        if (s.toString().length == inputLength) {
                            // The field's current text is passed, or an empty string if it has
                            // none.
                            inputCallback?.invoke(this@SFInputAutoConfirmDialogFragment, if (editTextInput.getText() != null && editTextInput.getText().length > 0) editTextInput.getText().toString() else "")
                        }
                    }
                })
            }

            else -> {
                lengthInputArea.visibility = View.VISIBLE
                setupDigitBoxes(inputLength)
                editText.filters = arrayOf<InputFilter>(LengthFilter(inputLength))
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        i: Int,
                        i2: Int,
                        i3: Int
                    ) {
                    }

                    override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

                    // On each edit, the first count boxes show the matching characters and the
                    // rest are cleared. With length 4 and text "12", the boxes read 1, 2, empty,
                    // empty.
                    override fun afterTextChanged(editable: Editable?) {
                        // The error state is reset only when some text remains, so clearing the
                        // field does not hide the tip.
                        if (!editable.isNullOrEmpty()) {
                            // 复位UI上的输入状态
                            resetInputState()
                        }
                        val count = editable?.length ?: 0
                        for (i in 0 until inputLength) {
                            if (i < count) (menuLayout.getChildAt(i) as TextView).text =
                                editable!![i].toString() else (menuLayout.getChildAt(i) as TextView).text =
                                null
                        }
                        // The full text is passed once all boxes are filled; the LengthFilter
                        // keeps count from going past inputLength.
                        if (count == inputLength) {
                            // 消费者层回调触发
                            inputCallback?.invoke(this@SFInputAutoConfirmDialogFragment, "$editable")
                        }
                    }
                })

                //禁用长按复制黏贴的文本菜单
                editText.isLongClickable = false

            }
        }
        // 不设置 就不会展示关闭按钮
        if (closeCallback == null) {
            closeIcon.visibility = View.GONE
        } else {
            closeIcon.visibility = View.VISIBLE
            closeIcon.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The close callback gets the current text of whichever field the mode
                            // uses, so it can tell what was typed before closing.
                            closeCallback?.invoke(this@SFInputAutoConfirmDialogFragment, if (mode is CustomKind) editTextInput.text.toString() else editText.text.toString())
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
        }

        return dialog
    }

    /**
     * Shows under the class name as tag. Skips if there is no activity, if this instance is already
     * added, if the activity is finishing, or if its state is saved.
     */
    fun show() {
        val manager = activity?.supportFragmentManager ?: return
        // The tag check keeps the same instance from being added twice, and the isStateSaved check
        // avoids committing a transaction after state is saved.
        if (manager.findFragmentByTag(javaClass.name) != this && activity?.isFinishing != true && !manager.isStateSaved) {
            show(manager.beginTransaction(), javaClass.name)
        }
    }

    /**
     * Collects the options and copies them straight into the fragment's private fields. Nothing
     * goes into the arguments Bundle, which is why onCreate closes a recreated instance.
     */
    class Builder(private val activity: FragmentActivity) {
        private var title: CharSequence = ""
        private var hint: String? = null
        private var mode: DialogKind = DialogKind.DefaultKind
        private var inputType = InputType.TYPE_CLASS_NUMBER
        private var inputCallback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null
        private var closeCallback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)? = null

        fun setTitle(title: CharSequence) = apply { this.title = title }
        fun setHint(hint: String?) = apply { this.hint = hint }
        fun setMode(mode: DialogKind) = apply { this.mode = mode }
        fun setInputType(inputType: Int) = apply { this.inputType = inputType }
        fun setInputCallback(callback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)?) = apply { this.inputCallback = callback }
        fun setCloseCallback(callback: ((SFInputAutoConfirmDialogFragment, String) -> Unit)?) = apply { this.closeCallback = callback }

        fun build(): SFInputAutoConfirmDialogFragment {
            val dialog = SFInputAutoConfirmDialogFragment()
            dialog.title = title
            dialog.hint = hint
            dialog.mode = mode
            dialog.inputType = inputType
            dialog.inputCallback = inputCallback
            dialog.closeCallback = closeCallback
            dialog.activity = activity
            // Sets the DialogFragment's own cancelable flag in addition to the Dialog-level
            // settings made in createDialog.
            dialog.isCancelable = false
            return dialog
        }
    }

    private class ShowSoftInputRunnable(
            private val manager: InputMethodManager,
            private val editText: View
    ) : Runnable {
        /**
         * Asks the input method to show the keyboard for the focused view, with no flags.
         */
        override fun run() {
            manager.showSoftInput(editText, 0)
        }
    }
}
