/*
 * Describes a book to open, either from client book info or from a path and id, with defaults
 * filling the other fields.
 */
package app.reader.state

import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface

class BookOpenRequest(
    val bookInfo: ClientBookInfoInterface?,
    private val bookPath: String,
    private val bookId: Long,
    private val userToken: String,
    val isJumpToBookInNative: Boolean
) {
    /**
     * Here the path and token become empty strings and the id becomes 0.
     */
    constructor(book: ClientBookInfoInterface, isJumpToBookInNative: Boolean) : this(
        book, "", 0, "", isJumpToBookInNative
    )

    constructor(bookPath: String, bookId: Long, userToken: String) : this(
        null, bookPath, bookId, userToken, false
    )

    constructor(bookPath: String, bookId: Long) : this(
        null, bookPath, bookId, "", false
    )
}
