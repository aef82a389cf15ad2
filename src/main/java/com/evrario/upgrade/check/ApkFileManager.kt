package com.evrario.upgrade.check

import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.network.model.Upgrade
import java.io.File

/**
 * The downloaded APKs, one per version, in downloadDir: upgrade_<version>.apk, and while it downloads
 * upgrade_<version>.apk.tmp.
 */
class ApkFileManager private constructor() {

    val downloadDir: File
        get() = File(Upgrader.application.cacheDir, "upgrade")

    /** The APK file a download of this version ends in, or null when the upgrade names no version. */
    fun apkFileFor(upgrade: Upgrade): File? =
        upgrade.r_version?.takeIf { it.isNotEmpty() }?.let { File(downloadDir, apkName(it)) }

    /**
     * Version 2.1 gives upgrade_2.1.apk.tmp.
     */
    fun getTempFileName(upgrade: Upgrade): String? = apkFileFor(upgrade)?.let { it.name + TEMP_SUFFIX }

    /**
     * A zero-length file is treated as absent.
     */
    fun getApkFile(upgrade: Upgrade): File? = apkFileFor(upgrade)?.takeIf { it.isFile && it.length() > 0 }

    fun hasApkFile(upgrade: Upgrade): Boolean = getApkFile(upgrade) != null

    /** Deletes every downloaded file but this version's APK. */
    fun deleteOtherVersions(version: String) {
        // Temp files go too, this version's partial download among them; with no directory,
        // listFiles is null and nothing happens.
        downloadDir.listFiles()?.filter { it.name != apkName(version) }?.forEach { it.delete() }
    }

    private fun apkName(version: String) = "upgrade_$version.apk"

    companion object {
        private const val TEMP_SUFFIX = ".tmp"

        val instance = ApkFileManager()
    }
}
