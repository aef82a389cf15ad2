/*
 * The modes an ExecuteAnnotation can carry; Normal is the annotation's default.
 */
package com.evrario.lib.multithreading.annotation

enum class ExecuteMode {
    Normal,

    SingleInstance
}
