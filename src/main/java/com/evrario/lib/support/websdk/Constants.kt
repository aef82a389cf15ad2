/*
 * Negative error codes built as offsets below two private bases.
 */
package com.evrario.lib.support.websdk

private const val SAVE_IMAGE_ERROR_NO_BASE = -1000
private const val ERROR_NO_BASE = -1
/**
 * With the bases shown, the general codes are -2 and -3, and the saveImage codes below are -1001,
 * -1002 and -1003.
 */
const val ERROR_NO_SYS_ERR = ERROR_NO_BASE - 1  // 系统错误
const val ERROR_NO_PARAM_INVALID = ERROR_NO_BASE - 2  // 参数错误

// saveImage 错误状态码
const val ERROR_NO_BITMAP_DECODE_FAIL = SAVE_IMAGE_ERROR_NO_BASE - 1  // 解码失败
const val ERROR_NO_BITMAP_SAVE_FAIL = SAVE_IMAGE_ERROR_NO_BASE - 2  // 存储失败
const val ERROR_NO_BITMAP_PERMISSION_DENY = SAVE_IMAGE_ERROR_NO_BASE - 3  // 权限校验失败
