package com.rentalio.bookreader.views.audiobook.model

/**
 * One video of a video book: its file (relative to the book folder or the content server), its
 * thumbnail and its chapters in playing order.
 */
class HDVideoBookModel(val url: String, val thumbnail: String, val content: ArrayList<Content>)
