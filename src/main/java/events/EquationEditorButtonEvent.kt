/*
 * Holds one non-null button reference that no member can replace after construction.
 */
package events

import com.rentalio.customui.iconify.IconButton

/**
 * button returns the equation editor button given at construction.
 */
class EquationEditorButtonEvent(private var iconButton: IconButton) {
    val button: IconButton get() = iconButton
}
