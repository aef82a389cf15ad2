/*
 * Keeps a NavDataModel both in Repository and in memory, and decides whether a route hides the nav
 * bar or back button. The cached value is read once, when the object is first used. saveDataToDisk
 * and clearData change the disk and the cache together. Both checks drop any query string, then
 * match the path by prefix against the stored list.
 */
package com.evrario.lib.support.websdk.nav

import com.evrario.lib.support.websdk.Repository

object NavHelper {

    private const val KEY_HIDE_TITLES_DATA = "KEY_HIDE_TITLES_DATA"

    /**
     * Null when nothing is stored, so any non-empty route is then reported as not hidden.
     */
    private var data = Repository.read<NavDataModel>(
        KEY_HIDE_TITLES_DATA,
        NavDataModel::class.java
    )

    fun saveDataToDisk(newValue: NavDataModel) {
        Repository.write(KEY_HIDE_TITLES_DATA, newValue)
        data = newValue
    }

    fun clearData() {
        Repository.remove(KEY_HIDE_TITLES_DATA)
        data = null
    }

    fun isNeedHideNavBar(navigateTo: String?): Boolean {
        // A null or empty route always counts as hidden.
        if (navigateTo.isNullOrEmpty()) return true
        // For example, "home/list?id=3" is checked as "home/list".
        val str = if (navigateTo.contains("?")) {
            navigateTo.substringBefore("?")
        } else {
            navigateTo
        }

        return isMatchRouteInList(str, hideBarRoutesList = data?.hideBarRoutesList)
    }

    fun isNeedHideNavBackBtn(navigateTo: String?): Boolean {
        if (navigateTo.isNullOrEmpty()) return true
        val str = if (navigateTo.contains("?")) {
            navigateTo.substringBefore("?")
        } else {
            navigateTo
        }

        return isMatchRouteInList(str, hideBackRoutesList = data?.hideBackRoutesList)
    }

    // A route matches when it begins with any non-empty entry of the list.
    private fun isMatchRouteInList(
        str: String,
        hideBarRoutesList: List<String>? = null,
        hideBackRoutesList: List<String>? = null
    ): Boolean {
        hideBarRoutesList?.let {
            if (it.any { s -> s.isNotEmpty() && str.startsWith(s) }) return true
        }

        hideBackRoutesList?.let {
            if (it.any { s -> s.isNotEmpty() && str.startsWith(s) }) return true
        }

        return false
    }

}
