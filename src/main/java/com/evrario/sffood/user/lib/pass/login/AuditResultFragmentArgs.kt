/*
 * Holds the arguments of the audit result screen and rebuilds them from a navigation Bundle.
 * fromBundle requires every key to be present and throws IllegalArgumentException otherwise.
 * email, phone and jobNum may carry null values, while a null companyId or auditType is rejected.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class AuditResultFragmentArgs(
    val email: String?,
    val phone: String?,
    val jobNum: String?,
    val companyId: String,
    val auditType: AuditType
) : NavArgs {

    companion object {
        @JvmStatic

        fun fromBundle(bundle: Bundle): AuditResultFragmentArgs {

            // The class loader is set so that the enum stored in the Bundle can be deserialized
            // with this module's classes.
            bundle.classLoader = AuditResultFragmentArgs::class.java.classLoader

            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")

            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and " +
                        "does not have an android:defaultValue")

            }

            val __phone : String?
            if (bundle.containsKey("phone")) {
                __phone = bundle.getString("phone")

            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and " +
                        "does not have an android:defaultValue")

            }

            val __jobNum : String?
            if (bundle.containsKey("jobNum")) {
                __jobNum = bundle.getString("jobNum")

            } else {
                throw IllegalArgumentException("Required argument \"jobNum\" is missing and " +
                        "does not have an android:defaultValue")

            }

            val __companyId : String?
            if (bundle.containsKey("companyId")) {
                // Bundle.getString returns null when the key holds a value of another type, so
                // such a value is rejected by the null check below.
                __companyId = bundle.getString("companyId")

                if (__companyId == null) {
                    throw IllegalArgumentException("Argument \"companyId\" is marked as non-null " +
                            "but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"companyId\" is missing and " +
                        "does not have an android:defaultValue")
            }

            val __auditType : AuditType?
            if (bundle.containsKey("auditType")) {
                // An enum is always Serializable, so for AuditType this check passes and the value
                // is read with the generic get and then cast.
                if (Parcelable::class.java.isAssignableFrom(AuditType::class.java) ||
                        Serializable::class.java.isAssignableFrom(AuditType::class.java)) {
                    __auditType = bundle.get("auditType") as AuditType?

                } else {
                    throw UnsupportedOperationException(AuditType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")

                }
                if (__auditType == null) {
                    throw IllegalArgumentException("Argument \"auditType\" is marked as " +
                            "non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditType\" is missing and " +
                        "does not have an android:defaultValue")
            }
            // The values are passed in constructor order, so an order change in the data class
            // must be mirrored here.
            return AuditResultFragmentArgs(__email, __phone, __jobNum, __companyId, __auditType)

        }
    }
}
