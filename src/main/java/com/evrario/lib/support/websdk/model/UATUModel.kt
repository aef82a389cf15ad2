/*
 * Holds an action string with an optional, nullable list of plugin models.
 */
package com.evrario.lib.support.websdk.model

data class UATUModel(
    val action:String,
    val plugins: List<WebPluginModel>? = null
)
