// Stand-in for iText 7.1's com.itextpdf.layout.element.BlockElement (iText is AGPL and not used).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;

/**
 * An element laid out in a Document one under the other. The setters return the element itself;
 * Document reads the public fields when it lays the element out.
 */
public abstract class BlockElement<T extends BlockElement<T>> {
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    public float marginLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;
    public float paddingLeft;
    /** Width of the box; null takes the width of the page area less the margins. */
    public Float width;
    public DeviceRgb backgroundColor;
    /** Moved to the next page together with the element added after it when both don't fit. */
    public boolean keepWithNext;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setMarginTop(float value) {
        marginTop = value;
        return self();
    }

    public T setMarginRight(float value) {
        marginRight = value;
        return self();
    }

    public T setMarginBottom(float value) {
        marginBottom = value;
        return self();
    }

    public T setMarginLeft(float value) {
        marginLeft = value;
        return self();
    }

    public T setPadding(float value) {
        paddingTop = value;
        paddingRight = value;
        paddingBottom = value;
        paddingLeft = value;
        return self();
    }

    public T setPaddingLeft(float value) {
        paddingLeft = value;
        return self();
    }

    public T setWidth(float value) {
        width = value;
        return self();
    }

    /**
     * Takes only a DeviceRgb, where iText's setBackgroundColor takes any Color.
     */
    public T setBackgroundColor(DeviceRgb color) {
        backgroundColor = color;
        return self();
    }

    public T setKeepWithNext(boolean keepWithNext) {
        this.keepWithNext = keepWithNext;
        return self();
    }
}
