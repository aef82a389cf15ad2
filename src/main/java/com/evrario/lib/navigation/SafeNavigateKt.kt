/*
 * Navigates from a wrapped fragment while recording which fragment started the move, so the
 * destination can find its source later. Both overloads put a SourceFragmentInfo, or with
 * isSkipAssignUniqueId the origin's own stored source, under SOURCE_FRAGMENT_INFO, then navigate.
 * Failures are logged and swallowed, so the caller gets no signal.
 */
package com.evrario.lib.navigation

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.evrario.lib.common.dsl.SfWrapper

fun SfWrapper<Fragment>.safeNavigate(
    directions: NavDirections,
    isSkipAssignUniqueId:Boolean = false
) {
    try {
        val spureInfo = if (!isSkipAssignUniqueId) {
            var uniId = getUniqueId(origin)
            // An id is created only when the origin lacks one, so repeated navigations from one
            // fragment reuse it.
            if (uniId.isEmpty()) {
                origin.createUniqueId()
                uniId = getUniqueId(origin)
            }
            SourceFragmentInfo(uniId)
        } else {
            // Forwards the origin's own source, so a result from the destination goes back past
            // the origin to whoever started it.
            origin.arguments?.getSerializable("SOURCE_FRAGMENT_INFO")
        }
        // NavDirections.arguments may build a new Bundle on each read, so the one written here is
        // the one passed on.
        val bd = directions.arguments
        bd.putSerializable("SOURCE_FRAGMENT_INFO", spureInfo)
        origin.findNavController().navigate(directions.actionId, bd)
    } catch (e: IllegalArgumentException) {
        Log.e("safeNavigate", "IllegalArgumentException")
        e.printStackTrace()
    } catch (e: IllegalStateException) {
        Log.e("safeNavigate", "IllegalStateException")
        e.printStackTrace()
    }
}

fun SfWrapper<Fragment>.safeNavigate(
    resId:Int,
    args: Bundle? = null,
    isSkipAssignUniqueId:Boolean = false
) {
    try {
        // A null args gets a fresh Bundle; otherwise the caller's Bundle is changed in place.
        val bd = args ?: Bundle()
        val spureInfo = if (!isSkipAssignUniqueId) {
            var uniId = getUniqueId(origin)
            if (uniId.isEmpty()) {
                origin.createUniqueId()
                uniId = getUniqueId(origin)
            }
            SourceFragmentInfo(uniId)
        } else {
            origin.arguments?.getSerializable("SOURCE_FRAGMENT_INFO")
        }
        bd.putSerializable("SOURCE_FRAGMENT_INFO", spureInfo)
        origin.findNavController().navigate(resId,bd)
    } catch (e: IllegalArgumentException) {
        Log.e("safeNavigate", "IllegalArgumentException")
        e.printStackTrace()
    } catch (e: IllegalStateException) {
        Log.e("safeNavigate", "IllegalStateException")
        e.printStackTrace()
    }
}
