/*
 * Holds a margin value as a string and returns it unchanged through value.
 */
package app.reader.state

class MarginHolder(private var margin: String) {
    val value: String get() = margin
}
