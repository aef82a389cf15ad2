/*
 * Converts seven navigation arguments between a typed data class and an Android Bundle, using each
 * property name as its key. toBundle writes every value under its key. fromBundle reads them back,
 * requiring each key to be present and each non-primitive value to be non-null, and throws
 * IllegalArgumentException when one is not. The audit type is stored and read as Parcelable or
 * Serializable depending on which interface the AuditType class implements, so both directions
 * must use the same key strings and the same type test.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class ChangeInfoFragmentArgs(
    val jobNum: String,
    val name: String,
    val phone: String,
    val email: String,
    val companyId: Long,
    val authId: String,
    val auditType: AuditType
) : NavArgs {
    /**
     * Fills a fresh Bundle, so any extra keys a caller needs must be added to the returned object
     * afterwards.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("jobNum", this.jobNum)
        __result.putString("name", this.name)
        __result.putString("phone", this.phone)
        __result.putString("email", this.email)
        __result.putLong("companyId", this.companyId)
        __result.putString("authId", this.authId)
        // The test runs on the AuditType class, not the instance, so every call takes the same
        // branch; Java enums implement Serializable, so an enum takes the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(AuditType::class.java)) {
            __result.putParcelable("auditType", this.auditType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AuditType::class.java)) {
            __result.putSerializable("auditType", this.auditType as Serializable)
        } else {
            // Reached only when AuditType implements neither interface; no Bundle is returned in
            // that case.
            throw UnsupportedOperationException(AuditType::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChangeInfoFragmentArgs {
            // The bundle's class loader is set before any read so that the Parcelable or
            // Serializable auditType can be unmarshalled with this app's classes.
            bundle.classLoader = ChangeInfoFragmentArgs::class.java.classLoader
            val __jobNum : String?
            if (bundle.containsKey("jobNum")) {
                __jobNum = bundle.getString("jobNum")
                if (__jobNum == null) {
                    throw IllegalArgumentException("Argument \"jobNum\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"jobNum\" is missing and does not have an android:defaultValue")
            }
            val __name : String?
            if (bundle.containsKey("name")) {
                __name = bundle.getString("name")
                if (__name == null) {
                    throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
            }
            val __phone : String?
            if (bundle.containsKey("phone")) {
                __phone = bundle.getString("phone")
                if (__phone == null) {
                    throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            // This is the only argument without a null check, because a Kotlin Long here is a
            // primitive.
            val __companyId : Long
            if (bundle.containsKey("companyId")) {
                // If the key holds a value that is not a long, getLong returns 0 instead of
                // throwing, so a wrong type becomes companyId 0.
                __companyId = bundle.getLong("companyId")
            } else {
                throw IllegalArgumentException("Required argument \"companyId\" is missing and does not have an android:defaultValue")
            }
            val __authId : String?
            if (bundle.containsKey("authId")) {
                __authId = bundle.getString("authId")
                if (__authId == null) {
                    throw IllegalArgumentException("Argument \"authId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"authId\" is missing and does not have an android:defaultValue")
            }
            val __auditType : AuditType?
            if (bundle.containsKey("auditType")) {
                if (Parcelable::class.java.isAssignableFrom(AuditType::class.java) ||
                        Serializable::class.java.isAssignableFrom(AuditType::class.java)) {
                    // bundle.get returns the raw stored object; a value of another type fails this
                    // cast with ClassCastException, while null passes through to the check below.
                    __auditType = bundle.get("auditType") as AuditType?
                } else {
                    throw UnsupportedOperationException(AuditType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Both missing keys and keys present with null end in an exception, so no default
                // value exists for any argument.
                if (__auditType == null) {
                    throw IllegalArgumentException("Argument \"auditType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditType\" is missing and does not have an android:defaultValue")
            }
            // Each local has passed its null check, so smart casts let the nullable locals fill
            // the non-null constructor parameters.
            return ChangeInfoFragmentArgs(__jobNum, __name, __phone, __email, __companyId,
                    __authId, __auditType)
        }
    }
}
