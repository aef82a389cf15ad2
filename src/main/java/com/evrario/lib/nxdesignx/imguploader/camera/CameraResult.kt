/*
 * Sealed base, so a when over its subclasses, such as IndexResult, needs no else.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

sealed class CameraResult
