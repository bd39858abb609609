/*
 * Holds a reader mode string that only this class may reassign.
 */
package app.reader.state

class ReaderModeHolder(mode: String) {
    var mode: String = mode
        private set
}
