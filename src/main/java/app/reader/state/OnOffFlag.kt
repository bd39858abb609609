/*
 * Holds a boolean set at construction and reports it through isOn.
 */
package app.reader.state

class OnOffFlag(private var on: Boolean) {
    val isOn: Boolean get() = on
}
