/*
 * Converts dp to pixels, writes bitmaps to plain files, and publishes a bitmap into the shared
 * Pictures collection through MediaStore. saveBitmap drives the MediaStore path: it settles a file
 * name, inserts a row with insertImage, opens a stream on the returned Uri, compresses into it,
 * then finishes with markMediaWritten. On Android Q and above the row is inserted as pending with
 * a relative path, and the pending flag is cleared afterwards. Below Q a free absolute path is
 * chosen and stored in a FileHolder, so markMediaWritten can report the file size and broadcast a
 * scan. The file extension decides both the MIME type and the compression format.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.evrario.lib.app.BaseApplication
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

private val picturesDir: String = Environment.DIRECTORY_PICTURES

fun dpToPx(context: Context, dp: Float): Int {
    val density: Float = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel, so 10dp at density 2.625 gives
    // 26.25 + 0.5 = 26.75, which becomes 26.
    return (dp * density + 0.5f).toInt()
}

fun dpToPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())

/**
 * The JVM name is needed because on the JVM this extension has the same signature as the top-level
 * dpToPx(Context, Float).
 */
@JvmName("dpToPxOf")
fun Context.dpToPx(dp: Float): Int = dpToPx(this, dp)

@JvmName("dpToPxOf")
fun Context.dpToPx(dp: Int): Int = dpToPx(this, dp.toFloat())

fun getImageCacheDir(): String {
    // Falls back when getExternalFilesDir returns null, which happens when shared storage is not
    // available.
    return BaseApplication.getInstance().applicationContext.getExternalFilesDir("SF-Img")?.absolutePath
        ?: ""
}

/**
 * Returns null only when the directory cannot be created; otherwise it returns the File even if
 * writing failed. A null bitmap leaves an empty file, and the output is always JPEG at quality 100
 * whatever the file name.
 */
fun saveBitmapToFile(dirPath: String, filenamepath: String, bitmap: Bitmap?): File? {
    val file = File(dirPath)
    var outputStream: FileOutputStream? = null

    //如果文件夹不存在，则创建一个文件夹
    val dirReady = if (!file.exists()) {
        file.mkdirs()
    } else {
        true
    }
    if (!dirReady) {
        return null
    }

    val file1 = File("$dirPath/$filenamepath")
    try {
        outputStream = FileOutputStream(file1)
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        outputStream.flush()
        outputStream.close()
    } catch (ex: IOException) {
        ex.printStackTrace()
    } finally {
        outputStream?.close()
    }
    return file1
}

/**
 * Bitmap保存成文件并且刷新成相册对应的图像Uri
 *
 * @param fileName 文件名
 * @param subDir   子目录
 */
fun Bitmap.saveBitmap(
    context: Context?,
    fileName: String,
    subDir: String? = null,
    quality: Int = 100,
): Uri? {
    if (null == context) {
        return null
    }
    //如果文件名不带后缀，默认添加Jpeg格式
    val name = if (getMimeType(fileName) == null) {
        "$fileName.jpg"
    } else {
        fileName
    }
    val resolver = context.contentResolver

    // Only insertImage below Q fills this holder; on Q and above it stays empty and
    // markMediaWritten does not read a size.
    val file = FileHolder()
    //插入图像信息
    val imageUri = insertImage(resolver, name, subDir, file)
    if (null == imageUri) {
        Log.w("ImgUploader", "insert: error: uri == null")
        return null
    }
    val stream = openOutputStream(imageUri, resolver) ?: return null
    // use closes the stream even if compress or the update throws.
    stream.use { outputStream ->
        //保存图像
        compress(getCompressFormat(name), quality, outputStream)
        //更新图像信息
        markMediaWritten(imageUri, context, resolver, file.file)
    }
    return imageUri
}

/**
 * Matching is case-insensitive, and any other suffix, such as .gif, falls through to PNG.
 */
private fun getCompressFormat(
    name: String,
): Bitmap.CompressFormat {
    var compressFormat = Bitmap.CompressFormat.PNG
    val lower = name.lowercase()
    when {
        lower.endsWith(".png") -> compressFormat = Bitmap.CompressFormat.PNG
        lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> compressFormat =
            Bitmap.CompressFormat.JPEG
        lower.endsWith(".webp") -> {
            // WEBP_LOSSLESS exists only from R; older versions use the deprecated WEBP constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                compressFormat = Bitmap.CompressFormat.WEBP_LOSSLESS
            } else {
                @Suppress("DEPRECATION")
                compressFormat = Bitmap.CompressFormat.WEBP
            }
        }
    }
    return compressFormat
}

