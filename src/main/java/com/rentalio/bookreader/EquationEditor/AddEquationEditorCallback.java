/*
 * Has one callback that carries the new visibility as an int; the interface keeps no state.
 */
package com.rentalio.bookreader.EquationEditor;

/**
 * The reader that shows the equation editor's keyboard button, told when that button's visibility
 * changes.
 */
public interface AddEquationEditorCallback {

    void onUpdateKeyboardButtonVisibility(int visibility);
}
