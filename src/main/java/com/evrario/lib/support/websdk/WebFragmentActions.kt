package com.evrario.lib.support.websdk

import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.supportx.permission2.PermissionResult

// The helpers WebFragment builds its callbacks with.

internal fun createWebChromeClient(fragment: WebFragment) = WebFragmentChromeClient(fragment)

internal fun createBackPressedCallback(fragment: WebFragment) = BackPressedCallback(fragment)

internal fun navBackIconCallback(fragment: WebFragment) = OnPageTitleReceivedAction(fragment)

internal fun saveImageCallback(callback: String?, fragment: WebFragment) = SaveImageCallback(callback, fragment)

/**
 * handleWebSDK takes the fragment first, so the two arguments swap places here.
 */
internal fun handleWebSDKAction(webTaskModel: WebTaskModel, fragment: WebFragment) = handleWebSDK(fragment, webTaskModel)

internal fun uploadImagePermissionCallback(model: WebTaskModel, fragment: WebFragment, reason: String): (PermissionResult) -> Unit =
    UploadImagePermissionCallback(model, fragment, reason)

/**
 * defaultValue runs only for null or "", so a costly fallback costs nothing when the string has
 * text.
 */
internal inline fun String?.ifNullOrEmpty(defaultValue: () -> String): String = if (isNullOrEmpty()) defaultValue() else this
