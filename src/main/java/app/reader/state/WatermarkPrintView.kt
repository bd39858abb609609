/*
 * Pairs an optional print icon view with watermark text, so view may return null.
 */
package app.reader.state

import com.rentalio.customui.printPage.PrintPageIconView

class WatermarkPrintView(private var printView: PrintPageIconView?, private var watermarktext: String) {
    val view: PrintPageIconView? get() = printView
    val text: String get() = watermarktext
}
