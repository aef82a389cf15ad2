/*
 * Collects the scanner screen's layout, view id and drawable ids from the app's R into one object,
 * grouped by kind. Most resource names carry a scanner_ or scan_ prefix that the property names
 * leave off. For example, surfaceView is R.id.scanner_surface.
 */
package com.evrario.scan

import com.evrario.sffood.user.R

/** The scanner's resources, by the names ScannerFragment and ScannerOptions use. */
object ScannerResources {

    object Layout {
        val scanner = R.layout.scan_scanner
        val menuItem = R.layout.scan_menu_item
    }

    object Id {
        val surfaceView = R.id.scanner_surface
        val maskContainer = R.id.scanner_mask_container
        val overlayLayout = R.id.scanner_overlay
        val viewfinderContainer = R.id.scanner_viewfinder_container
        val titleView = R.id.scanner_title
        val menuContainer = R.id.scanner_menu_container
        val backButton = R.id.scanner_back
        val albumView = R.id.scanner_album
        val settingsView = R.id.scanner_settings
        val frameLayout = R.id.scanner_frame
        val cameraHint = R.id.scanner_camera_hint
        val viewfinder = R.id.scanner_viewfinder
        val menuIcon = R.id.scanner_menu_icon
        val menuText = R.id.scanner_menu_text
    }

    object Drawable {
        val manualInput = R.drawable.scan_manual_input
        val flash = R.drawable.scan_flash
        /**
         * btspResId is R.drawable.scan_laser_grid; this property's name does not follow its
         * resource name.
         */
        val btspResId = R.drawable.scan_laser_grid
    }
}
