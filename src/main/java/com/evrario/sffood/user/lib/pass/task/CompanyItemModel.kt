/*
 * A company entry with id, name and auth channel, all nullable strings. Gson field names are set
 * by SerializedName. It can travel both as an Android Parcelable and as a java.io.Serializable.
 * The Parcel constructor and writeToParcel must handle the fields in the same order, or the values
 * land in the wrong properties.
 */
package com.evrario.sffood.user.lib.pass.task

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CompanyItemModel(
    @SerializedName("companyId")
    val companyId: String? = null,
    @SerializedName("companyName")
    val companyName: String? = null,
    @SerializedName("authChannel")
    val authChannel: String? = null
) : Parcelable, Serializable {
    /**
     * Reads the three strings in the order writeToParcel writes them: companyId, companyName,
     * authChannel. A null written by writeString comes back as null, which the nullable fields
     * accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyId)
        parcel.writeString(companyName)
        parcel.writeString(authChannel)
    }

    /**
     * Returns 0 because the three fields are plain strings and hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CompanyItemModel> {
        override fun createFromParcel(parcel: Parcel): CompanyItemModel {
            return CompanyItemModel(parcel)
        }

        /**
         * Android uses newArray to size arrays when it unparcels a list of these, so each slot
         * starts null.
         */
        override fun newArray(size: Int): Array<CompanyItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
