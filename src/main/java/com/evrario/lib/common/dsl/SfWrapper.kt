package com.evrario.lib.common.dsl

/**
 * Holds a value so that the sf extension functions apply to it.
 */
class SfWrapper<T>(val origin: T)
