package com.evrario.scan

import androidx.fragment.app.FragmentActivity
import com.evrario.scan.event.ScanEvent

/**
 * What the next ScannerFragment view is built with: attachScanner stores the options and callbacks
 * here and adds the fragment; the fragment reads them in onCreateView.
 */
object ScannerDefaults {

    /**
     * Reading this before the first attachScanner throws UninitializedPropertyAccessException.
     */
    lateinit var options: ScannerOptions

    var resultCallback: ((ScanEvent) -> Boolean)? = null

    var backCallback: (() -> Unit)? = null

    var galleryCallback: (() -> Unit)? = null

    /**
     * supportProvider receives every scan event (true restarts scanning after the options' delay);
     * loadingProvider is called when the scanner is left with its back button.
     */
    fun <T : ScannerFragment> attachScanner(
        activity: FragmentActivity,
        fragmentClz: Class<T>,
        fragmentContainerId: Int,
        options: ScannerOptions,
        supportProvider: (ScanEvent) -> Boolean,
        loadingProvider: () -> Unit
    ): T {
        // All values are stored before the fragment is created, because it reads them when its
        // view is built.
        this.options = options
        resultCallback = supportProvider
        backCallback = loadingProvider
        // Cleared on every attach so an earlier scanner's gallery callback is never reused; set it
        // after attachScanner.
        galleryCallback = null
        return ScannerFragment.createFragment(activity, fragmentClz, fragmentContainerId)
    }
}
