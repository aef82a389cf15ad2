/*
 * Builds argument-free navigation directions to the loginAction id.
 */
package com.evrario.sffood.user.lib.pass

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LoginNavigation {

    companion object {
        fun createLoginAction(): NavDirections {
            return ActionOnlyNavDirections(R.id.loginAction)
        }
    }

}
