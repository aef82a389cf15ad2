/*
 * Holds the app id, key, cuid and URL used to build and sign requests.
 */
package com.evrario.sfmixpush.modle

import java.io.Serializable

data class CommonConfig(
  val appId: String,
  val appKey: String,
  val pushUrl: String,
  val cuid: String
) : Serializable
