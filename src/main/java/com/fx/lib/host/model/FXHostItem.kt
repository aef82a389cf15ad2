/*
 * One host address and a flag saying whether it is in use.
 */
package com.fx.lib.host.model

data class FXHostItem(
    val host: String,
    val use: Boolean
)
