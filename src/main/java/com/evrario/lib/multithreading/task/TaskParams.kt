/*
 * A marker type that bounds every task's params; it declares no members.
 */
package com.evrario.lib.multithreading.task

interface TaskParams