private fun insertImage(
    resolver: ContentResolver,
    displayName: String,
    subDir: String?,
    file: FileHolder?,
): Uri? {
    val imageCollection: Uri
    val imageDetail = ContentValues()

    getMimeType(displayName)?.let { mimeType ->
        imageDetail.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
    }
    // The MediaStore date columns hold seconds, so milliseconds are divided by 1000.
    val time = System.currentTimeMillis() / 1000
    imageDetail.put(MediaStore.MediaColumns.DATE_ADDED, time)
    imageDetail.put(MediaStore.MediaColumns.DATE_MODIFIED, time)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // For example, subDir "Shots" gives "Pictures/Shots", and a null subDir gives "Pictures".
        val relativePath = subDir?.let { dir -> "$picturesDir/$dir" } ?: picturesDir

        imageDetail.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        imageDetail.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        // A pending item is hidden from other apps until markMediaWritten sets IS_PENDING back to
        // 0.
        imageDetail.put(MediaStore.MediaColumns.IS_PENDING, 1)
        imageCollection = MediaStore.Images.Media.getContentUri("external_primary")
    } else {
        // Below Q the row carries an absolute file path in DATA, so the directory must exist
        // first.
        var imagesDir = Environment.getExternalStoragePublicDirectory(picturesDir)
        if (null != subDir) {
            imagesDir = File(imagesDir, subDir)
        }
        if (!imagesDir.exists() && !imagesDir.mkdirs()) {
            Log.e("ImgUploader", "save: error: can't create Pictures directory")
            return null
        }
        val imageFile = File(imagesDir, displayName)
        val name = imageFile.nameWithoutExtension
        val ext = imageFile.extension
        var imageFileNew = imageFile
        var nameSuffix = 1
        // Append "(n)" to the name until no existing image uses the path
        while (queryImageUri(resolver, imageFileNew.absolutePath) != null) {
            imageFileNew = File(imagesDir, "$name($nameSuffix).$ext")
            nameSuffix += 1
        }
        imageDetail.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileNew.name)
        val filePath = imageFileNew.absolutePath
        Log.v("ImgUploader", "save file: $filePath")
        @Suppress("DEPRECATION")
        imageDetail.put(MediaStore.MediaColumns.DATA, filePath)

        // Records the chosen file so that markMediaWritten can read its length.
        file?.file = imageFileNew
        imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    return resolver.insert(imageCollection, imageDetail)
}

/**
 * Reports a path as taken if a readable file exists there, which gives a file Uri, or if a
 * MediaStore row has that DATA value, which gives a content Uri. On Q and above it always returns
 * null.
 */
private fun queryImageUri(resolver: ContentResolver, imagePath: String): Uri? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return null
    }

    val file = File(imagePath)
    if (file.canRead() && file.exists()) {
        Log.v("ImgUploader", "query: path: $imagePath exists")
        return Uri.fromFile(file)
    }
    val imageCollection: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    @Suppress("DEPRECATION")
    resolver.query(
        imageCollection,
        arrayOf(MediaStore.Images.Media._ID, MediaStore.MediaColumns.DATA),
        "${MediaStore.MediaColumns.DATA} == ?",
        arrayOf(imagePath),
        null
    )?.use { cursor ->
        while (cursor.moveToNext()) {
            val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val id = cursor.getLong(column)
            val imageUri = ContentUris.withAppendedId(imageCollection, id)
            Log.v("ImgUploader", "query: path: $imagePath exists uri: $imageUri")
            return imageUri
        }
    }
    return null
}

/**
 * Returns null for any unrecognised suffix; saveBitmap takes that null as the cue to append
 * ".jpg".
 */
private fun getMimeType(name: String): String? {
    var mimeType: String? = null
    val lower = name.lowercase()
    when {
        lower.endsWith(".png") -> mimeType = "image/png"
        lower.endsWith(".jpg") || lower.endsWith(".jpeg") -> mimeType = "image/jpeg"
        lower.endsWith(".webp") -> mimeType = "image/webp"
        lower.endsWith(".gif") -> mimeType = "image/gif"
    }
    return mimeType
}

/**
 * Only FileNotFoundException is turned into null; any other exception reaches the caller.
 */
private fun openOutputStream(uri: Uri, resolver: ContentResolver): OutputStream? {
    return try {
        resolver.openOutputStream(uri)
    } catch (e: FileNotFoundException) {
        Log.e("ImgUploader", "save: open stream error: $e")
        null
    }
}

private fun markMediaWritten(
    imageUri: Uri,
    context: Context,
    resolver: ContentResolver,
    filename: File?,
) {
    val imageDetail = ContentValues()
    // Below Q the size is written only when a file was recorded, and the scan broadcast asks the
    // media scanner to index the new image.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (null != filename) {
            imageDetail.put(MediaStore.Images.Media.SIZE, filename.length())
        }
        resolver.update(imageUri, imageDetail, null, null)
        context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", imageUri))
    } else {
        // Clearing the pending flag makes the image visible in the collection.
        imageDetail.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(imageUri, imageDetail, null, null)
    }
}
