/*
 * Models a host-config response that holds an optional host list for each project plus a fallback
 * list, and returns the list for a given project name.
 */
package com.fx.lib.host.model

data class FXHostResp(
    val user_hosts: List<FXHostItem>?,
    val merchant_hosts: List<FXHostItem>?,
    val dispatcher_hosts: List<FXHostItem>?,
    val operator_hosts: List<FXHostItem>?,
    val pos_hosts: List<FXHostItem>?,
    val tv_hosts: List<FXHostItem>?,
    val buffet_hosts: List<FXHostItem>?,
    val default: List<FXHostItem>?
) {
    /**
     * The name must match exactly, so a null or unlisted name such as "User" gets default, and the
     * chosen list may itself be null.
     */
    fun hostList(projectName: String?): List<FXHostItem>? {
        return when (projectName) {
            "user" -> user_hosts
            "merchant" -> merchant_hosts
            "dispatcher" -> dispatcher_hosts
            "operator" -> operator_hosts
            "pos" -> pos_hosts
            "tv" -> tv_hosts
            "buffet" -> buffet_hosts
            else -> default
        }
    }
}
