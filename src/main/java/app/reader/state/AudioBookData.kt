/*
 * Carries an audio book's URL, thumbnail, id and flags, and keeps the nullable chapters model
 * private.
 */
package app.reader.state

import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel

class AudioBookData(
    val audioUrl: String,
    val isOnline: Boolean,
    val imageThumbnail: String,
    val bookId: Long,
    val isAudio: Boolean,
    private val chapters: HDAudioBookModel?
)
