/*
 * Holds one non-null chapter item, fixed when the event is built.
 */
package events

import model.ChapterItem

/**
 * item returns the table-of-contents entry given at construction; the reader goes to it.
 */
class TocItemEvent(private var chapterItem: ChapterItem) {
    val item: ChapterItem get() = chapterItem
}
