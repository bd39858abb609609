/*
 * A single Boolean that no member changes after construction.
 */
package events

/**
 * isValue reports the constructor value: text annotation mode on or off.
 */
class TextAnnotationFlag(private var value: Boolean) {
    val isValue: Boolean get() = value
}
