// Stand-in for iText 7.1's com.itextpdf.io.image.ImageDataFactory (iText is AGPL and not used).
package com.itextpdf.io.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

/**
 * Makes ImageData from the bytes of an image file.
 */
public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    /** Decodes the bytes now, so unreadable data fails here as it does in iText. */
    public static ImageData create(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                // Formats ImageIO cannot read give IllegalArgumentException here, where iText
                // throws com.itextpdf.io.IOException.
                throw new IllegalArgumentException("Image type not supported");
            }
            return new ImageData(image);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
