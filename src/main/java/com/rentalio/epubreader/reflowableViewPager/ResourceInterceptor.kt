/*
 * Answers media requests from a WebView with content loaded from extracted book files.
 * interceptRequest matches the lowercased URL's extension, turns the URL's path into a file path
 * and asks ExtractedFileLoader for the content. It then wraps that content in a
 * WebResourceResponse whose MIME type comes from getMimeType. The encryption type and the ISBN are
 * read from the SDKManager singleton on every call, so the current book must be set before
 * resources are requested. A null return means no response was built, either because the URL did
 * not match or because loading failed.
 */
package com.rentalio.epubreader.reflowableViewPager

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import loader.ExtractedFileLoader
import com.rentalio.commons.sdkDatamodel.SDKManager
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.util.Locale
import org.apache.commons.io.FileUtils
import logging.ErrorLogger

//interceptor class to intercept request for loading encrypted files.
class ResourceInterceptor {

    companion object {

        /**
         * Takes the extension from the URL and looks it up in Android's MimeTypeMap; for example
         * ".../img/fig1.jpg" gives "jpg" and then "image/jpeg".
         */
        private fun getMimeType(url: String): String {
            val type: String

            val extension: String? = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mime: MimeTypeMap = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(extension)!!
            } else {
                type = ""
            }
            return type
        }

