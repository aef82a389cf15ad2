/*
 * Shows short toasts through PassManager.application, so every call needs PassManager.init first,
 * and offers an empty-input check that can warn the user.
 */
package com.evrario.sffood.user.lib.pass.util

import android.widget.Toast
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.PassManager

class ToastHelper {
    companion object {
        
        /**
         * 检查字段是否为空，如果为空则显示提示
         */
        fun checkEmptyAndWarn(text: String, showToast: Boolean): Boolean {
            // True means the text is empty; with showToast false it checks without showing any
            // message.
            if (text.isEmpty()) {
                if (showToast) {
                    showToastRes(AppResources.string.empty_input_tip)
                }
                return true
            }
            return false
        }
        
        fun showToast(msg: String) {
            Toast.makeText(PassManager.application, msg, Toast.LENGTH_SHORT).show()
        }
        
        fun showToastRes(resId: Int) {
            Toast.makeText(PassManager.application, PassManager.application.getString(resId), Toast.LENGTH_SHORT).show()
        }
    }
}
