/*
 * Runtime-visible annotation that marks a class, field, local variable or annotation with an
 * ExecuteMode, which is Normal unless given.
 */
package com.evrario.lib.multithreading.annotation

/**
 * 定义线程的执行模式 目前仅有简单的 单例运行
 *
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FIELD,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.ANNOTATION_CLASS
)
annotation class ExecuteAnnotation(
    val mode: ExecuteMode = ExecuteMode.Normal,
)
