package com.evrario.network.request

/**
 * Five singleton states for a request task; RequestTask starts in Failed.
 */
sealed class RequestState {

    object Success : RequestState()

    object Loading : RequestState()

    object Failed : RequestState()

    object Idle : RequestState()

    object Pending : RequestState()

}
