/*
 * Saves fsUss and ussExtend in PassManager, then passes SuccessResult to the host Activity as a
 * LoginDelegate.
 */
package com.evrario.sffood.user.lib.pass

import androidx.fragment.app.Fragment

fun Fragment.launchLogin(fsUss: String, ussExtend: String) {
    try {
        PassManager.fsUss = fsUss
        PassManager.ussExtend = ussExtend
        (requireActivity() as LoginDelegate).onLoginAction(PassResult.SuccessResult)
    } catch (classCastException: ClassCastException) {
        // Reached when the Activity is not a LoginDelegate; PassManager already holds the new
        // values by then.
        throw ClassCastException("Activity 得继承 ILoginDelegate 接口啊")
    }
}

/** The call form with the fragment as first argument. */
@JvmName("launchLoginFrom")
fun launchLogin(context: Fragment, fsUss: String, ussExtend: String) = context.launchLogin(fsUss, ussExtend)
