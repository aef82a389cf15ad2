/*
 * Application base class that installs MultiDex, publishes itself through the companion, and runs
 * main-process setup. In the main process it registers LifecycleCallbacks, which count started
 * activities. The 0→1 transition calls notifyForeground, which posts all pendingTasks to
 * MainHandler, and 1→0 calls notifyBackground. Subclasses hook in through onProcessReady, the
 * notify methods, lifecycleCallbacks and isMainProcess.
 */
package com.evrario.lib.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import androidx.multidex.MultiDex

abstract class BaseApplication : Application() {

    /**
     * Number of activities between onStart and onStop, changed only by LifecycleCallbacks.
     */
    var startedCount = 0
        private set

    /**
     * The String of each pair is ignored when flushing. Tasks are not removed after they run, so
     * every return to the foreground runs all of them again.
     */
    private val pendingTasks: MutableList<Pair<String, () -> Unit>> = mutableListOf()

    private val handler = MainHandler()

    /**
     * The lock covers only the post; the tasks run later on the handler's thread, outside it.
     */
    @Synchronized
    fun flushPendingTasks() {
        //mark:主进程初始化逻辑统一丢到main thread执行
        handler.post {
            pendingTasks.forEach { (_, task) -> task.invoke() }
        }
    }

    open fun onProcessReady() {

    }

    protected open val lifecycleCallbacks: ActivityLifecycleCallbacks = LifecycleCallbacks()

    companion object {
        // Set in onCreate; reading instance, getApplication or getInstance before that throws
        // UninitializedPropertyAccessException, which hasInstance lets callers check.
        private lateinit var application: Application

        val instance: Application
            @JvmName("instance") get() = application

        fun hasInstance(): Boolean {
            return this::application.isInitialized
        }

        /** Whether onCreate has set the instance yet. */
        fun onProcessReady(): Boolean = hasInstance()

        fun getApplication(): Application {
            return application
        }

        fun getInstance(): Application = application
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files load in time.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is set in every process, while callbacks and setup are limited to the main
        // one.
        BaseApplication.application = this
        if (isMainProcess()) { //主进程初始化
            registerActivityLifecycleCallbacks(lifecycleCallbacks)
            // Inside the class this resolves to the member hook, not the companion's Boolean
            // check.
            onProcessReady()
        }
    }

    /**
     * Matches the current pid against a running process whose name equals the package name.
     */
    protected open fun isMainProcess(): Boolean {
        val activityManager = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo> =
            activityManager.runningAppProcesses
        val mainProcessName = packageName
        val myPid: Int = Process.myPid()
        for (info in runningAppProcesses) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    //没有已启动的 Activity 时有 Activity 启动，即回到前台
    open fun notifyForeground() {
        flushPendingTasks()
    }

    open fun notifyBackground() {

    }

    open inner class LifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {

        }

        /**
         * The check comes before the increment. For example, A starts (0→1, foreground), B starts
         * (1→2), A stops (2→1), then B stops (1→0, background).
         */
        override fun onActivityStarted(activity: Activity) {
            if (startedCount == 0) {
                notifyForeground()
            }
            startedCount++
        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                notifyBackground()
            }
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle?
        ) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

}
