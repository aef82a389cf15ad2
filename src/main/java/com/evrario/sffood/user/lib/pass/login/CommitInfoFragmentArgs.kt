/*
 * Holds the seven arguments for the commit-info screen and rebuilds them from a navigation Bundle.
 * fromBundle reads the keys one after another and throws on the first key that is absent, so every
 * key must be present even where its value may be null. Only once all keys have been read does it
 * build the object, which the screen then receives as its NavArgs.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * The three String fields are nullable but still required: a key mapped to null gives null, while
 * a missing key throws.
 */
data class CommitInfoFragmentArgs(
    val isNeedJobNum: Boolean,
    val isNeedName: Boolean,
    val companyId: Long,
    val phone: String?,
    val auditType: AuditType,
    val email: String?,
    val jobNum: String?
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CommitInfoFragmentArgs {
            // This is set before any read so that a Parcelable or Serializable value such as
            // auditType is unmarshalled with this app's class loader.
            bundle.classLoader = CommitInfoFragmentArgs::class.java.classLoader
            val isNeedJobNum: Boolean = if (bundle.containsKey("isNeedJobNum")) {
                bundle.getBoolean("isNeedJobNum")
            } else {
                throw IllegalArgumentException("Required argument \"isNeedJobNum\" is missing and does not have an android:defaultValue")
            }
            val isNeedName: Boolean = if (bundle.containsKey("isNeedName")) {
                bundle.getBoolean("isNeedName")
            } else {
                throw IllegalArgumentException("Required argument \"isNeedName\" is missing and does not have an android:defaultValue")
            }
            val companyId: Long = if (bundle.containsKey("companyId")) {
                bundle.getLong("companyId")
            } else {
                throw IllegalArgumentException("Required argument \"companyId\" is missing and does not have an android:defaultValue")
            }
            val phone: String?
            if (bundle.containsKey("phone")) {
                phone = bundle.getString("phone")
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val auditType: AuditType?
            if (bundle.containsKey("auditType")) {
                // Enum classes are Serializable, so an enum AuditType passes this check; the else
                // branch is reached only by a type that is neither Parcelable nor Serializable.
                if (Parcelable::class.java.isAssignableFrom(AuditType::class.java) ||
                        Serializable::class.java.isAssignableFrom(AuditType::class.java)) {
                    auditType = bundle.get("auditType") as AuditType?
                } else {
                    throw UnsupportedOperationException(AuditType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A present key holding null is rejected because auditType is non-null in the
                // constructor.
                if (auditType == null) {
                    throw IllegalArgumentException("Argument \"auditType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"auditType\" is missing and does not have an android:defaultValue")
            }
            val email: String?
            if (bundle.containsKey("email")) {
                email = bundle.getString("email")
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            val jobNum: String?
            if (bundle.containsKey("jobNum")) {
                jobNum = bundle.getString("jobNum")
            } else {
                throw IllegalArgumentException("Required argument \"jobNum\" is missing and does not have an android:defaultValue")
            }
            // The arguments go in constructor order, and auditType is smart-cast to non-null by
            // the null check above.
            return CommitInfoFragmentArgs(isNeedJobNum, isNeedName, companyId, phone, auditType,
                    email, jobNum)
        }
    }
}
