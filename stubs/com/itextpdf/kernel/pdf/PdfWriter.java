// Stand-in for iText 7.1's com.itextpdf.kernel.pdf.PdfWriter (iText is AGPL and not used).
package com.itextpdf.kernel.pdf;

import java.io.File;

/**
 * Where a PdfDocument is written when it is closed.
 */
public class PdfWriter {
    private final File file;

    public PdfWriter(File file) {
        // iText opens the file here; this stub waits for close.
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
