/*
 * Execution modes a task can be tagged with: Normal or SingleInstance.
 */
package com.evrario.lib.support.websdk.network.anno

/**
 * Task的执行逻辑
 */
enum class ExecuteMode {
    Normal,
    SingleInstance
}
