/*
 * One gray entry: a key and its ids joined by commas.
 */
package com.evrario.upgrade.network.model

import java.io.Serializable

data class UpgradeGrayIdModel(val uniqueKey: String, val ids: String): Serializable
