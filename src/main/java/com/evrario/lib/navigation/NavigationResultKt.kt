/*
 * Adds request and result codes to navigation: navigateForResult stores the request code,
 * setNavResult pairs it with a result in the destination's arguments, and onDestroySupport hands
 * that pair to the source once.
 */
package com.evrario.lib.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evrario.lib.common.dsl.wrapFragment

fun <F> F.navigateForResult(actionId: Int, reqCode:Int,args: Bundle?) where F : Fragment, F : NavResultListener {
    createUniqueId()
    val bd = Bundle().apply {
        putInt("wo_shi_ce_shi_req_code", reqCode)
        // Caller args are copied after the request code, so an entry under the same key overrides
        // it.
        args?.let { aa ->
            putAll(aa)
        }
    }
    wrapFragment(this).safeNavigate(actionId, args = bd)
}

fun <F> F.setNavResult(rltCode:Int, rltData: Bundle) where F:Fragment,F:NavResultListener {
    this.arguments?.let {
        // An absent key gives 0; a later call replaces any earlier result.
        val reqCode = it.getInt("wo_shi_ce_shi_req_code")
        val results = FragmentResult(reqCode , rltCode, rltData)
        requireArguments().putParcelable("wo_shi_ce_shi_rlt_data", results)
    }
}

fun <F> F.onDestroySupport() where F:Fragment,F:NavResultListener {
    // Delivers the result to the source fragment only once
    if (arguments?.getBoolean("lib_navigation_support_destroy_exec") == true) {
        return
    }
    arguments?.putBoolean("lib_navigation_support_destroy_exec",true)
    // findSource calls requireActivity, so this must run while the fragment is still attached.
    arguments?.getParcelable<FragmentResult>("wo_shi_ce_shi_rlt_data")?.let {
        (findSource() as? NavResultListener)?.onFragmentResult(it.reqCode,it.rltCode,it.data)
    }
}
