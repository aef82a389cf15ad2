/*
 * Keeps one process-wide list of company-switch listeners and passes each switch outcome to every
 * registered listener, in the order they were added.
 */
package com.evrario.sffood.user.websdk.switchcompany.callback

import com.evrario.sffood.user.websdk.switchcompany.task.SwitchCompanyResult

/**
 * 切换企业回调通知器
 */
object SwitchCompanyNotifier {
    private val listeners = ArrayList<SwitchCompanyListener>()

    /**
     * A listener that is already registered is not added again, so it is called once per dispatch.
     */
    fun addListener(clazz: SwitchCompanyListener) {
        if (!listeners.contains(clazz)) {
            listeners.add(clazz)
        }
    }

    fun removeListener(clazz: SwitchCompanyListener) {
        if (listeners.contains(clazz)) {
            listeners.remove(clazz)
        }
    }

    fun dispatchCompanySwitched(success: Boolean, result: SwitchCompanyResult? = null) {
        listeners.forEach {
            it.onCompanySwitched(success, result)
        }
    }
}