        /**
         * Picks one of two near-identical paths by encryption type, then one of three media groups
         * by extension. Each group returns a response at once when loading succeeds, so only
         * failures reach the final return.
         */
        fun interceptRequest(url: String?, context: Context?): WebResourceResponse? {
            // key built from the last four characters of the current book's ISBN
            var bookFileKey = SDKManager.getInstance().currentBookISBN.substring(SDKManager.getInstance().currentBookISBN.length - 4)
            // With ISBN "9781234567897" the key becomes "wook7897". The ISBN must have at least
            // four characters, or substring throws before any URL is checked.
            bookFileKey = "wook$bookFileKey"
            // Only "V3" uses the ISBN-based key and also intercepts .svg. Any other value,
            // including an empty one, takes the else branch, which keys each file by its own name.
            if (SDKManager.getInstance().epubEncryptionType.equals("V3")) {
                // The outer test admits only the listed extensions and returns null for anything
                // else, including a null url. Matching uses the lowercased URL, so ".PNG" and
                // ".png" are treated alike.
                if (url != null &&
                    (url.lowercase(Locale.getDefault()).endsWith(".png") ||
                            url.lowercase(Locale.getDefault()).endsWith(".svg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".jpg") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".jpeg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".bmp") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".gif") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mp3") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".mpeg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".aac") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".ogg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mp4") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".wmv") ||
                            url.lowercase(Locale.getDefault()).endsWith(".webm") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".avi") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mov"))
                ) {
                    if (url.lowercase(Locale.getDefault()).endsWith(".png") ||
                        url.lowercase(Locale.getDefault()).endsWith(".svg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".jpg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".jpeg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".bmp") ||
                        url.lowercase(Locale.getDefault()).endsWith(".gif")
                    ) {
                        try {
                            val imageFile: File
                            val mUrl = URL(url)
                            val file = File(mUrl.file)
                            // SVG is loaded with the value 5 and the other images with 4. For
                            // images the loader's result is cast to File, while the audio and
                            // video branches cast it to a String path.
                            if (url.lowercase(Locale.getDefault()).endsWith(".svg")) {
                                imageFile = ExtractedFileLoader.load(
                                    context, file.absolutePath, 5, bookFileKey
                                ) as File
                            } else {
                                imageFile = ExtractedFileLoader.load(
                                    context, file.absolutePath, 4, bookFileKey
                                ) as File
                            }
                            // The whole image is read into memory and served from a byte stream.
                            val imageStream = ByteArrayInputStream(
                                FileUtils.readFileToByteArray(imageFile)
                            )
                            // If loading, the cast or the read throws, the error is logged and
                            // control falls through to the final return null.
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                imageStream
                            )
                        } catch (exception: Exception) {
                            ErrorLogger.getInstance().log("KitabooSDK", "", exception)
                        }
                    } else if (url.lowercase(Locale.getDefault()).endsWith(".mp3") ||
                        url.lowercase(Locale.getDefault()).endsWith(".mpeg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".aac") ||
                        url.lowercase(Locale.getDefault()).endsWith(".ogg")
                    ) {
                        // Audio is loaded with the value 0, and the returned path is opened as a
                        // FileInputStream handed straight to the response rather than read into
                        // memory. Exceptions here are caught without logging.
                        try {
                            val imageStream: FileInputStream
                            val mUrl = URL(url)
                            val file = File(mUrl.file)
                            imageStream = FileInputStream(
                                File(
                                    ExtractedFileLoader.load(
                                        context,
                                        file.absolutePath, 0, bookFileKey
                                    ) as String
                                )
                            )
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                imageStream
                            )
                        } catch (exception: Exception) {

                        }
                    } else if (url.lowercase(Locale.getDefault()).endsWith(".mp4") ||
                        url.lowercase(Locale.getDefault()).endsWith(".wmv") ||
                        url.lowercase(Locale.getDefault()).endsWith(".webm") ||
                        url.lowercase(Locale.getDefault()).endsWith(".avi") ||
                        url.lowercase(Locale.getDefault()).endsWith(".mov")
                    ) {
                        // Video is loaded with the value 1 and, like images, read fully into a
                        // byte array, so memory use grows with the file's size. Exceptions are
                        // caught without logging.
                        try {
                            val mUrl = URL(url)
                            val file = File(mUrl.file)
                            val videoStream = ByteArrayInputStream(
                                FileUtils.readFileToByteArray(
                                    File(
                                        ExtractedFileLoader.load(
                                            context,
                                            file.absolutePath, 1, bookFileKey
                                        ) as String
                                    )
                                )
                            )
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                videoStream
                            )
                        } catch (exception: Exception) {

                        }
                    }
                } else {
                    return null
                }
            } else {
                // Here .svg is not in the list, so SVG requests return null on this path.
                if (url != null &&
                    (url.lowercase(Locale.getDefault()).endsWith(".png") ||
                            url.lowercase(Locale.getDefault()).endsWith(".jpg") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".jpeg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".bmp") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".gif") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mp3") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".mpeg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".aac") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".ogg") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mp4") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".wmv") ||
                            url.lowercase(Locale.getDefault()).endsWith(".webm") || url.lowercase(
                        Locale.getDefault()
                    ).endsWith(".avi") ||
                            url.lowercase(Locale.getDefault()).endsWith(".mov"))
                ) {
                    if (url.lowercase(Locale.getDefault()).endsWith(".png") ||
                        url.lowercase(Locale.getDefault()).endsWith(".jpg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".jpeg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".bmp") ||
                        url.lowercase(Locale.getDefault()).endsWith(".gif")
                    ) {
                        try {
                            val mUrl = URL(url)
                            val file = File(mUrl.file)

                            // The key is the file's own name rather than the ISBN-based one; for
                            // example ".../img/a.png" passes "a.png".
                            val imageFile = ExtractedFileLoader.load(
                                context,
                                file.absolutePath, 4, file.name
                            ) as File
                            val imageStream = ByteArrayInputStream(
                                FileUtils.readFileToByteArray(imageFile)
                            )
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                imageStream
                            )
                        } catch (exception: Exception) {
                            ErrorLogger.getInstance().log("KitabooSDK", "", exception)
                        }
                    } else if (url.lowercase(Locale.getDefault()).endsWith(".mp3") ||
                        url.lowercase(Locale.getDefault()).endsWith(".mpeg") ||
                        url.lowercase(Locale.getDefault()).endsWith(".aac") ||
                        url.lowercase(Locale.getDefault()).endsWith(".ogg")
                    ) {
                        try {
                            val imageStream: FileInputStream
                            val mUrl = URL(url)
                            val file = File(mUrl.file)
                            // As in the V3 audio branch, the value 0 yields a path whose stream is
                            // served directly, but here the key is the file name.
                            imageStream = FileInputStream(
                                File(
                                    ExtractedFileLoader.load(
                                        context,
                                        file.absolutePath, 0, file.name
                                    ) as String
                                )
                            )
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                imageStream
                            )

                        } catch (exception: Exception) {

                        }
                    } else if (url.lowercase(Locale.getDefault()).endsWith(".mp4") ||
                        url.lowercase(Locale.getDefault()).endsWith(".wmv") ||
                        url.lowercase(Locale.getDefault()).endsWith(".webm") ||
                        url.lowercase(Locale.getDefault()).endsWith(".avi") ||
                        url.lowercase(Locale.getDefault()).endsWith(".mov")
                    ) {
                        try {
                            val mUrl = URL(url)
                            val file = File(mUrl.file)
                            // As in the V3 video branch, the value 1 yields a path that is read
                            // fully into memory, again keyed by the file name.
                            val videoStream = ByteArrayInputStream(
                                FileUtils.readFileToByteArray(
                                    File(
                                        ExtractedFileLoader.load(
                                            context,
                                            file.absolutePath, 1, file.name
                                        ) as String
                                    )
                                )
                            )
                            return WebResourceResponse(getMimeType(url),
                                "UTF-8",
                                videoStream
                            )

                        } catch (exception: Exception) {

                        }
                    }
                } else {
                    return null
                }
            }
            // Reached only when a matched branch threw, so no response could be built.
            return null
        }
    }
}
