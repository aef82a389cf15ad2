package com.evrario.uatu2.model.init

import com.evrario.uatu2.delegate.Uatu2Delegate

/**
 *@Description:Uatu2外部传入配置文件，进行对应初始化
 **/
data class Uatu2Config(
    val isDebug: Boolean,
    val projectId: String,
    var userId: String,
    val ext: String = "",
    val locationDelegate: Uatu2Delegate? = null,
    // Hosts of the log collector and of the offline-log service; the built-in ones when null
    val collectorHost: String? = null,
    val offlineLogHost: String? = null
)
