/*
 * Lets a source fragment receive a result; the default body ignores it.
 */
package com.evrario.lib.navigation

import android.os.Bundle

interface NavResultListener {

    fun onFragmentResult(reqCode:Int , rltCode:Int, data: Bundle){
    }
}
