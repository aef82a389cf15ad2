/*
 * Holds the four string arguments the password-change screen needs and rebuilds them from a
 * navigation Bundle. fromBundle checks companyId, jobNumber, oldPwd and changeToken in that order
 * and throws IllegalArgumentException at the first absent or null one, so an incomplete bundle
 * never produces an instance.
 */
package com.evrario.sffood.user.lib.pass.modifypwd

import android.os.Bundle
import androidx.navigation.NavArgs

data class ModifyPwdFragmentArgs(
    val companyId: String,
    val jobNumber: String,
    val oldPwd: String,
    val changeToken: String
) : NavArgs {
    companion object {
        /**
         * A key that is absent and a key present with a null value raise different messages. For
         * example, a bundle holding only companyId fails at jobNumber with the missing-argument
         * message and never reaches oldPwd.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): ModifyPwdFragmentArgs {
            // Sets the bundle's class loader to this class's own loader before any value is read.
            bundle.classLoader = ModifyPwdFragmentArgs::class.java.classLoader
            // Declared nullable because Bundle.getString can return null; the null check below
            // lets Kotlin smart-cast it to the non-null constructor parameter.
            val __companyId : String?
            if (bundle.containsKey("companyId")) {
                __companyId = bundle.getString("companyId")
                if (__companyId == null) {
                    throw IllegalArgumentException("Argument \"companyId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"companyId\" is missing and does not have an android:defaultValue")
            }
            val __jobNumber : String?
            if (bundle.containsKey("jobNumber")) {
                __jobNumber = bundle.getString("jobNumber")
                if (__jobNumber == null) {
                    throw IllegalArgumentException("Argument \"jobNumber\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"jobNumber\" is missing and does not have an android:defaultValue")
            }
            val __oldPwd : String?
            if (bundle.containsKey("oldPwd")) {
                __oldPwd = bundle.getString("oldPwd")
                if (__oldPwd == null) {
                    throw IllegalArgumentException("Argument \"oldPwd\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"oldPwd\" is missing and does not have an android:defaultValue")
            }
            val __changeToken : String?
            if (bundle.containsKey("changeToken")) {
                __changeToken = bundle.getString("changeToken")
                if (__changeToken == null) {
                    throw IllegalArgumentException("Argument \"changeToken\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"changeToken\" is missing and does not have an android:defaultValue")
            }
            // Reached only when all four values were present and non-null.
            return ModifyPwdFragmentArgs(__companyId, __jobNumber, __oldPwd, __changeToken)
        }
    }
}
