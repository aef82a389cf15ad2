/*
 * Two constants naming a rear-facing and a front-facing camera.
 */
package com.brivavio.ddscanner.barcode;

public enum ActiveCamera {

	REAR_FACING,
	FRONT_FACING

}
