/*
 * Callback contract from the protractor tool to the reader host. The done, delete and update calls
 * pass the protractor's PentoolVO; close passes nothing.
 */
package com.rentalio.bookreader.protractor;

import com.rentalio.customui.datamodel.PentoolVO;

/**
 * The fixed-layout reader's host, told about the protractor tool: a protractor drawn with the
 * tool (to save), one updated or deleted on the page, and the tool closed without a drawing.
 */
public interface AddProtractorEventListener {

    void onProtractorDoneClicekd(PentoolVO penData);

    void onProtractorDelete(PentoolVO penData);

    void onProtractorCloseClicked();

    void onProtractorUpdate(PentoolVO penData);
}
