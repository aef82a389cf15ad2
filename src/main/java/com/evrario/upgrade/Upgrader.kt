/*
 * Checks a remote endpoint, or a cached response that is still valid, for a newer client build. It
 * compares dotted version numbers to decide whether the build is newer. It then either starts a
 * background APK download or passes control to DownloadNotifier. The singleton's platform, version
 * and channel settings come from init, which must run before either checkUpdate overload. init
 * also configures cache age and the notifier interval. An install intent for a downloaded APK is
 * built separately, on request.
 */
package com.evrario.upgrade

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.FileProvider
import com.evrario.upgrade.cache.UpgradeCache
import com.evrario.upgrade.check.ApkFileManager
import com.evrario.upgrade.foregroundservice.DownloadApkService
import com.evrario.upgrade.network.UpgradeRequester
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.network.model.UpgradeResponseModel
import com.evrario.upgrade.util.TimeSync
import com.evrario.upgrade.ui.DownloadNotifier

object Upgrader {

    /**
     * Set only as the last step of init. While it is false, both checkUpdate overloads throw
     * UpgraderNotInitException.
     */
    private var initialized = false

    /**
     * lateinit, so reading it before init throws UninitializedPropertyAccessException. The install
     * and download paths use it for strings, toasts and the package name.
     */
    lateinit var application: Application

    private var platform: String = ""
    private var version = ""

    private var hdFlag = ""

    /**
     * key -> list of hdflags（可包含多个 hdflags）
     */
    private var hdFlags: Map<String, List<String>> = emptyMap()

    /**
     * Chooses which UpgradeRequester call requestUpgrade makes: requestUpgrade when true,
     * requestGrayUpgrade when false.
     */
    private var preferNewRequest = true

    val cachedResponse: UpgradeResponseModel?
        get() = UpgradeCache.instance.response

    /**
     * 初始化
     *
     * @param application Application
     * @param platform   平台
     * @param version    当前客户端版本号
     * @param hdFlag     渠道
     * @param hdFlags    细分的渠道 map
     * @param preferNewRequest  是否使用新接口（默认 true，否则使用旧接口）
     * @param maxAgeMillis      更新接口缓存的有效时间，默认 10 分钟
     * @param minIntervalMillis 通知弹框展示最小间隔，默认 2 小时
     */
    fun init(application: Application, platform: String, version: String, hdFlag: String, hdFlags: Map<String, List<String>> = emptyMap(),
             preferNewRequest: Boolean = true, maxAgeMillis: Long = 10 * 60 * 1000L,
             minIntervalMillis: Long = 2 * 60 * 60 * 1000L) {
        this.application = application
        this.platform = platform
        this.version = version
        this.hdFlag = hdFlag
        this.hdFlags = hdFlags
        this.preferNewRequest = preferNewRequest
        // Runs after the fields are assigned, because it reads this.version.
        ApkFileManager.instance.deleteOtherVersions(this.version)
        DownloadNotifier.initialize(minIntervalMillis)
        UpgradeCache.instance.setMaxAgeMillis(maxAgeMillis)

        // Kept last so that if any earlier call throws, the object stays uninitialized.
        initialized = true
    }


    /**
     * @param forceCheck 当缓存有效时，强制重新调用升级接口（默认 false，即不强制，以缓存为准）
     * @param autoDownload 是否有更新时直接自动下载
     */
    @JvmOverloads
    fun checkUpdate(forceCheck: Boolean = false, autoDownload: Boolean = false,
                    callback: ((hasUpgrade: Boolean) -> Unit)? = null) {
        if (!initialized) throw UpgraderNotInitException()
        // With a valid cache and no force, this delegates to the other overload with its
        // forceCheck defaulting to true, which answers from the cache without a request. There,
        // success means the cached version is newer, so callback gets true only in that case.
        if (!forceCheck && UpgradeCache.instance.isCacheValid()) {
            checkUpdate { success, upgrade ->
                if (!success) {
                    callback?.invoke(false)
                } else {
                    callback?.invoke(true)
                    val cacheInfo = UpgradeCache.instance.response?.data?.update_info
                    // When an APK for this update info already exists, the notifier handles it
                    // instead of a second download. A forced upgrade never auto-downloads.
                    if (cacheInfo != null && ApkFileManager.instance.hasApkFile(cacheInfo)) {
                        DownloadNotifier.checkUpgrade(forceCheck)
                    } else if (autoDownload && upgrade != null && !upgrade.isForce) {
                        downloadUpdate(upgrade)
                    } else {
                        DownloadNotifier.checkUpgrade(forceCheck)
                    }
                }
            }
            return
        }
        // Reached when forceCheck is true or the cache is stale. requestUpgrade stores the
        // response in the cache before onSuccess runs.
        requestUpgrade(
                onSuccess = { upgrade ->
                    if (hasNewVersion(upgrade)) {
                        callback?.invoke(true)
                        // Read back from the cache that requestUpgrade has just filled, so it is
                        // the same update_info passed in as upgrade.
                        val updateInfo = UpgradeCache.instance.response?.data?.update_info
                        if (updateInfo != null && ApkFileManager.instance.hasApkFile(updateInfo)) {
                            DownloadNotifier.checkUpgrade(forceCheck)
                        } else if (autoDownload && !upgrade.isForce) {
                            downloadUpdate(upgrade)
                        } else {
                            DownloadNotifier.checkUpgrade(forceCheck)
                        }
                    } else {
                        callback?.invoke(false)
                    }
                },
                onError = { errMsg ->
                    Log.e("Upgrade", "升级接口调用失败 : $errMsg")
                    callback?.invoke(false)
                }
        )
    }

