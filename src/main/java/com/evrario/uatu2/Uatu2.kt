/*
 * Uatu2 is the single entry point for UE logging: init checks and stores the configuration, starts
 * upload polling and the crash, lifecycle and logger monitors. log, uatu, forceUpload and
 * clearCache then pass operations to Uatu2LogManager. updateConfig, log and uatu do nothing until
 * init has run.
 */
package com.evrario.uatu2

import android.app.Application

import com.evrario.cache.ValueStoreRegistry
import com.evrario.lib.app.BaseApplication
import com.evrario.uatu2.manager.Uatu2LogManager
import com.evrario.uatu2.manager.Uatu2LogOperateMode
import com.evrario.uatu2.manager.Uatu2OfflineLogManager
import com.evrario.uatu2.model.init.Uatu2Config
import com.evrario.uatu2.model.init.Uatu2Setting
import com.evrario.uatu2.model.uelog.Uatu2CustomLog
import com.evrario.uatu2.model.uelog.Uatu2UELog
import com.evrario.uatu2.monitor.Uatu2AppLifeMonitor
import com.evrario.uatu2.monitor.Uatu2CrashMonitor
import com.evrario.uatu2.monitor.Uatu2LoggerMonitor

object Uatu2 {
    internal lateinit var config: Uatu2Config
    internal lateinit var setting: Uatu2Setting
    /**
     * Read once, when the object is first accessed, not when init runs.
     */
    internal var application: Application = BaseApplication.getApplication()

    /**
     * log and uatu check only this flag, never the lateinit fields.
     */
    var isInit = false

    /**
     * 初始化方法，进行UE日志的配置等初始化工作
     * @param config:用于设置项目标识等配置信息量
     * @param setting:用于配置离线存储、上传容量、缓存大小等等配置信息量
     */
    fun init(config: Uatu2Config,
             setting: Uatu2Setting = Uatu2Setting()) {
        // Only projectId is validated; an empty one throws before any state changes, so isInit
        // stays false.
        if (config.projectId.isEmpty()) throw Exception("Uatu2 init fail because of empty parameters")

        isInit = true

        this.config = config
        this.setting = setting

        Uatu2LogManager.startUploadPolling(application)

        // 崩溃监控（仅非调试模式）
        if (!config.isDebug) Uatu2CrashMonitor.INSTANCE.start()
        // 生命周期&启动监控
        Uatu2AppLifeMonitor.INSTANCE.start(application)
        // 日志监控
        ValueStoreRegistry.provider = Uatu2LoggerMonitor()
    }

    /**
     * updateConfig:动态配置方法，user-id等由于项目初始化时可能无法得到，可以通过此方法进行动态配置，采集日志之前调用即可
     * @param update:回调方法，通过config属性进行配置；config尚未设置时不执行
     */
    fun updateConfig(update: (config: Uatu2Config)->Unit) {
        // Before init the update is silently skipped, avoiding the exception an uninitialized
        // lateinit read would raise.
        if (!this::config.isInitialized) return
        update(config)
    }

    /**
     * 记录日志
     */
    fun log(log: Uatu2UELog) {
        if (!isInit) return

        Uatu2LogManager.handle(Uatu2LogOperateMode.AddLog(log))
    }

    /**
     * 记录自定义日志
     */
    fun Any.uatu() {
        if (!isInit) return

        log(Uatu2CustomLog(this))
    }

    /**
     * 立即强制上传日志
     */
    fun forceUpload() {
        // No isInit check, so this reaches the manager even before init.
        Uatu2LogManager.handle(Uatu2LogOperateMode.UploadLog.INSTANCE)
    }

    /**
     * 清空本地缓存和标记
     */
    fun clearCache() {
        // Like forceUpload, this runs whether or not init was called.
        Uatu2LogManager.handle(Uatu2LogOperateMode.ClearAllLog.INSTANCE)
    }

    fun offlineLogUploadCheck() {
        Uatu2OfflineLogManager.checkUpload()
    }
}
