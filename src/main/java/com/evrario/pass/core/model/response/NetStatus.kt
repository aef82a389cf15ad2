package com.evrario.pass.core.model.response

/**
 * Sealed, so a when over NetStatus covers exactly NetStatusSuccess and NetStatusFailed.
 */
sealed class NetStatus
