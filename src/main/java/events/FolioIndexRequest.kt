/*
 * One immutable string; Kotlin rejects a null id at construction.
 */
package events

/**
 * folioId returns the constructor string unchanged; the readers go to the page of that folio.
 */
class FolioIndexRequest(private var mFolioId: String) {
    val folioId: String get() = mFolioId
}
