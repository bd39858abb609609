/*
 * Callbacks for starting a new note or opening the user's own data.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

public interface AddNotesListeners {
    void addNewNote();
    void openMyData();

}
