/*
 * Each value is one character that the views show in the icon font; const val inlines it at
 * compile time, so Java code reads a static field and a changed value needs its callers
 * recompiled.
 */
package com.rentalio.reader.kitaboosdkrenderer.views

/**
 * Icon glyphs of the note, bookmark, My Data and results views, drawn with the icon font asset
 * (kitabooread.ttf): one symbol each, distinct from the others and from PlayerUIConstants.
 */
object CustomPlayerUIConstants {
    const val ACTION_DELETE_TEXT = "\u2718" // ✘
    const val ACTION_MYDATA_TEXT = "\u2691" // ⚑
    const val ACTION_PEN_DONE_TEXT = "\u2714" // ✔
    const val ACTION_POST_TEXT = "\u27a4" // ➤
    const val NOTE_HIGHLIGHT_TEXT = "\u25cf" // ●
    const val NOTE_ICON_TEXT = "\u270e" // ✎
    const val TOC_RESULT_TAB_BULLET_ICON = "\u2022" // •
    const val TOC_RESULT_TAB_EXERCISE_ICON = "\u272f" // ✯

    /** Text size of the bookmark icon, in sp. */
    const val BM_FONT_SIZE = 22f
}
