/*
 * Downloads all image URLs concurrently in the caller's scope and returns each result in the order
 * of imageUrls: a byte count, or Unit for a failed download.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

 class DownloadImagesCoroutine(
    private val imageUrls: List<String>,
    private val dialog: ExportMyDataFilterDialog
) {

    suspend fun run(scope: CoroutineScope): List<Any> {
        return imageUrls.map { url ->
            scope.async {
                DownloadImageCoroutine(url, dialog).run()
            }
        }.awaitAll()
    }
}
