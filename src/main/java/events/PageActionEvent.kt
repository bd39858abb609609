/*
 * A one-field event whose string Kotlin requires to be non-null.
 */
package events

/**
 * value returns the page action as given, with no validation here.
 */
class PageActionEvent(private var action: String) {
    val value: String get() = action
}
