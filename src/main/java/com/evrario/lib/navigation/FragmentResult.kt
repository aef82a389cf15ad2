package com.evrario.lib.navigation

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Result carried back to a source fragment through its arguments Bundle, so it is Parcelable like
 * the Bundle it holds.
 */
data class FragmentResult(val reqCode: Int, val rltCode: Int, val data: Bundle) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reqCode)
        dest.writeInt(rltCode)
        dest.writeBundle(data)
    }

    companion object CREATOR : Parcelable.Creator<FragmentResult> {
        override fun createFromParcel(source: Parcel): FragmentResult = FragmentResult(
            source.readInt(), source.readInt(), source.readBundle(FragmentResult::class.java.classLoader) ?: Bundle()
        )

        override fun newArray(size: Int): Array<FragmentResult?> = arrayOfNulls(size)
    }
}
