/*
 * Wraps a TextView in SfWrapper so the SfWrapper extensions apply.
 */
package com.evrario.lib.common.dsl

import android.widget.TextView

fun TextView.toSfTextView() = SfWrapper(this)
