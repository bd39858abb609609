/*
 * Holds a spacing value as a string and returns it through value.
 */
package app.reader.state

class SpaceHolder(private var space: String) {
    val value: String get() = space
}
