package com.evrario.lib.supportx.permission2.manage.model

import com.evrario.lib.supportx.permission2.SFPermissionType
import java.io.Serializable

/**
 * 单个权限的信息模型
 */
data class SFPermViewModel(val type: SFPermissionType, val desc: String, var isOpen: Boolean = false) :
    Serializable {

}
