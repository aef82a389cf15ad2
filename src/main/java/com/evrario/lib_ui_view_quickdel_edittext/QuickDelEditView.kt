/*
 * An EditText that shows a clear icon at its right end and empties the text when that icon is
 * tapped. Text and focus changes both go through setQuickDelDrawable, which shows the icon only
 * while quick delete is enabled, the text is non-empty and the caller passes true. Focus changes
 * pass the focus state, and finished edits always pass true. Outside code listens through the
 * OnFocusListener and TextChangeListener fields; the focus and after-text callbacks run after the
 * icon has been updated.
 */
package com.evrario.lib_ui_view_quickdel_edittext

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes

open class QuickDelEditView(context: Context, attrs: AttributeSet) : EditText(context, attrs) {

    private var clearDrawable: Drawable? = null

    // 内容变化的监听
    var mOnTextWatcher: TextChangeListener? = null

    // 焦点变化监听
    var mOnFocusListener: OnFocusListener? = null

    // 设置焦点变化监听
    fun setOnFocusListener(onfocusListener: OnFocusListener) {
        mOnFocusListener = onfocusListener
    }

    // 设置内容变化监听
    fun setOnTextWatcher(textWatcher: TextChangeListener) {
        mOnTextWatcher = textWatcher
    }

    // 是否可以删除，默认true
    private var quickDelEnabled = true

    private var mContext: Context? = context

    init {
        init()
    }

    @SuppressLint("InlinedApi")
    private fun init() {

        // Drawable需要setBounds()才會顯示，顯示範圍在setQuickDelDrawable()中設定
        clearDrawable = mContext!!.resources.getDrawable(R.drawable.ic_quick_del)

        // 當輸入框發生變化時的處理
        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mOnTextWatcher?.onTextChanged3(s, start, before, count)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                mOnTextWatcher?.onBeforeTextChanged(s, start, count, after)
            }

            override fun afterTextChanged(s: Editable) {
                // True is passed whatever the focus is, so any edit that leaves text behind shows
                // the icon even on an unfocused field.
                setQuickDelDrawable(true)
                mOnTextWatcher?.onAfterTextChanged(s)
            }
        })

        // 当焦点变化时的处理，用于处理删除按键的显示
        super.setOnFocusChangeListener(object : View.OnFocusChangeListener {

            // This listener is registered through super in init, and a later
            // setOnFocusChangeListener call on this view would replace it, so outside focus
            // listeners attach through setOnFocusListener and the icon updates keep running.
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // 只有在輸入框內容大於零且獲得焦點的時候才顯示清除圖標，其他時候則隱藏
                setQuickDelDrawable(hasFocus)
                mOnFocusListener?.onFocusChange2(view, hasFocus)
            }
        })
    }


    /**
     * 同时设置是否可以快速删除
     *
     * @param isEnable
     */
    override fun setEnabled(isEnable: Boolean) {
        quickDelEnabled = isEnable
        super.setEnabled(isEnable)
    }

    fun setQuickDelEnable(enable: Boolean) {
        // Only stores the flag; the icon changes on the next call to setQuickDelDrawable, which
        // comes from a focus change, an edit or setText.
        quickDelEnabled = enable
    }

    /**
     * 设置是否显示
     *
     * @param isVisible
     */
    fun setQuickDelDrawable(isVisible: Boolean) {
        if (quickDelEnabled) {
            if (length() > 0 && isVisible) {
                // Bounds of 40 by 40 plus a padding of 20 make up the extra right padding that
                // onTouchEvent reads back as the tap area.
                setCompoundDrawablePadding(20)
                clearDrawable?.setBounds(0, 0, 40, 40)
                setCompoundDrawables(null, null, clearDrawable, null)
            } else {
                hideQuickDelDrawable(true)
            }
        } else {
            setCompoundDrawables(null, null, null, null)
        }
    }

    fun hideQuickDelDrawable(ifHideDel: Boolean) {
        if (ifHideDel) {
            setCompoundDrawables(null, null, null, null)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType) {
        super.setText(text, type)
        // super.setText has already run afterTextChanged, which may have shown the icon; this call
        // hides it again, so text set in code leaves the icon hidden until the next edit or focus
        // gain.
        setQuickDelDrawable(false)
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当我们按下的位置在EditText的宽度-图标到控件右边的间距-图标的宽度 和
     * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
     * 竖直方向没有考虑
     *
     * @param event
     * @return
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val cdl = compoundDrawables
        val editDrawable = cdl[2]

        if (event.action == MotionEvent.ACTION_UP && editDrawable != null) {
            val x = event.x
            // Only x is tested, against the band between the drawable's left edge and the right
            // padding. With width 500, paddingRight 10, a 40 px icon and drawable padding 20,
            // totalPaddingRight is 70, so a tap with 430 < x < 490 clears the text; the event
            // still goes on to super.
            if (x > width - totalPaddingRight && x < width - paddingRight) {
                setText("")
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * 通过反射设置光标样式
     * @param resId
     */
    final override fun setTextCursorDrawable(@DrawableRes resId: Int) {
        // Writes the resource id into TextView's private cursor field by reflection; any exception
        // is swallowed, so where the field cannot be reached the call does nothing.
        try {
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f.set(this, resId)
        } catch (ignored: Exception) {
        }

    }


    interface OnFocusListener {
        fun onFocusChange2(view: View, hasFocus: Boolean)
    }

    interface TextChangeListener {

        fun onTextChanged3(s: CharSequence, start: Int, before: Int, count: Int)
        fun onBeforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
        fun onAfterTextChanged(s: Editable)
    }


}
