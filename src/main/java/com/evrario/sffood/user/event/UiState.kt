package com.evrario.sffood.user.event

import com.evrario.lib.eventbus.EventBean

/**
 * The state of the signed-in UI; Empty once the session has ended.
 */
sealed class UiState : EventBean {
    /**
     * A single object, so the == check in MainActivity matches it.
     */
    object Empty : UiState()
}
