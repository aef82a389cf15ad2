/*
 * Stateless ViewState singleton; every reference points to one shared instance.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

object BusyCommand : ViewState()
