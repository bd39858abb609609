// Stand-in for iText 7.1's com.itextpdf.kernel.colors.DeviceRgb (iText is AGPL and not used).
package com.itextpdf.kernel.colors;

/**
 * An RGB colour with 0-255 components.
 */
public class DeviceRgb {
    private final int red;
    private final int green;
    private final int blue;

    public DeviceRgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** The components as PDF colour values, 0 to 1. */
    public float[] getColorValue() {
        return new float[] {red / 255f, green / 255f, blue / 255f};
    }
}
