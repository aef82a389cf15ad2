/*
 * Tracks a group of EditText fields and tells a listener whether every one of them holds text.
 * Each added editor gets a watcher that updates a shared set of filled tags, rescans all editors
 * and then reports onAllFilled or onNotAllFilled. Each add also resets IME actions, so only the
 * last editor shows Done.
 */
package com.evrario.sffood.user.lib.pass.view

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText

class EditTextGroup(private val groupListener: GroupStateListener) {

    private val editors = mutableListOf<EditText>()
    /**
     * Watchers share this set by tag. Tags must be distinct, or two editors count as one and the
     * all-filled state is never reached.
     */
    private val filledTags = mutableSetOf<String>()

    fun getEditorCount() = editors.size

    interface GroupStateListener {
        fun onAllFilled()
        fun onNotAllFilled()
    }

    /**
     * The tag is stored on the view because collectFilledTags casts it back to String. Text
     * already present is counted here, since no change event fires for it.
     */
    fun addEditor(editText: EditText, tag: String) {
        editText.tag = tag
        editText.addTextChangedListener(GroupCountWatcher(filledTags, tag))
        if (editText.editableText.isNotEmpty()) {
            filledTags.add(tag)
        }
        editors.add(editText)
        // This runs again on each add. With three editors, the first two get Next and the third
        // gets Done, and the editor that was last before is switched back to Next.
        editors.forEach {
            if (it != editors.last()) {
                it.imeOptions = EditorInfo.IME_ACTION_NEXT
            } else {
                it.imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }
    }

    /**
     * This only adds tags. A cleared field has already been removed in afterTextChanged before
     * this rescan runs.
     */
    private fun collectFilledTags() {
        editors.forEach {
            if (it.editableText.isNotEmpty()) {
                filledTags.add(it.tag as String)
            }
        }
    }


    inner open class CountTextWatcher(private val countSet: MutableSet<String>, private val editorTag: String) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (s.isEmpty()) {
                countSet.remove(editorTag)
            } else {
                countSet.add(editorTag)
            }
            onCountChanged()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        open fun onCountChanged() {}
    }

    inner class GroupCountWatcher(countSet: MutableSet<String>, editorTag: String) : CountTextWatcher(countSet, editorTag) {
        /**
         * Runs on every text change, so the listener can get the same state repeatedly. With 3
         * editors and 2 filled it calls onNotAllFilled, and once the third gets text it calls
         * onAllFilled.
         */
        override fun onCountChanged() {
            collectFilledTags()
            if (filledTags.size >= getEditorCount()) {//当完整的有getEditorCount()个文本框有内容的时候
                groupListener.onAllFilled()
            } else if (filledTags.size >= 0) {
                groupListener.onNotAllFilled()
            }
        }
    }
}
