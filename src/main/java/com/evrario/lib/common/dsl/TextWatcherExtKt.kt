/*
 * Lets a wrapped TextView register TextWatcher callbacks as lambdas. addTextChangedListener builds
 * one anonymous TextWatcher that passes each of the three phases to its lambda when one is given
 * and skips the phase when the lambda is null. onTextChanged is a shortcut that supplies only the
 * during-change lambda.
 */
package com.evrario.lib.common.dsl

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

fun EditText.sf(): SfWrapper<EditText> {
    return SfWrapper(this)
}

fun SfWrapper<out TextView>.onTextChanged(callback: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
    addTextChangedListener(onChanged = callback)
}

fun SfWrapper<out TextView>.addTextChangedListener(
    beforeChanged: ((text: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null,
    onChanged: ((text: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null,
    afterChanged: ((editable: Editable?) -> Unit)? = null
) {
    // Each call adds a new watcher and none is removed here, so repeated calls stack listeners
    // that all fire.
    origin.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            beforeChanged?.invoke(text, start, count, after)
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            onChanged?.invoke(text, start, before, count)
        }

        override fun afterTextChanged(editable: Editable?) {
            afterChanged?.invoke(editable)
        }
    })
}
