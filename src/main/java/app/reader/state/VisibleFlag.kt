/*
 * Holds a visibility boolean that outside code can read but only this class can reassign.
 */
package app.reader.state

class VisibleFlag(isVisible: Boolean) {
    var isVisible: Boolean = isVisible
        private set
}
