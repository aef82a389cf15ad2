/*
 * Reads the TaskExecuteMode annotation from a class by reflection. Java sees these functions on
 * TaskExecuteModeKt.
 */
@file:JvmName("TaskExecuteModeKt")

package com.evrario.lib.support.websdk.network.anno

/**
 * 未标注TaskExecuteMode时返回null
 */
fun getTaskTypeValue(clazz: Class<*>): ExecuteMode? {
    var mode: ExecuteMode? = null
    if (isTaskTypePresent(clazz)) {
        val request = clazz.getAnnotation(TaskExecuteMode::class.java)
        // The annotation is known to be present, so !! cannot fail. An annotation without an
        // explicit type yields Normal.
        mode = request?.type!!
    }
    return mode
}

private fun isTaskTypePresent(c: Class<*>): Boolean {
    return c.isAnnotationPresent(TaskExecuteMode::class.java)
}
