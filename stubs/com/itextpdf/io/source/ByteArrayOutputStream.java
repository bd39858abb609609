// Stand-in for iText 7.1's com.itextpdf.io.source.ByteArrayOutputStream (iText is AGPL and not used).
package com.itextpdf.io.source;

/**
 * An in-memory output stream; the bytes written are read back with toByteArray().
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
