package com.evrario.sffood.user.lib.utils

/**
 * 二次初始化异常
 */
class AlreadyInitializedException : Exception("It's already initialized and no need to re-initiated!")
