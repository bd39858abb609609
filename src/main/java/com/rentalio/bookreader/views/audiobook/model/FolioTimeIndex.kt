/*
 * Groups a chapter's folio ranges under its titles; each nested FolioTime keeps its range as raw
 * text, which is left unparsed here.
 */
package com.rentalio.bookreader.views.audiobook.model

/**
 * The folios (printed pages) read out in one chapter of a media book, each with its range of
 * seconds in the chapter's media file. startTime and endTime are the chapter's own range in that
 * file, in seconds; HDAudioTOCController sets them from the chapter list.
 */
class FolioTimeIndex(
    val chapterTitle: String?,
    val title: String?,
    val content: List<FolioTime>
) {
    /**
     * Both stay null until assigned, so code that reads them must handle a chapter whose range was
     * never set.
     */
    var startTime: Long? = null
    var endTime: Long? = null

    /**
     * One folio and its range of seconds, written "start-end" (both ends included).
     */
    class FolioTime(val folio: String?, val time: String?)
}
