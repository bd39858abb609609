package app.reader.state

/**
 * folioId returns the constructor string unchanged, and no format check is made.
 */
class FolioIdHolder(private var mFolioId: String) {
    val folioId: String get() = mFolioId
}
