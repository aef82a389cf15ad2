/*
 * Loads a text asset bundled with the app into one string, joining its lines with no separators,
 * so "a\nb" becomes "ab". Open and read errors are swallowed, and whatever was read before them is
 * returned, possibly an empty string.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import android.content.res.AssetManager
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object WMBridgeUtil {

    fun readFromAssert(fileName: String, context: Context): String {
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        val builder = StringBuilder()
        try {

            inputStream = context.resources.assets.open(fileName, AssetManager.ACCESS_RANDOM)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            var str = bufferedReader.readLine()
            while (str != null) {
                builder.append(str)
                str = bufferedReader.readLine()
            }
        } catch (e: Exception) {
            e.message
        } finally {
            // Closing runs in finally, so the readers and stream are released whether or not
            // reading succeeded.
            try {
                inputStreamReader?.close()
                inputStream?.close()
                bufferedReader?.close()
            } catch (e: Exception) {
                e.message
            }
        }
        return builder.toString()
    }
}
