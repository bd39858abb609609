/*
 * Holds one bookmark list; because the list is held by reference, later changes to it show
 * through.
 */
package app.reader.state

import com.rentalio.customui.datamodel.BookMarkVO
import java.util.ArrayList

/**
 * bookmarks returns the same list that was passed in; the fixed-layout readers draw its first
 * item.
 */
class AnnotationEvent(private var bookmarkVos: ArrayList<BookMarkVO>) {
    val bookmarks: ArrayList<BookMarkVO> get() = bookmarkVos
}
