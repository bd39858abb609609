/*
 * Both functions wrap the work in coroutineScope, so the caller suspends until every coroutine the
 * run methods start in the passed scope has finished, and a failure in one cancels the others and
 * is rethrown to the caller.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.customui.datamodel.HighlightVO

import kotlinx.coroutines.coroutineScope

/**
 * Fetches the note images of every highlight to export, then lets the dialog write the PDF. It
 * returns once all downloads have finished.
 */
suspend fun callDownloadTask(filteredHighlights: ArrayList<HighlightVO>, dialog: ExportMyDataFilterDialog) {
    coroutineScope {
        DownloadAllCoroutine(filteredHighlights, dialog).run(this)
    }
}

/**
 * Downloads the given note images side by side and returns once all have finished. Each result is
 * a byte count, or Unit for a failed download.
 */
suspend fun downloadImagesTask(imageUrls: List<String>, dialog: ExportMyDataFilterDialog): List<Any> {
    return coroutineScope {
        DownloadImagesCoroutine(imageUrls, dialog).run(this)
    }
}
