package androidx.fragment.app

/**
 * Sits in the androidx package to read FragmentManager's package-private list of active fragments
 * (the same trick as Fragmentation's FragmentationMagician). The list may hold nulls.
 */
object FragmentManagerHelper {
    @JvmStatic
    fun supportActive(fragmentManager: FragmentManager): List<Fragment?> = fragmentManager.activeFragments
}
