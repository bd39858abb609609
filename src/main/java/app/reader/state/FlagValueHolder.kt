/*
 * Holds a boolean fixed at construction, and the private setter blocks reassignment from outside.
 */
package app.reader.state

class FlagValueHolder(value: Boolean) {
    var isValue: Boolean = value
        private set
}
