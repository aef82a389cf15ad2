/*
 * Ties a task list to the lifetime of a headless ObserverFragment added through a FragmentManager.
 * attach creates the fragment only when none exists and a manager is set, and then commits it.
 * When the fragment is destroyed, its callback cancels every task, removes the settled records and
 * flags the list for the manager's cleanup.
 */
package com.evrario.lib.multithreading.recorder

import androidx.fragment.app.FragmentManager
import com.evrario.lib.multithreading.Logger2
import com.evrario.lib.multithreading.recorder.fragment.ObserverFragment

/**
 * View 控制的观察者
 * 拥有一个 viewControlFragment
 *
 */
class ViewControlTaskRecorder(
    tag: String?,
    private var fragmentManager: FragmentManager?
) :
    TaskRecorderList(tag = tag) {
    private var fragment: ObserverFragment? = null

    fun attachFragmentManager(fm: FragmentManager?) {
        fragmentManager = fm
    }

    /**
     * 将 fragment attach activity
     */
    override fun attach() {
        //新建 fragment
        if (tryCreateFragment()) {
            commitFragment()
        }
    }

    @Synchronized
    private fun canAttach(): Boolean {
        return fragment == null && fragmentManager != null
    }

    /**
     * 创建 fragment 并注册其销毁回调
     */
    @Synchronized
    private fun tryCreateFragment(): Boolean {
        if (canAttach()) {
            fragment = ObserverFragment().apply {
                // Runs when the fragment is destroyed. Tasks are cancelled before recycleRecords
                // so that they count as settled and get removed. Clearing fragment lets a later
                // attach create a new one.
                setOnDestroyCallback {
                    Logger2.log("TaskRecorderProxy", "${this@ViewControlTaskRecorder} 的 $fragment 已销毁!")
                    //结束所有的执行
                    proxy.start()
                    //清除所有记录
                    recycleRecords()
                    fragment = null
                    this@ViewControlTaskRecorder.fragmentManager = null
                    needsRecycle = true
                }
            }
            return true
        }
        return false
    }

    @Synchronized
    private fun commitFragment() {
        fragment?.let { fragment ->
            //避免出现重复添加 Fragment 的情况
            fragmentManager?.findFragmentByTag(fragment.javaClass.name)?.takeIf { it === fragment }?.run {
                return@commitFragment
            }
            Logger2.log("TaskRecorderProxy", "$this 添加 $fragment")
            fragmentManager?.beginTransaction()?.add(
                fragment, fragment.javaClass.name
            )?.commitAllowingStateLoss()
            // The manager reference is released once the fragment is committed, so canAttach stays
            // false until a new manager is supplied.
            fragmentManager = null
        }
    }


    @Synchronized
    override fun detach() {
        //仅当 needsRecycle 为 true 时做 detach
        if (!needsRecycle) {
            return
        }
        fragment?.let {
            fragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
        }
    }
}
