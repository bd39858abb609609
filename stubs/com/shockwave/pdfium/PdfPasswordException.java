// Stand-in for com.shockwave.pdfium.PdfPasswordException of the Pdfium Android library (native,
// cannot run on the JVM).
package com.shockwave.pdfium;

import java.io.IOException;

/**
 * The document is encrypted and the password given does not open it.
 */
public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
