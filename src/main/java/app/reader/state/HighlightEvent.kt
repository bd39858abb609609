/*
 * Three public constructors fill the private one: a HighlightVO alone, a text and background
 * colour pair, or a background colour alone. A receiver tells the forms apart by whether highlight
 * is null. With only a background colour given, the text colour stays null.
 */
package app.reader.state

import com.rentalio.customui.datamodel.HighlightVO

/**
 * Either a highlight or a colour scheme. highlight is null for the colour forms, and the colours
 * have no getters.
 */
class HighlightEvent private constructor(
    private var highlightObj: HighlightVO?,
    private var textColor: String?,
    private var backgroundColor: String?
) {
    val highlight: HighlightVO? get() = highlightObj

    constructor(highlightObj: HighlightVO) : this(highlightObj, null, null)

    constructor(textColor: String, backgroundColor: String) : this(null, textColor, backgroundColor)

    constructor(backgroundColor: String) : this(null, null, backgroundColor)
}
