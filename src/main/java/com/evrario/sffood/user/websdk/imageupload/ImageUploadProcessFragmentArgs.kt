/*
 * Holds the upload screen's five navigation arguments, built from a Bundle by fromBundle. Every
 * key is required: a missing key or a null value throws IllegalArgumentException, so parsing
 * yields either a complete object or an exception. cameraType is read untyped with bundle.get and
 * cast, and is only allowed when its class is Parcelable or Serializable.
 */
package com.evrario.sffood.user.websdk.imageupload

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.evrario.sffood.user.websdk.CameraSelectTypeEnum

import java.io.Serializable

data class ImageUploadProcessFragmentArgs(
    val maxCount: Int,
    val path: String,
    val commitBtnText: String,
    val uploadFileName: String,
    val cameraType: CameraSelectTypeEnum
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageUploadProcessFragmentArgs {
            // Sets this class's loader on the bundle so Parcelable or Serializable values stored
            // in it can be unmarshalled.
            bundle.setClassLoader(ImageUploadProcessFragmentArgs::class.java.classLoader)
            val __maxCount : Int
            if (bundle.containsKey("maxCount")) {
                // An Int cannot be null, so only presence is checked; getInt runs after
                // containsKey confirms the key.
                __maxCount = bundle.getInt("maxCount")
            } else {
                throw IllegalArgumentException("Required argument \"maxCount\" is missing and does not have an android:defaultValue")
            }
            val __path : String?
            if (bundle.containsKey("path")) {
                __path = bundle.getString("path")
                // A key that is present but holds null, as after putString("path", null), is still
                // rejected.
                if (__path == null) {
                    throw IllegalArgumentException("Argument \"path\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"path\" is missing and does not have an android:defaultValue")
            }
            val __commitBtnText : String?
            if (bundle.containsKey("commitBtnText")) {
                __commitBtnText = bundle.getString("commitBtnText")
                if (__commitBtnText == null) {
                    throw IllegalArgumentException("Argument \"commitBtnText\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"commitBtnText\" is missing and does not have an android:defaultValue")
            }
            val __uploadFileName : String?
            if (bundle.containsKey("uploadFileName")) {
                __uploadFileName = bundle.getString("uploadFileName")
                if (__uploadFileName == null) {
                    throw IllegalArgumentException("Argument \"uploadFileName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"uploadFileName\" is missing and does not have an android:defaultValue")
            }
            val __cameraType : CameraSelectTypeEnum?
            if (bundle.containsKey("cameraType")) {
                // The check is made on the declared class, not on the stored value, so it gives
                // the same answer on every call.
                if (Parcelable::class.java.isAssignableFrom(CameraSelectTypeEnum::class.java) ||
                        java.io.Serializable::class.java.isAssignableFrom(CameraSelectTypeEnum::class.java)) {
                    // A stored value of some other type makes this cast throw ClassCastException
                    // instead of one of the messages below.
                    __cameraType = bundle.get("cameraType") as CameraSelectTypeEnum?
                } else {
                    throw UnsupportedOperationException(CameraSelectTypeEnum::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__cameraType == null) {
                    throw IllegalArgumentException("Argument \"cameraType\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"cameraType\" is missing and does not have an android:defaultValue")
            }
            // Arguments are passed in the same order as the constructor parameters.
            return ImageUploadProcessFragmentArgs(__maxCount, __path, __commitBtnText, __uploadFileName, __cameraType)
        }
    }
}
