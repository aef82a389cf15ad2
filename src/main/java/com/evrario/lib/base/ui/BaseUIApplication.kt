/*
 * Base application that, once the process is ready, sets shared navigation bar and dialog builder
 * defaults using white color resources.
 */
package com.evrario.lib.base.ui

import com.evrario.lib.base.BaseCoreComponent
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.ui.lib.navigationbar.NavigationBar

abstract class BaseUIApplication: BaseCoreComponent() {

    override fun onProcessReady() {
        super.onProcessReady()
        NavigationBar.setDefaults(45f, android.R.color.white, android.R.color.white)
        DialogBuilderFactory.setup(this, android.R.color.white, android.R.color.white)
    }
}