    /**
     * @param forceCheck 为 true 且缓存有效时，直接使用缓存结果，否则调用升级接口（默认 true）
     */
    @JvmOverloads
    fun checkUpdate(forceCheck: Boolean = true, callback: (isNewVersion: Boolean, upgrade: Upgrade?) -> Unit) {
        if (!initialized) throw UpgraderNotInitException()
        // The flag is inverted compared with the other overload: here true means "use the cache if
        // valid". false always makes a network request.
        if (forceCheck && UpgradeCache.instance.isCacheValid()) {
            val cacheInfo = UpgradeCache.instance.response?.data?.update_info
            if (cacheInfo != null) {
                callback(hasNewVersion(cacheInfo), cacheInfo)
            } else {
                callback(false, null)
            }
            return
        }

        requestUpgrade(onSuccess = { upgrade ->
            callback.invoke(hasNewVersion(upgrade), upgrade)
        }, onError = {
            callback.invoke(false, null)
        })
    }

    /**
     * Wraps the requester callbacks so that every response is cached and timestamped with
     * TimeSync.currentTime. This holds even when update_info is null, in which case onError
     * receives the no-data string.
     */
    private fun requestUpgrade(onSuccess: (Upgrade) -> Unit, onError: (String) -> Unit) {
        val onResponse: (UpgradeResponseModel) -> Unit = { resp ->
            UpgradeCache.instance.response = resp
            UpgradeCache.instance.recordCacheTime(TimeSync.currentTime)
            val targetUpdateInfo = resp.data?.update_info
            if (targetUpdateInfo != null) {
                onSuccess.invoke(targetUpdateInfo)
            } else {
                onError.invoke(application.getString(R.string.upgrade_no_data))
            }
        }
        // A null error message is replaced with the generic network-failure string, so onError
        // always gets text.
        val onErr: (String?) -> Unit = { errMsg ->
            onError.invoke(errMsg ?: application.getString(R.string.err_msg_net_request_fail))
        }

        if (preferNewRequest) {
            UpgradeRequester.requestUpgrade(platform, hdFlag, hdFlags, version, onResponse, onErr)
        } else {
            UpgradeRequester.requestGrayUpgrade(platform, hdFlag, hdFlags, version, onResponse, onErr)
        }
    }

    /**
     * A null or empty r_version counts as "not newer".
     */
    private fun hasNewVersion(upgrade: Upgrade): Boolean {
        return upgrade.r_version.takeIf { !it.isNullOrEmpty() }?.let { remoteVersion ->
            isNewerVersion(version, remoteVersion)
        } ?: false
    }

    /**
     * 比较版本号，判断 [newVersion] 是否比 [currentVersion] 更新。
     * 支持 "1.2.3" 这种形式，逐段数字比较：哪一段数字大哪一段新，相等则比较下一段，全部一致则返回 false。
     */
    fun isNewerVersion(currentVersion: String?, newVersion: String?): Boolean {
        if (TextUtils.isEmpty(currentVersion)) return false
        if (TextUtils.isEmpty(newVersion)) return false
        // dropLastWhile strips trailing empty segments, so "1.2." splits to [1, 2].
        val curParts = currentVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val newParts = newVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A missing segment counts as 0. For example, "1.2" vs "1.2.1" is 1=1, 2=2, then 0<1,
        // giving true, while "1.10" vs "1.9" gives false because 10>9.
        val maxLen = maxOf(curParts.size, newParts.size)
        for (i in 0 until maxLen) {
            try {
                val cur = if (i < curParts.size) curParts[i].toInt() else 0
                val new = if (i < newParts.size) newParts[i].toInt() else 0
                if (cur > new) return false
                if (cur < new) return true
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    private fun downloadUpdate(upgrade: Upgrade?) {
        // Only one download runs at a time. A second request just shows a toast.
        if (DownloadApkService.isDownloading()) {
            Toast.makeText(application, "新版本加载中...", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(application, "新版本正在加载", Toast.LENGTH_SHORT).show()
        // A null upgrade is replaced with a default Upgrade().
        startDownload(application, upgrade ?: Upgrade(), false)
    }

    fun createInstallIntent(context: Context, upgrade: Upgrade): Intent {
        // If no APK file exists for this upgrade, an empty Intent is returned.
        return ApkFileManager.instance.getApkFile(upgrade)?.let { apkFile ->
            val intent = Intent()
            val uri: Uri
            //通过 Intent安装APK文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is built from application.packageName rather than from context, so
                // the provider must be declared under the host app's package.
                uri = FileProvider.getUriForFile(context, application.packageName + ".provider", apkFile)
            } else {
                uri = Uri.fromFile(apkFile)
            }
            // NEW_TASK lets the intent be started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setAction(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent
        } ?: Intent()
    }

    fun getPlatform(): String {
        return platform
    }

    fun startDownload(context: Context, upgrade: Upgrade, goInstallAfterDownload: Boolean) {
        // Returns silently, without starting the service, if ApkFileManager gives no temp file
        // name or the upgrade has no r_url.
        val tempFileName = ApkFileManager.instance.getTempFileName(upgrade) ?: return
        val downloadDir = ApkFileManager.instance.downloadDir
        val url = upgrade.r_url ?: return
        DownloadApkService.startDownloadService(context, upgrade, url, downloadDir, tempFileName, goInstallAfterDownload)
    }

    /**
     * Holds four color resource ids, for the theme, the theme text, and the tip background and
     * text.
     */
    data class UIOptions(@ColorRes val themeColorRes: Int, @ColorRes val themeTextColorRes: Int,
                         @ColorRes val tipBackgroundColorRes: Int, @ColorRes val tipTextColorRes: Int)
}
