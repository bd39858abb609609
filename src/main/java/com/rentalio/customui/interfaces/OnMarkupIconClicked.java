/*
 * One callback carrying both the link data and the view that was tapped on screen.
 */
package com.rentalio.customui.interfaces;

import android.view.View;

import com.rentalio.commons.datamodel.LinkVO;

/**
 * Told when the reader taps a markup icon (inline audio, video or glossary) on a page; implemented
 * by the reader's host.
 */
public interface OnMarkupIconClicked {

    void OnMarkupClick(LinkVO linkVO, View markupView);
}
