package com.rentalio.bookreader.views.audiobook.model

/**
 * One chapter of a video: its title, where it starts in the video (whole seconds, as text) and its
 * thumbnail, relative to the book folder or to the content server.
 */
class Content(val title: String, val seek_time: String, val chapterImageURL: String)
