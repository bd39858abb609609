/*
 * Only the enum's own code can read its string; name() still gives LEFT, RIGHT or CENTER.
 */
package app.reader.state

/**
 * The keys are camel-case, for example LEFT maps to leftAlign, and the key is private.
 */
enum class TextAlignment(private val alignment: String) {
    LEFT("leftAlign"),
    RIGHT("rightAlign"),
    CENTER("centerAlign");
}
