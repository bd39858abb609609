package app.reader.state

/**
 * folioId returns the constructor string unchanged, and nothing here validates it.
 */
class FolioIdWrapper(private var mFolioId: String) {
    val folioId: String get() = mFolioId
}
