/*
 * CameraResult holding one fixed index; as a plain class, its equality is by identity.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

class IndexResult(val index: Int) : CameraResult()
