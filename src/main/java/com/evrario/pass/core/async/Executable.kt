package com.evrario.pass.core.async

/**
 * 需要执行异步操作的 Task 需要实现此接口
 */
interface Executable {
    /**
     * Runs on a background thread under CallbackAsyncTask, so it may block.
     */
    fun execute()
}
