/*
 * Holds an integer position and exposes it under the name index.
 */
package app.reader.state

class PositionHolder(private var position: Int) {
    val index: Int get() = position
}
