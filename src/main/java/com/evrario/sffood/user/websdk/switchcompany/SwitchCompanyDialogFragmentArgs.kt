/*
 * Carries the company array between navigation and the dialog as a Bundle. toBundle and fromBundle
 * use the same "companyList" key, and reading back fails if that array is absent or null.
 */
package com.evrario.sffood.user.websdk.switchcompany

import android.os.Bundle
import androidx.navigation.NavArgs
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel

data class SwitchCompanyDialogFragmentArgs(
    val companyList: Array<CompanyItemModel>
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("companyList", this.companyList)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SwitchCompanyDialogFragmentArgs {
            // Sets the class loader so the Parcelable elements can be unmarshalled as
            // CompanyItemModel.
            bundle.classLoader = SwitchCompanyDialogFragmentArgs::class.java.classLoader
            val __companyList : Array<CompanyItemModel>?
            if (bundle.containsKey("companyList")) {
                val __array = bundle.getParcelableArray("companyList")
                __companyList = if (__array != null) {
                    // Each element is cast one by one, so an element of another type throws
                    // ClassCastException.
                    Array(__array.size) { index -> __array[index] as CompanyItemModel }
                } else {
                    null
                }
                // A key that is present but holds null is rejected in the same way as a missing
                // key.
                if (__companyList == null) {
                    throw IllegalArgumentException("Argument \"companyList\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"companyList\" is missing and does not have an android:defaultValue")
            }
            return SwitchCompanyDialogFragmentArgs(__companyList)
        }
    }
}
