package com.evrario.lib.nxdesign.toast

import com.evrario.lib.app.BaseApplication

/**
 * NXToast shows through BaseApplication's instance.
 */
class ToastTestApp : BaseApplication()
