/*
 * Runtime annotation that picks an ExecuteMode. It defaults to Normal and may sit on classes,
 * fields, locals or annotations.
 */
package com.evrario.lib.support.websdk.network.anno

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FIELD,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TaskExecuteMode(
    val type: ExecuteMode = ExecuteMode.Normal
)
