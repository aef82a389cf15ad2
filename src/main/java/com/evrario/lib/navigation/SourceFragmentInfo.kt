/*
 * Serializable record of a source fragment's unique id, carried in navigation arguments.
 */
package com.evrario.lib.navigation

import java.io.Serializable

data class SourceFragmentInfo(val uniqueId:String):Serializable
