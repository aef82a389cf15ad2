/*
 * Success-or-failure outcome as two singleton cases carrying no data.
 */
package com.evrario.sffood.user.lib.pass

sealed class PassResult {
    object SuccessResult : PassResult()
    object FailureResult : PassResult()
}
