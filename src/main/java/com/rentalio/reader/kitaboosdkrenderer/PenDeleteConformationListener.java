/*
 * Callback that a confirmation dialog invokes once the user confirms a delete.
 */
package com.rentalio.reader.kitaboosdkrenderer;

public interface PenDeleteConformationListener {

    void continueDelete();
}
