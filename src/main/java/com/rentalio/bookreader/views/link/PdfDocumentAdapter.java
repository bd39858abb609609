/*
 * A print adapter that reports an unknown page count at layout. At write time, it copies the PDF's
 * bytes from the content resolver straight into the print framework's file descriptor. Requested
 * page ranges are not looked at: the whole file is copied and all pages are reported written.
 * Cancellation is checked before layout and between 16 KB chunks.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands a PDF (a content Uri) to the print framework as it is: the whole file is written to the
 * print output.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

	private final Context context;
	private final Uri pdfUri;

	public PdfDocumentAdapter(Context context, Uri pdfUri) {
		this.context = context;
		this.pdfUri = pdfUri;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		// The last path segment names the print job, with a fixed name used when the Uri has no
		// path.
		String name = pdfUri.getLastPathSegment() != null ? pdfUri.getLastPathSegment() : "document.pdf";
		// The PDF is never parsed here, so its page count is left unknown.
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
				.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
				.setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
				.build();
		// Reporting no change when the attributes are equal tells the framework the earlier output
		// still fits.
		callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
			CancellationSignal cancellationSignal, WriteResultCallback callback) {
		// try-with-resources closes both streams on success, cancel and failure alike. A missing
		// Uri makes openInputStream throw, which the catch reports as a failed write.
		try (InputStream in = context.getContentResolver().openInputStream(pdfUri);
			 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
			byte[] buffer = new byte[16384];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked after each read, so a cancel takes effect within one chunk; bytes
				// already written stay in the destination.
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					return;
				}
				out.write(buffer, 0, read);
			}
			// Reports ALL_PAGES whatever ranges were asked for, matching the whole file that was
			// copied.
			callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
		} catch (Exception e) {
			// Any exception, I/O errors included, ends the write as a failure carrying its
			// message.
			callback.onWriteFailed(e.getMessage());
		}
	}
}
