/*
 * Lists four font families, each tied to a private lowercase name string.
 */
package app.reader.state

enum class FontFamily(private val font: String) {
    ANDADA("andada"),
    LATO("lato"),
    LORA("lora"),
    RALEWAY("raleway");
}
