/*
 * Passes one highlight's note data to the dialog's image download, suspending until that call
 * returns.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import com.rentalio.customui.datamodel.HighlightVO

class DownloadHighlightImagesJob(private val dialog: ExportMyDataFilterDialog, private val vo:HighlightVO) {

    suspend fun run() {
        dialog.downloadImages(vo.noteData)
    }
}
