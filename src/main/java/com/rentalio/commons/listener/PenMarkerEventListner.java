/*
 * Lets pen-drawing code report stroke events to one listener, with each call carrying the affected
 * stroke's PentoolVO.
 */
package com.rentalio.commons.listener;

import com.rentalio.customui.datamodel.PentoolVO;

/**
 * Told about pen strokes: one drawn, one picked for deletion, one undone.
 */
public interface PenMarkerEventListner {
    void onPenDrawCompleted(PentoolVO vo);

    void onPenSelectedForDeletion(PentoolVO vo);

    void onPenUndoCompleted(PentoolVO vo);
}
