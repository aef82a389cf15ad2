/*
 * Reads the ExecuteAnnotation on a class at runtime and returns its mode, or null when the class
 * has no such annotation.
 */
package com.evrario.lib.multithreading.annotation

private fun hasExecuteAnnotation(clazz: Class<*>): Boolean {
    return clazz.isAnnotationPresent(ExecuteAnnotation::class.java)
}

fun resolveExecuteMode(clazz: Class<*>): ExecuteMode? {
    return if (hasExecuteAnnotation(clazz)) {
        val execute = clazz.getAnnotation(ExecuteAnnotation::class.java)
        execute.mode
    } else {
        null
    }
}
