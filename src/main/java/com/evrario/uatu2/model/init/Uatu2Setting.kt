package com.evrario.uatu2.model.init

/**
 *@Description:Uatu2默认值配置文件，启动时初始化其他使用
 **/
data class Uatu2Setting(
    // Millisecond-ms
    val validIntervalPerFileCache: Long = 3 * 24 * 60 * 60 * 1000,
    val sizePerFileCache: Long = 1 * 1024 * 1024,
    val memoryCacheSize: Int = 1 * 1024 * 1024,
    val uploadPollingInterval: Long = 60 * 1000,
    val minUploadInterval: Long = 30 * 1000,
    val validIntervalPerOfflineFileCache: Long = 5 * 24 * 60 * 60 * 1000,
    val offlineFileMaxSize: Long = 1024 * 1024 * 1024,
    val offlineMemoryCacheSize: Long = 8 * 1024 * 1024
)
