/*
 * Rebuilds this screen's navigation arguments from a Bundle and gives the holder value-style
 * hashing and text. fromBundle reads the five keys in a fixed order and throws at the first one
 * that is missing, so a caller must put every key, even when its value is null. Only companyList
 * and auditType must also hold non-null values.
 */
package com.evrario.sffood.user.lib.pass.choosecompany

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.evrario.sffood.user.lib.pass.login.AuditType
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel
import java.io.Serializable

class ChooseCompanyFragmentArgs(
    val companyList: Array<CompanyItemModel>,
    val phone: String?,
    val auditType: AuditType,
    val email: String?,
    val jobNumber: String?
) :
    NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChooseCompanyFragmentArgs {
            // Points the bundle at this class's loader so the app's own Parcelable and
            // Serializable types can be unmarshalled when their values are read.
            bundle.classLoader = ChooseCompanyFragmentArgs::class.java.classLoader
            val __companyList: Array<CompanyItemModel>
            if (bundle.containsKey("companyList")) {
                // getParcelableArray yields a Parcelable array, which cannot be cast to
                // Array<CompanyItemModel> as a whole. Each element is therefore cast into a new
                // typed array, and an element of any other type throws ClassCastException.
                val __array = bundle.getParcelableArray("companyList")
                if (__array != null) {
                    __companyList = Array(__array.size) {
                        __array[it] as CompanyItemModel
                    }
                } else throw IllegalArgumentException("Argument \"companyList\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"companyList\" is missing and does not have an android:defaultValue")
            }
            val __phone: String?
            if (bundle.containsKey("phone")) {
                // The key must be present, but its value may be null: a key mapped to null gives a
                // null phone, not an exception.
                __phone = bundle.getString("phone")
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val __auditType: AuditType?
            if (bundle.containsKey("auditType")) {
                // The value is read only if AuditType implements Parcelable or Serializable.
                // Otherwise every call fails here, even when the key holds a value.
                if (Parcelable::class.java.isAssignableFrom(AuditType::class.java) ||
                    Serializable::class.java.isAssignableFrom(AuditType::class.java)
                ) {
                    __auditType = bundle.get("auditType") as AuditType?
                } else throw UnsupportedOperationException(
                    AuditType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
                // Unlike the string arguments, a present key that holds null is rejected.
                if(__auditType == null) {
                    throw IllegalArgumentException("Argument \"auditType\" is marked as non-null but was passed a null value.")
                }
            } else throw IllegalArgumentException("Required argument \"auditType\" is missing and does not have an android:defaultValue")
            val __email: String?
            if (bundle.containsKey("email")) {
                // Same rule as phone: the key is required, but a null value is kept.
                __email = bundle.getString("email")
            } else throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            val __jobNumber: String?
            if (bundle.containsKey("jobNumber")) {
                __jobNumber = bundle.getString("jobNumber")
            } else throw IllegalArgumentException("Required argument \"jobNumber\" is missing and does not have an android:defaultValue")
            return ChooseCompanyFragmentArgs(__companyList, __phone, __auditType, __email, __jobNumber)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class.java != other::class.java) return false
        other as ChooseCompanyFragmentArgs

        if (companyList != other.companyList) return false
        if (phone != other.phone) return false
        if (auditType != other.auditType) return false
        if (email != other.email) return false
        if (jobNumber != other.jobNumber) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31, hashing the array by its content and counting null
        // strings as 0. For example, with all three strings null the result is 923521*c + 961*a,
        // where c is the array's content hash and a is the auditType hash.
        var result = companyList.contentHashCode()
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + auditType.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (jobNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints the array's elements rather than its identity.
        return "ChooseCompanyFragmentArgs(companyList=${companyList.contentToString()}, phone=$phone, auditType=$auditType, email=$email, jobNumber=$jobNumber)"
    }
}
