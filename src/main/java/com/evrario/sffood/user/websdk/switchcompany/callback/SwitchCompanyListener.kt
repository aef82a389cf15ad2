package com.evrario.sffood.user.websdk.switchcompany.callback

import com.evrario.sffood.user.websdk.switchcompany.task.SwitchCompanyResult

/**
 * 切换企业回调接口
 */
interface SwitchCompanyListener {
    /**
     * 切换企业回调
     * @param success 是否切换成功
     * @param result 切换成功时的响应数据
     */
    fun onCompanySwitched(success: Boolean, result: SwitchCompanyResult?)
}
