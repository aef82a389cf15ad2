/*
 * Turns a map of keys to id lists into gray id JSON. An empty map gives "", and {"x": ["1","2"]}
 * gives uniqueKey x with ids "1,2".
 */
package com.evrario.upgrade.network.model

import com.google.gson.Gson

internal fun Map<String, List<String>>.formatReqParam(): String {
    if(this.isEmpty()) return ""
    val list = ArrayList<UpgradeGrayIdModel>()
    this.forEach { (key, arr) ->
        list.add(UpgradeGrayIdModel(key, arr.joinToString(",")))
    }
    return Gson().toJson(UpgradeGrayIdListModel(list))
}
