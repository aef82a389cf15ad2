/*
 * Callback the host Activity implements to receive a login PassResult.
 */
package com.evrario.sffood.user.lib.pass

interface LoginDelegate {
    fun onLoginAction(result: PassResult)
}
