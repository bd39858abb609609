/*
 * Holds one IPage reference, fixed at construction and read through page.
 */
package app.reader.state

import com.rentalio.commons.datamodel.IPage

/**
 * An event, not a data binding: page is the page the reader should open again.
 */
class CustomVideoBookControllerViewTabBinding(private var pageVo: IPage) {
    val page: IPage get() = pageVo
}
