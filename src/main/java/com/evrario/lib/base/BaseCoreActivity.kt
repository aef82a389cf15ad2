/*
 * Back presses first try onSupportNavigateUp; default back handling runs only when that returns
 * false.
 */
package com.evrario.lib.base

import com.evrario.lib.fragmentation.AbsFragmentationActivity

abstract class BaseCoreActivity : AbsFragmentationActivity() {

	override fun onBackPressedSupport() {
		if (onSupportNavigateUp()) {
			/**拦截 */
			return
		}
		super.onBackPressedSupport()
	}

}
