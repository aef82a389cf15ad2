/*
 * Sealed root of view states, so a when over them can be exhaustive.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

sealed class ViewState
