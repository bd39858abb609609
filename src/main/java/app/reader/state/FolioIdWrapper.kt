package app.reader.state

/**
 * id returns the constructor string unchanged, and nothing here validates it.
 */
class FolioIdWrapper(private var mFolioId: String) {
    val id: String get() = mFolioId
}
