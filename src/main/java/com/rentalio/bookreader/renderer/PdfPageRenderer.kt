package com.rentalio.bookreader.renderer

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfPasswordException
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Renders pages of a PDF document with Pdfium.
 */
class PdfPageRenderer(
    context: Context,
    path: String?,
    password: String,
    testFile: File
) {
    private val appContext: Context
    private var pdfDocument: PdfDocument?
    private var pdfiumCore: PdfiumCore?
    private var fileDescriptor: ParcelFileDescriptor? = null
    /**
     * renderPageSynchronized renders only while this is false, and renderPage resets it to false
     * on every call.
     */
    private var isRendering: Boolean = false

    /**
     * method to render page
     *
     * @param pageNo       page number
     * @param width        page width
     * @param height       page height
     * @param patchX       x position of page
     * @param patchY       y position of page
     * @param patchWidth   reference width
     * @param patchHeight  reference height
     * @param currentScale current scale of page
     * @param isPrint      is Printable or not
     * @return bitmap
     */
    fun renderPage(
        pageNo: Int,
        width: Int,
        height: Int,
        patchX: Int,
        patchY: Int,
        patchWidth: Int,
        patchHeight: Int,
        currentScale: Float,
        isPrint: Boolean
    ): Bitmap? {
        // Cleared on each call so that later renderPageSynchronized calls are not skipped.
        isRendering = false
        var bitmap: Bitmap? = null
        try {
            // When both patch sizes are negative, a blank 600x800 bitmap is returned without
            // calling Pdfium, and it is still stored below. If only one size is negative,
            // createBitmap throws and the method returns null.
            if (patchWidth < 0 && patchHeight < 0) {
                bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
            } else {
                // RGB_565 takes 2 bytes per pixel and has no alpha. A 1000x1400 patch needs 2.8 MB
                // here, against 5.6 MB as ARGB_8888.
                bitmap = Bitmap.createBitmap(
                    patchWidth,
                    patchHeight,
                    Bitmap.Config.RGB_565
                )
                
                SDKManager.getInstance().setCurrentScale(currentScale)
                // The page is opened in Pdfium before it is drawn into the bitmap.
                if (pdfDocument != null) {
                    pdfiumCore!!.openPage(pdfDocument, pageNo)
                }
                // The whole page is drawn from 0,0 at patchWidth x patchHeight, so it is scaled to
                // fill the bitmap. width, height, patchX and patchY are not read.
                pdfiumCore?.renderPageBitmap(
                    pdfDocument,
                    bitmap,
                    pageNo,
                    0,
                    0,
                    patchWidth,
                    patchHeight
                )
                
            }
            
            if (isPrint) {
                // Stored bitmaps are keyed by 1-based page number, while pageNo is 0-based for
                // Pdfium. Page 0 is stored as 1.
                GlobalDataManager.getInstance().setBitMap((pageNo + 1), bitmap)
            }
            
            GlobalDataManager.getInstance().setAvailableBitmapList((pageNo + 1), bitmap)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * method to render and return page
     *
     * @param pageNo       page number
     * @param width        width of page
     * @param height       height of page
     * @param patchX       x position of page
     * @param patchY       y position of page
     * @param patchWidth   referance width
     * @param patchHeight  referance height
     * @param currentScale currentscale of page
     * @param isAnnotation not used
     * @param isPrint      is printable or not
     * @return bitmap
     */
    @Synchronized
    fun renderPageSynchronized(
        pageNo: Int,
        width: Int,
        height: Int,
        patchX: Int,
        patchY: Int,
        patchWidth: Int,
        patchHeight: Int,
        currentScale: Float,
        isAnnotation: Boolean,
        isPrint: Boolean
    ): Bitmap? {
        try {
            if (!isRendering) {
                if (pdfDocument != null) {
                    pdfiumCore!!.openPage(pdfDocument, pageNo)
                }
                // Uses ARGB_8888. Unlike renderPage, it sets no scale and stores nothing in
                // GlobalDataManager. @Synchronized allows one call at a time per instance.
                val bitmap: Bitmap = Bitmap.createBitmap(
                    patchWidth,
                    patchHeight,
                    Bitmap.Config.ARGB_8888
                )
                pdfiumCore?.renderPageBitmap(
                    pdfDocument,
                    bitmap,
                    pageNo,
                    0,
                    0,
                    patchWidth,
                    patchHeight
                )
                return bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when isRendering is true or rendering threw.
        return null
    }

    /**
     * method which open pdf document object
     *
     * @param context  context of Activity
     * @param password password of document
     * @param testFile document file
     */
    private fun openDocument(context: Context, password: String, testFile: File) {
        if (!testFile.exists()) {
            val iss = FileInputStream(testFile)
            val oss = FileOutputStream(testFile)
            val buf = ByteArray(1024)
            var len: Int = -1
            while (iss.read(buf).also { len = it } != -1) {
                oss.write(buf, 0, len)
            }
            iss.close()
            oss.close()
        }
        // The read-only descriptor is kept in a field because Pdfium reads the file through it for
        // as long as the document is open.
        fileDescriptor = ParcelFileDescriptor.open(testFile, ParcelFileDescriptor.MODE_READ_ONLY)
        if (pdfiumCore == null) {
            pdfiumCore = PdfiumCore(context)
        }
        try {
            if (pdfiumCore!!.newDocument(fileDescriptor, password) != null) {
                pdfDocument = pdfiumCore!!.newDocument(
                    fileDescriptor,
                    password
                )
            }
        } catch (e: PdfPasswordException) {
            // Left null so that the attempt below retries with the shortened password.
        } catch (e: Throwable) {
            // reportLoadError notifies the listener and then always throws, so openDocument ends
            // here. init catches only IOException, so the constructor throws.
            reportLoadError("KitabooFixed Book Not Supported, Kindly Contact our Sales Team")
        }

        try {
            // Second attempt, made only when the first returned null or rejected the password.
            if (pdfDocument == null) {
                pdfDocument = pdfiumCore!!.newDocument(
                    fileDescriptor,
                    password
                )
            }
        } catch (e: PdfPasswordException) {
            // Retry with the password cut to its first 20 characters
            val truncatedPassword = if (password.length > 20) password.substring(0, 20) else password
            // If the shortened password also fails, the load error is reported as above.
            try {
                pdfDocument = pdfiumCore!!.newDocument(fileDescriptor, truncatedPassword)
            } catch (ex: PdfPasswordException) {
                reportLoadError("KitabooFixed Book Not Supported, Kindly Contact our Sales Team")
            }
        }

        // Published even when pdfDocument is still null.
        GlobalDataManager.getInstance().setPdfuimDoc(pdfDocument, pdfiumCore)
    }

    /**
     * An IOException, such as a missing file for the descriptor, is swallowed and leaves
     * pdfDocument null.
     */
    init {
        appContext = context
        pdfDocument = null
        pdfiumCore = null
        try {
            openDocument(context, password, testFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Number of pages of the document; 0 when it did not open.
     */
    fun getPageCount(): Int {
        return if (pdfDocument != null) pdfiumCore!!.getPageCount(pdfDocument) else 0
    }

    /**
     * Width of a page in points, the page units of the book's word and link positions.
     */
    fun getPageWidth(pageNo: Int): Int {
        pdfiumCore!!.openPage(pdfDocument, pageNo)
        return pdfiumCore!!.getPageWidthPoint(pdfDocument, pageNo)
    }

    /**
     * Height of a page in points.
     */
    fun getPageHeight(pageNo: Int): Int {
        pdfiumCore!!.openPage(pdfDocument, pageNo)
        return pdfiumCore!!.getPageHeightPoint(pdfDocument, pageNo)
    }

    /**
     * Closes the document; Pdfium closes the file it was read from with it. The renderer draws
     * nothing after this.
     */
    fun close() {
        if (pdfDocument != null) {
            pdfiumCore?.closeDocument(pdfDocument)
            pdfDocument = null
        }
        fileDescriptor = null
    }

    /**
     * Returns Nothing: it always throws after telling the listener.
     */
    fun reportLoadError(message: String): Nothing {
        val eventListner = GlobalDataManager.getInstance().getEventListner()
        if (eventListner != null) {
            eventListner.onBookLoadingFailed(IllegalArgumentException(message))
        }
        throw (IllegalArgumentException(message))
    }
}
