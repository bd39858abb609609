/*
 * One method; an implementer moves the full-screen content back into the page.
 */
package com.rentalio.bookreader.views.audiobook.views

/**
 * Host of a full-screen markup player that can bring its content back inline.
 */
interface InlineVideoAnimationClick {

    fun openInline()
}
