/*
 * Image-saving failures, each pairing a fixed negative errno with a user-facing message. Being
 * sealed lets a when over them be exhaustive.
 */
package com.evrario.lib.support.websdk.exception

sealed class SaveImageException(val errno: Int, msg: String) : Exception(msg) {
    companion object

    class DecodeException : SaveImageException(-1001, "图片解析失败")
    class WriteException : SaveImageException(-1002, "图片写入失败")
    class PermissionException : SaveImageException(-1003, "请开启文件写入权限")
}
