/*
 * Holds the arguments for the enterprise-auth screen and rebuilds them from a navigation Bundle.
 * fromBundle throws on the first of the four keys that is absent and also rejects null values for
 * the two non-null fields.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class EnterpriseAuthFragmentArgs(
    val phone: String?,
    val email: String?,
    val auditType: AuditType,
    val selfRegistrationToken: String
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EnterpriseAuthFragmentArgs {
            // This is set before reading so that the app's Parcelable or Serializable classes can
            // be unmarshalled from the Bundle.
            bundle.classLoader = EnterpriseAuthFragmentArgs::class.java.classLoader
            // phone and email may hold null, but their keys must still be present;
            // EnterpriseAuthFragment sends a null as an empty string in its request.
            val phone: String?
            if (bundle.containsKey("phone")) {
                phone = bundle.getString("phone")
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val email: String?
            if (bundle.containsKey("email")) {
                email = bundle.getString("email")
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            val auditType: AuditType?
            if (bundle.containsKey("auditType")) {
                // Enums are Serializable, so an enum AuditType passes this check.
                if (Parcelable::class.java.isAssignableFrom(AuditType::class.java) ||
                        Serializable::class.java.isAssignableFrom(AuditType::class.java)) {
                    auditType = bundle.get("auditType") as AuditType?
                } else {
                    throw UnsupportedOperationException(AuditType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (auditType == null) {
                    throw IllegalArgumentException("Argument \"auditType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditType\" is missing and does not have an android:defaultValue")
            }
            // Unlike phone and email, the token is non-null, so a key present with a null value
            // throws just as a missing key does.
            val selfRegistrationToken: String?
            if (bundle.containsKey("selfRegistrationToken")) {
                selfRegistrationToken = bundle.getString("selfRegistrationToken")
                if (selfRegistrationToken == null) {
                    throw IllegalArgumentException("Argument \"selfRegistrationToken\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"selfRegistrationToken\" is missing and does not have an android:defaultValue")
            }
            // The checks above guarantee that each value fits the nullability of its constructor
            // parameter.
            return EnterpriseAuthFragmentArgs(phone, email, auditType, selfRegistrationToken)
        }
    }
}
