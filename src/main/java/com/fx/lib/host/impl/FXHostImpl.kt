/*
 * Fetches a host list from a remote JSON file and decides whether the app should switch hosts. The
 * request goes to the first URL, and the second URL is tried only if the first fails. The first
 * item marked use is compared with the current host and with the saved disk URL. When a change is
 * needed, the business layer can show a tip screen first. The disk update itself runs inside the
 * block handed to changeHostCallback.
 */
package com.fx.lib.host.impl

import android.util.Log
import com.fx.lib.host.FXHost
import com.fx.lib.host.disk.FXHostDisk
import com.fx.lib.host.model.FXHostItem
import com.fx.lib.host.task.FXHostTask
import com.fx.lib.host.ui.FXHostTipActivity

internal object FXHostImpl {

    /**
     * If both requests fail, the only effect is the two failure messages sent to
     * changeLogCallback; nothing is retried.
     */
    fun check(){
        Log.e("FxHostLib", "检查腾讯云")
        FXHostTask.reqConfig(txURL()){ isSuccess, config, errMsg ->
            if (isSuccess){
                checkInner("腾讯云", config)
            } else {
                Log.e("FxHostLib", "检查腾讯云失败：$errMsg")
                FXHost.changeLogCallback?.invoke("检查腾讯云失败：$errMsg")
                Log.e("FxHostLib", "检查七牛云")
                FXHostTask.reqConfig(qnURL()){ isSuccess, config, errMsg ->
                    if (isSuccess){
                        checkInner("七牛云", config)
                    } else {
                        Log.e("FxHostLib", "检查七牛云失败：$errMsg")
                        FXHost.changeLogCallback?.invoke("检查七牛云失败：$errMsg")
                    }
                }
            }
        }
    }

    /**
     * There are four outcomes. With no hit and a saved disk URL, the disk URL is cleared. With no
     * hit and nothing saved, nothing happens. A hit that differs from the current host is saved. A
     * hit equal to the current host changes nothing. For example, current "a" and hit "b" lead to
     * goChangeHost(cosName, "", "a", "b").
     */
    private fun checkInner(cosName: String, config: List<FXHostItem>?){
        val current = FXHost.get()
        val hit = config?.firstOrNull { it.use }?.host
        Log.e("FxHostLib", "当前：$current，命中：$hit")
        if (hit.isNullOrEmpty()){
            val diskUrl = FXHostDisk.url
            if (!diskUrl.isNullOrEmpty()){
                Log.e("FxHostLib", "没有命中域名 且 硬盘域名不为空，需要清掉硬盘域名并用默认的域名，询问业务层是否要提示踢登录UI")
                // Only an explicit true routes through FXHostTipActivity, which receives the
                // change as a block. A null callback or false changes the host at once.
                if (FXHost.showLogoutDialogCallback?.invoke() == true){
                    Log.e("FxHostLib", "业务层要提示踢登录UI")
                    FXHostTipActivity.navigate(FXHost.application!!.applicationContext){
                        goChangeHost(cosName, diskUrl, "", "")
                    }
                } else {
                    Log.e("FxHostLib", "业务层不要提示踢登录UI")
                    goChangeHost(cosName, diskUrl, "", "")
                }
            } else {
                Log.e("FxHostLib", "没有命中域名 且 硬盘域名为空，则什么也不做")
            }
        } else if (hit != current){
            Log.e("FxHostLib", "命中与当前不同，需要替换域名，询问业务层是否要提示踢登录UI")
            if (FXHost.showLogoutDialogCallback?.invoke() == true){
                Log.e("FxHostLib", "业务层要提示踢登录UI")
                FXHostTipActivity.navigate(FXHost.application!!.applicationContext){
                    goChangeHost(cosName, "", current, hit)
                }
            } else {
                Log.e("FxHostLib", "业务层不要提示踢登录UI")
                goChangeHost(cosName, "", current, hit)
            }
        } else {
            Log.e("FxHostLib", "命中与当前相同，不需要替换，什么也不做")
        }
    }

    /**
     * An empty newHost means clear rather than save. If changeHostCallback is null, the block
     * never runs and the disk is left untouched.
     */
    private fun goChangeHost(cosName: String, oldDiskUrl: String, oldHost: String, newHost: String){
        FXHost.changeHostCallback?.invoke {
            if (newHost.isEmpty()){
                FXHostDisk.url = null
                Log.e("FxHostLib", "清掉了，APP去换域名ing")
                Log.e("FxHostLib", "从${cosName}成功清掉域名：$oldDiskUrl")
                FXHost.changeLogCallback?.invoke("从${cosName}成功清掉域名：$oldDiskUrl")
            } else {
                FXHostDisk.url = newHost
                Log.e("FxHostLib", "保存完了，APP去换域名ing")
                Log.e("FxHostLib", "从${cosName}成功切换：$oldHost - $newHost")
                FXHost.changeLogCallback?.invoke("从${cosName}成功切换：$oldHost - $newHost")
            }
        }
    }

    private fun txURL(): String {
        // A non-null FXHost.listHost replaces the default base, and a null isProduct counts as
        // non-production. The millisecond timestamp makes each request URL unique.
        val host = FXHost.listHost ?: "https://cdn-static.example"
        return if (FXHost.isProduct == true) {
            "$host/NA/Host/pro_na_host.json?t=" + System.currentTimeMillis()
        } else {
            "$host/NA/Host/sit_na_host.json?t=" + System.currentTimeMillis()
        }
    }

    private fun qnURL(): String {
        // This uses the same listHost override as txURL but a shorter path, and each environment
        // has its own default base.
        return if (FXHost.isProduct == true) {
            (FXHost.listHost ?: "https://pic-cdn.example") + "/pro_na_host.json?t=" + System.currentTimeMillis()
        } else {
            (FXHost.listHost ?: "https://pub-test-cdn.example") + "/sit_na_host.json?t=" + System.currentTimeMillis()
        }
    }
}
