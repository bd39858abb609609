/*
 * Downloads images for every given highlight in parallel, one async job each in the caller's
 * scope, then notifies the dialog once all jobs finish.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.customui.datamodel.HighlightVO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class DownloadAllCoroutine(private val filteredHighlights: ArrayList<HighlightVO>,
                           private val dialog: ExportMyDataFilterDialog) {

    suspend fun run(scope: CoroutineScope) {
        val asyncJobs = filteredHighlights.map { highlightVO ->
            scope.async {
                DownloadHighlightImagesJob(dialog, highlightVO).run()
            }
        }
        asyncJobs.awaitAll() // Wait for the downloads of every highlight

        // Reached only if no job threw, since awaitAll rethrows the first failure.
        dialog.onAllDownloadsComplete(filteredHighlights)
    }
}
