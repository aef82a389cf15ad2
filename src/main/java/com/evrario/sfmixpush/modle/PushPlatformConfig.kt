/*
 * Names the push provider that SFMixPushManager.init registers with, such as JPush.
 */
package com.evrario.sfmixpush.modle

sealed class PushPlatformConfig {
  object JPush : PushPlatformConfig()
}
