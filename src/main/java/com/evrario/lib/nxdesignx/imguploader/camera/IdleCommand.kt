/*
 * Stateless ViewState singleton, a second data-free state beside BusyCommand.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

object IdleCommand : ViewState()
