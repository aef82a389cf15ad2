/*
 * Lists the permission kinds the library handles. The first five carry a display name and the
 * consequence shown on denial, and the last four are system switches with empty texts.
 */
package com.evrario.lib.supportx.permission2

@Suppress("unused")
enum class SFPermissionType(val txt: String,val deny:String) {
    //运行时权限
    Camera("相机","拍摄上传功能无法使用"),
    Photo("拍照和相册读写","拍摄上传图片功能无法使用"),
    ReadWrite("文件读取和写入","本地记录状态功能无法使用"),
    PhoneState("读取电话状态","拨打电话功能无法使用"),
    Location("位置服务","无法精准定位，相关定位服务无法使用"),

    //特殊权限 或者 危险权限
    Notification("",""),
    GPS("",""),
    Bluetooth("",""),
    FloatWindow(""   ,"");

}
