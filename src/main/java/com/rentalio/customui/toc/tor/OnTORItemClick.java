/*
 * A single-method callback that hands the tapped resource object to the implementer.
 */
package com.rentalio.customui.toc.tor;

import com.rentalio.commons.datamodel.TableOfResourceVo;

/**
 * Told when the reader taps a resource in the table of resources.
 */
public interface OnTORItemClick {

    void onTorItemClick(TableOfResourceVo resource);
}
