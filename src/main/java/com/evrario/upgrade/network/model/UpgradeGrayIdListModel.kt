/*
 * Wraps the gray id entries in a single list for JSON and serialization.
 */
package com.evrario.upgrade.network.model

import java.io.Serializable

data class UpgradeGrayIdListModel(val list: List<UpgradeGrayIdModel>) : Serializable
