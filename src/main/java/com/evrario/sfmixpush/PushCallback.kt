/*
 * Receives incoming text messages and notification clicks as parsed Message objects.
 */
package com.evrario.sfmixpush

import com.evrario.sfmixpush.modle.Message

interface PushCallback {
    fun onTextMessage(message: Message)
    fun onNotificationClick(message: Message)
}
