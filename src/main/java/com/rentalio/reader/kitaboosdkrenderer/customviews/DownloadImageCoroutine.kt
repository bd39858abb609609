/*
 * Fetches one image over HTTP with the user's auth token and saves it as a JPEG under the app's
 * external files directory. Exceptions are printed and turned into a Unit result instead of
 * propagating to the caller.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.commons.KitabooSDKModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

class DownloadImageCoroutine(private val imageUrl: String, private val dialog: ExportMyDataFilterDialog) {
    // Returns the number of bytes copied, or Unit when the download failed
    suspend fun run(): Any {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Must be set before inputStream is read, because reading it sends the request.
            connection.addRequestProperty("x-at", KitabooSDKModel.getInstance().authUserToken);
            connection.inputStream.use { inputStream ->
                val pattern = Pattern.compile("img=([^&]+)")
                val matcher = pattern.matcher(imageUrl)
                val fileName = if (matcher.find()) matcher.group(1) else ""
                val baseDir = dialog.requireContext().getExternalFilesDir(null)
                val file = File(baseDir, "$fileName.jpg")
                val canonicalBase = (baseDir ?: File("")).canonicalFile
                // Rejects names that resolve outside the base directory, such as ones containing
                // ../; the trailing separator also stops a sibling directory sharing the prefix.
                if (!file.canonicalPath.startsWith(canonicalBase.path + File.separator)) {
                    throw IOException("Invalid image file name: $fileName")
                }
                FileOutputStream(file).use { fileOutputStream ->
                    inputStream.copyTo(fileOutputStream)
                }
            }
        } catch (e: Exception) {
            println("Failed to download $imageUrl: ${e.message}")
            Unit
        }
    }
}
