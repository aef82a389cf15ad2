/*
 * Carries one upgrade offer as nullable strings: title, content, version, force flag, download URL
 * and size. It is Parcelable, so it can be passed between Android components.
 */
package com.evrario.upgrade.network.model

import android.os.Parcel
import android.os.Parcelable

data class Upgrade(var r_title: String? = null,
                   var r_content: String? = null,
                   var r_version: String? = null,
                   var r_force: String? = null,
                   var r_url: String? = null,
                   var r_size: String? = null ): Parcelable {
    /**
     * Reads the six strings in the same order that writeToParcel writes them. Changing one order
     * without the other shifts every field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(r_title)
        parcel.writeString(r_content)
        parcel.writeString(r_version)
        parcel.writeString(r_force)
        parcel.writeString(r_url)
        parcel.writeString(r_size)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Is it required to upgrade
    val isForce: Boolean get() = "1" == r_force

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel, and newArray returns an
     * all-null array of the given size.
     */
    companion object CREATOR : Parcelable.Creator<Upgrade> {
        override fun createFromParcel(parcel: Parcel): Upgrade {
            return Upgrade(parcel)
        }

        override fun newArray(size: Int): Array<Upgrade?> {
            return arrayOfNulls(size)
        }
    }
}
