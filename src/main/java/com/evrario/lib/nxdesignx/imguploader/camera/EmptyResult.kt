/*
 * Data-free CameraResult singleton, unlike IndexResult, which carries an index.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

object EmptyResult : CameraResult()
