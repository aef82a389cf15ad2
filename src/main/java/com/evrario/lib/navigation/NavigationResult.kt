package com.evrario.lib.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Call form of setNavResult for fragments that are not NavResultListeners themselves.
 */
object NavigationResult {
    @JvmStatic
    fun withResultCode(fragment: Fragment, rltCode: Int, rltData: Bundle) {
        fragment.arguments?.let {
            it.putParcelable("wo_shi_ce_shi_rlt_data", FragmentResult(it.getInt("wo_shi_ce_shi_req_code"), rltCode, rltData))
        }
    }
}
