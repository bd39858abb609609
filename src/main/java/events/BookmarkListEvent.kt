/*
 * Because the list is shared, a receiver that edits it also changes the sender's list.
 */
package events

import com.rentalio.customui.datamodel.BookMarkVO
import java.util.ArrayList

/**
 * bookmarks returns the same list that was passed in, not a copy.
 */
class BookmarkListEvent(private var bookmarkVos: ArrayList<BookMarkVO>) {
    val bookmarks: ArrayList<BookMarkVO> get() = bookmarkVos
}
