/*
 * Groups file helpers: MD5 hashing, deleting a file tree, unpacking a zip archive, reading a text
 * file into one string, checking a WebView file chooser request's accepted MIME types, and
 * creating empty image or video files in app-specific external storage. The methods share no state
 * and can be called in any order. Most failures are printed and returned as null, false or partial
 * text instead of being thrown.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.os.Environment
import android.webkit.WebChromeClient
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object FileUtils {
    private const val TAG = "FileUtils"
    private const val ZIP_BUFFER_SIZE = 2048

    /**
     * Hashes the file in 1024-byte chunks and returns its MD5 as 32 lowercase hex characters, or
     * null for a directory, a missing path, or an open or read error.
     */
    fun getFileMD5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest? = null
        var fis: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            fis = FileInputStream(file)
            len = fis.read(buffer, 0, 1024)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = fis.read(buffer, 0, 1024)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            fis?.let {
                try {
                    fis.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        val md5Bytes = digest!!.digest()
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
        // characters starting with "a"; the loop left-pads it back to 32.
        var md5Value = BigInteger(1, md5Bytes).toString(16)
        while (md5Value.length < 32) {
            md5Value = "0$md5Value"
        }
        return md5Value
    }

    /**
     * Deletes children first so each directory is empty when its own delete runs; delete results
     * are ignored, and any exception, such as listFiles returning null, ends the walk and is only
     * printed.
     */
    fun deleteFileRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles()!!)
                    deleteFileRecursive(child)

            fileOrDirectory.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Extracts the archive under destDir and returns true after all entries are processed, or
     * false at the first exception, leaving already written files in place.
     */
    fun unzip(sourceZipFilePath: String, destDir: String): Boolean {
        val outDir =  "$destDir${File.separator}"
        var zipFile: ZipFile? = null
        try {
            var entry: ZipEntry
            var buffer: ByteArray
            val enums: Enumeration<*>
            var bufferOut: BufferedOutputStream? = null
            var ins: BufferedInputStream
            zipFile = ZipFile(sourceZipFilePath)
            enums = zipFile.entries()
            while (enums.hasMoreElements()) {
                entry = enums.nextElement() as ZipEntry
                // Drops the first path segment, so "root/a/b.txt" becomes "a/b.txt" and "root/"
                // becomes empty and is skipped; a name without a separator, like "a.txt", is kept
                // whole.
                val zipFileName = entry.name.substringAfter(File.separator)
                if (zipFileName.isEmpty()) continue
                val file = File(outDir + zipFileName)
                // Entries whose resolved target lies outside the output directory, such as names
                // containing "../", are skipped.
                if (!isInsideDir(File(outDir), file)) continue
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    ins = BufferedInputStream(zipFile.getInputStream(entry))
                    if (file.parentFile != null && !file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    bufferOut = BufferedOutputStream(FileOutputStream(file), ZIP_BUFFER_SIZE)
                    buffer = ByteArray(ZIP_BUFFER_SIZE)
                    var len = ins.read(buffer, 0, ZIP_BUFFER_SIZE)
                    while (len != -1) {
                        bufferOut.write(buffer, 0, len)
                        len = ins.read(buffer, 0, ZIP_BUFFER_SIZE)
                    }
                    bufferOut.flush()
                    bufferOut.close()
                    ins.close()
                }
            }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            zipFile?.let {
                try {
                    zipFile.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * Canonical paths resolve "." and ".." and symlinks; adding a trailing separator to the base
     * keeps "/out/dir" from matching a sibling such as "/out/dir2".
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return filePath == basePath || filePath.startsWith(prefix)
    }

    /**
     * Ends each line with "\r\n" when appendLineSep is true, then trims whitespace and control
     * characters from both ends, so lines "a" and "b" give "a\r\nb", or "ab" without separators. A
     * missing or unreadable file yields whatever was read before the error, often empty.
     */
    @JvmOverloads
    fun read(fileFullName: String, appendLineSep: Boolean = true): String {
        val sb = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(fileFullName))
            var tmpString: String?
            var line = reader.readLine()
            while (line != null) {
                tmpString = line //此处为文件的每一行
                if (appendLineSep) {
                    tmpString += "\r\n" //sb处理时需要添加
                }
                sb.append(tmpString)
                line = reader.readLine()
            }
            reader.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return sb.toString().trim { it <= ' ' }
    }

    /**
     * 判断FileChooserParams的接受类型中是否包含图片类型
     */
    fun isImageOnlyRequest(params: WebChromeClient.FileChooserParams?): Boolean {
        if (params == null) return false
        
        val acceptTypes = params.acceptTypes
        // A null params or an empty accept array counts as not an image request.
        if (acceptTypes.isEmpty()) return false
        
        // Matching is by substring and needs only one entry, so "image/png,text/plain" or one
        // image type among others is enough to return true.
        return acceptTypes.any { type ->
            type.contains("image/*") || 
            type.contains("image/jpeg") || 
            type.contains("image/png") ||
            type.contains("image/gif") ||
            type.contains("image/bmp")
        }
    }

    /**
     * 判断FileChooserParams的接受类型中是否包含视频类型
     */
    fun isVideoOnlyRequest(params: WebChromeClient.FileChooserParams?): Boolean {
        if (params == null) return false
        
        val acceptTypes = params.acceptTypes
        if (acceptTypes.isEmpty()) return false
        
        // Same rule as the image check: one entry containing any listed video type makes the
        // result true.
        return acceptTypes.any { type ->
            type.contains("video/*") || 
            type.contains("video/mp4") || 
            type.contains("video/avi") ||
            type.contains("video/mov") ||
            type.contains("video/mkv") ||
            type.contains("video/webm")
        }
    }

    /**
     * 创建图片文件
     */
    fun createImageFile(context: Context): File? {
        // Creates an empty .jpg in the app's external Pictures folder; createTempFile adds a
        // unique part between the "JPEG_<millis>_" prefix and the suffix. Returns null when that
        // storage is unavailable or creation throws.
        return try {
            val timeStamp = System.currentTimeMillis()
            val imageFileName = "JPEG_${timeStamp}_"
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            
            if (storageDir != null) {
                if (!storageDir.exists()) {
                    storageDir.mkdirs()
                }
                File.createTempFile(imageFileName, ".jpg", storageDir)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 创建视频文件
     */
    fun createVideoFile(context: Context): File? {
        // Same steps as createImageFile, but creates an empty .mp4 in the external Movies folder,
        // or returns null.
        return try {
            val timeStamp = System.currentTimeMillis()
            val videoFileName = "VIDEO_${timeStamp}_"
            val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            
            if (storageDir != null) {
                if (!storageDir.exists()) {
                    storageDir.mkdirs()
                }
                File.createTempFile(videoFileName, ".mp4", storageDir)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
