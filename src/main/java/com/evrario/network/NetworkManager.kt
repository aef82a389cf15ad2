/*
 * Single holder of one NetworkConfig built from the Builder defaults, which can be replaced only
 * inside this object. It also offers main-thread lookups that pass a Context or Fragment to
 * TaskLauncher and return its TaskRecorder.
 */
package com.evrario.network

import android.content.Context
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import com.evrario.lib.multithreading.TaskLauncher
import com.evrario.lib.multithreading.recorder.task.TaskRecorder

/**
 * 网络框架管理类
 */
object NetworkManager {

    /**
     * 网络框架的配置
     */
    var config: NetworkConfig = NetworkConfig.Builder().build()
        private set

    /**
     * 获取上下文对应的任务管理器
     */
    @MainThread
    fun getRecorder(context: Context): TaskRecorder {
        return TaskLauncher.recorderOf(context)
    }

    /**
     * 获取片段对应的任务管理器
     */
    @MainThread
    fun getRecorder(fragment: Fragment): TaskRecorder {
        return TaskLauncher.recorderOf(fragment)
    }

}
