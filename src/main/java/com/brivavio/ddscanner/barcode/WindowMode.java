/*
 * Three constants, OFF, CENTERING and WINDOWING, with no fields or behavior.
 */
package com.brivavio.ddscanner.barcode;

public enum WindowMode {

    OFF,
	CENTERING,
    WINDOWING

}
