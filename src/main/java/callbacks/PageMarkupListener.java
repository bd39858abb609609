/*
 * Has one callback whose only argument is the IPage that has just been drawn.
 */
package callbacks;

import com.rentalio.commons.datamodel.IPage;

/**
 * Told when a page of a fixed-layout book has been drawn, so its markups and search results can be
 * shown on it.
 */
public interface PageMarkupListener {

    void onPageLoaded(IPage iPage);
}
