/*
 * Read-only view of a hotspot link: its id, type, position and flags.
 */
package app.hotspot;

import com.rentalio.commons.datamodel.LinkVO;

public interface HotspotLink {

        long getLinkID();
        LinkVO.LinkType getType();
        boolean isInline();

        float getX();
        float getY();
        boolean isFlexible();

}
