/*
 * Contract for a book page view: a zoom-enabled flag and zoom scale, a hotspot link with its
 * visibility, and fixed-book info.
 */
package app.reader;

import app.hotspot.HotspotLink;

import com.rentalio.commons.datamodel.KitabooFixedBook;

public interface PageView {
    public void setZoomable(boolean value);
    public boolean isZoomable();

    public void setData(HotspotLink data, boolean visible);
    public HotspotLink getData();

    public void setZoomScale(float actualZoomScale);

    public void setBookInfo(KitabooFixedBook bookInfo);
}
