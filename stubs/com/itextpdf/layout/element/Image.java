// Stand-in for iText 7.1's com.itextpdf.layout.element.Image (iText is AGPL and not used).
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/**
 * A picture in the flow of a Document, at its pixel size in points unless a width or height is
 * set; with only one of them set the other keeps the aspect.
 */
public class Image extends BlockElement<Image> {
    public final ImageData data;
    public Float height;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image setHeight(float height) {
        this.height = height;
        return this;
    }
}
