/*
 * Wraps one bookmark as an event; nothing in the class can replace it later.
 */
package app.reader.state

import com.rentalio.customui.datamodel.BookMarkVO

/**
 * bookmark returns the BookMarkVO given at construction; the readers go to it.
 */
class BookmarkEvent(private var bookmarkVO: BookMarkVO) {
    val bookmark: BookMarkVO get() = bookmarkVO
}
