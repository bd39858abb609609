/*
 * A one-method callback contract: implementers receive the LinkVO of the tapped glossary item.
 */
package com.rentalio.bookreader.views.link;

import com.rentalio.commons.datamodel.LinkVO;

/**
 * Told when the user taps one of the items (audio, video, image, web page) of a glossary popup.
 */
public interface OnGlossarySubItemClick {

	void onGlossaryItemClick(LinkVO vo);
}
