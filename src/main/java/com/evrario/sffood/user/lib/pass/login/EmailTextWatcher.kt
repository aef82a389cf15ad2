/*
 * Pushes each edit of the email field into the fragment's smsViewModel.emailText, writing only
 * when the text differs, so the LiveData observer that calls setText does not loop.
 */
package com.evrario.sffood.user.lib.pass.login

import android.text.Editable
import android.text.TextWatcher

class EmailTextWatcher(private val fragment: LoginEmailSmsFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (s.toString() != fragment.smsViewModel.emailText.value) {
            fragment.smsViewModel.emailText.value = s.toString()
        }
    }

}
