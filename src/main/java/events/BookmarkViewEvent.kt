/*
 * Both values are non-null, so Kotlin throws at construction if a Java caller passes null for
 * either.
 */
package events

import android.view.View

/**
 * The bookmark view to show and its name; both are set only at construction.
 */
class BookmarkViewEvent(private var bookmarkView: View, private var mName: String) {
    val view: View get() = bookmarkView
    val name: String get() = mName
}
