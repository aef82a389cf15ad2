/*
 * Exposes device facts: the OS release and model are read from Build on every access, while
 * deviceId can be read anywhere but assigned only inside this object.
 */
package com.evrario.sffood.user.lib.utils

import android.os.Build

/**
 * 设备信息
 */
object DeviceInfo {

    private const val TAG = "DeviceInfo"

    /**
     * 低配设备
     */
    private const val LEVEL_LOW = 1

    /**
     * 高配设备
     */
    private const val LEVEL_HIGH = 2

    /**
     * 初始参数值
     */
    private const val DEFAULT_LEVEL = 0

    /**
     * 操作系统
     */
    val osVersion: String get() = Build.VERSION.RELEASE
    /**
     * 机型
     */
    val model: String get() = Build.MODEL
    /**
     * 设备Id
     */
    var deviceId = ""
        private set

    private var level: Int = DEFAULT_LEVEL
}
