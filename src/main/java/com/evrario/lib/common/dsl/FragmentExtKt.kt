/*
 * Wraps a Fragment in SfWrapper so that sf extensions can target it.
 */
package com.evrario.lib.common.dsl

import androidx.fragment.app.Fragment

fun Fragment.sf(): SfWrapper<Fragment> {
    return SfWrapper(this)
}
