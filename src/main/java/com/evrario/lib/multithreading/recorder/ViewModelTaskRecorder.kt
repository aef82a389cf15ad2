/*
 * Ties a task list to an AbsObserveViewModel. attach registers a clear callback on the bound
 * model, and detach releases the model once the list is flagged for recycling.
 */
package com.evrario.lib.multithreading.recorder

import com.evrario.lib.multithreading.recorder.viewmodel.AbsObserveViewModel

/**
 * ViewModel的任务列表
 */
class ViewModelTaskRecorder(tag: String?) : TaskRecorderList(tag) {
    private var viewModel: AbsObserveViewModel? = null

    /**
     * 将 viewModel 作为管理对象
     */
    override fun attach() {
        registerDestroyCallback()
    }

    @Synchronized
    private fun registerDestroyCallback() {
        if (hasViewModel()) {
            // When the model is cleared, the tasks are cancelled so that recycleRecords removes
            // them. Then the model is released and the list is flagged for the manager's cleanup.
            viewModel?.setOnClearCallback {
                //结束所有的执行
                proxy.start()
                recycleRecords()
                viewModel = null
                needsRecycle = true
            }
        }
    }

    @Synchronized
    private fun hasViewModel(): Boolean {
        return viewModel != null
    }

    /**
     * 将 viewModel 从管理对象中脱离
     */
    @Synchronized
    override fun detach() {
        //仅当 needsRecycle 为 true 时做 detach
        if (!needsRecycle) {
            return
        }
        viewModel = null
    }

    fun attachViewModel(model: AbsObserveViewModel?) {
        this.viewModel = model
    }

}
