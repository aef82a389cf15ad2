package com.evrario.lib.supportx.permission2.manage.model

import java.io.Serializable

/**
 * 权限管理模型
 */
data class SFPermManageData(val types:List<SFPermViewModel>) : Serializable {
}
