/*
 * Single stateless instance of ViewState, carrying no data.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

object EmptyState : ViewState()
