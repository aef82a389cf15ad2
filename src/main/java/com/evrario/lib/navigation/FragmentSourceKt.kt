/*
 * Stores an id in a fragment's arguments and finds the fragment again by that id. A destination
 * keeps a SourceFragmentInfo under SOURCE_FRAGMENT_INFO; findSource reads it and searches the
 * activity's fragment tree, depth first, for the matching id.
 */
package com.evrario.lib.navigation

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManagerHelper

fun Fragment.createUniqueId() {
    // Shape: class simple name, a random double below 1000, then current millis, joined by dashes.
    val uniqueStr = "${this::class.java.simpleName}-${Math.random() * 1000}-${System.currentTimeMillis()}"
    val bd = Bundle().apply {
        putString("SF_FRAGMENT_UNIQUE_ID", uniqueStr)
    }
    // Existing arguments are kept and only the id key is added or replaced, so each call gives the
    // fragment a new id.
    if (arguments == null) {
        arguments = bd
    } else {
        arguments?.apply {
            putAll(bd)
        }
    }

}

fun getUniqueId(fragment: Fragment): String {
    val fakeUniqueId = ""
    val uniqueId = try {
        // A missing arguments Bundle or id key yields the empty string, never null.
        fragment.arguments?.getString("SF_FRAGMENT_UNIQUE_ID") ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    Log.e("FragmentCallback", "1 uniqueId isNull ${uniqueId == null}, value $uniqueId")
    return if (uniqueId.isNotEmpty()) {
        uniqueId
    }else {
        fakeUniqueId
    }
}

private fun getSourceFragmentInfo(fragment: Fragment): SourceFragmentInfo? {
    return fragment.arguments?.getSerializable("SOURCE_FRAGMENT_INFO") as? SourceFragmentInfo
}

fun Fragment.findSource(): Fragment? {
    val info = getSourceFragmentInfo(this) ?: return null
    val fm = requireActivity().supportFragmentManager
    return findFragmentByTag(fm, info.uniqueId)
}

// Searches the active fragments, and recursively their children, for the one whose unique id equals tag
fun findFragmentByTag(fragmentManager: FragmentManager, tag: String): Fragment? {
    // Each fragment is checked before its children, so the first match in this order wins; an
    // exception while reading any id ends the whole search with null.
    FragmentManagerHelper.supportActive(fragmentManager).forEach { instance ->
        if (instance == null) {
            return@forEach
        }
        val uniqueId = try {
            getUniqueId(instance)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("FragmentCallback", "蹦到这了")
            return null
        }
        Log.e("FragmentCallback", "2 uniqueId isNull ${uniqueId == null}, value $uniqueId")
        if (uniqueId == tag) {
            return instance
        }
        val r = findFragmentByTag(instance.childFragmentManager, tag)
        if (r != null) {
            return r
        }
    }
    return null
}
