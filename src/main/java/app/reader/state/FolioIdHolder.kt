package app.reader.state

/**
 * id returns the constructor string unchanged, and no format check is made.
 */
class FolioIdHolder(private var mFolioId: String) {
    val id: String get() = mFolioId
}
