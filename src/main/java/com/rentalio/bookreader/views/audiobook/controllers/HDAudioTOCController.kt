/*
 * Keeps the chapter rows, chapter time ranges, bookmarks and playing position of the one open book
 * in a singleton shared by the lists and HDKitabooAudioBookController. init must run first for
 * each book, since it clears what the previous book left and sets the lateinit themes. Every
 * change to the audio rows reruns fetchAndSetChapterLength, so chapterLengthMap stays
 * index-aligned with the rows. Video chapters arrive through setVideoChapters instead. Row taps
 * update currentPlayingPosition before going on to the player.
 */
package com.rentalio.bookreader.views.audiobook.controllers

import android.content.Context
import android.graphics.Typeface
import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.theme.AllPopups
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R

/**
 * The chapter and bookmark lists of the open audio or video book, with the theme and fonts of the
 * side panel that shows them; taps in those lists go to the player. Chapter positions count from
 * 1, list indexes from 0. The lists are fields and also have getters, since callers use both.
 */
object HDAudioTOCController {

    /** The audio chapters as the chapter list shows them: an expanded chapter is followed by its sub-chapters. */
    @JvmField
    var chapterDataList: MutableList<Item> = ArrayList()

    /**
     * For each entry of chapterDataList (audio) or videoChapterData (video), at the same index: the
     * chapter's folios and its start and end second in its media file.
     */
    @JvmField
    var chapterLengthMap: ArrayList<FolioTimeIndex> = ArrayList()

    /** The playing chapter, counted from 1. */
    @JvmField
    var currentPlayingPosition: Int = 0

    /** The chapters of the playing video (video books). */
    @JvmField
    var videoChapterData: ArrayList<Content> = ArrayList()

    /** The book's bookmarks, as the player holds them. */
    @JvmField
    var bookMArkData: ArrayList<BookMarkVO> = ArrayList()

    /**
     * Set by init; reading either theme before the first init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var theme: Sidepanel
    lateinit var allPopUpTheme: AllPopups

    /**
     * Text faces of the lists. The SDK ships no text font of its own (hasCustomFont is false), so
     * they are the platform faces.
     */
    @JvmField
    var boldTypeface: Typeface = Typeface.DEFAULT_BOLD

    @JvmField
    var mediumTypeface: Typeface = Typeface.DEFAULT

    @JvmField
    var regularTypeface: Typeface = Typeface.DEFAULT

    /**
     * Set by init and stays the platform default until then.
     */
    private var iconTypeface: Typeface = Typeface.DEFAULT
    /**
     * The last folio index handed in, kept so that setAudioChapterDataList can rebuild the ranges
     * without being given it again.
     */
    private var folioTimeIndexList: List<FolioTimeIndex> = ArrayList()

    /**
     * Takes the side-panel and popup themes and loads the icon font; HDKitabooAudioBookController
     * calls it when a book opens.
     */
    internal fun init(context: Context, themeVo: AudioVideoBookThemeVo) {
        theme = themeVo.audioVideoBookPlayer.sidepanel
        allPopUpTheme = themeVo.audioVideoBookPlayer.allPopups
        iconTypeface = Typefaces.get(context, context.getString(R.string.kitaboo_font_file_name))
        // Everything from the previous book is reset here, because this object outlives each book.
        chapterDataList = ArrayList()
        chapterLengthMap = ArrayList()
        videoChapterData = ArrayList()
        bookMArkData = ArrayList()
        folioTimeIndexList = ArrayList()
        currentPlayingPosition = 0
    }

    fun getChapterDataList(): MutableList<Item> = chapterDataList

    fun getChapterLengthMap(): ArrayList<FolioTimeIndex> = chapterLengthMap

    /** The icon font of the lists' play, ring and delete glyphs. */
    fun getTypeface(): Typeface = iconTypeface

    fun hasCustomFont(): Boolean = false

    fun getBoldTypeface(): Typeface = boldTypeface

    fun getMediumTypeface(): Typeface = mediumTypeface

    fun getRegularTypeface(): Typeface = regularTypeface

    /**
     * Counted from 1, like the positions playPause receives.
     */
    fun setCurrentPlayingPosition(position: Int) {
        currentPlayingPosition = position
    }

    /**
     * The chapter list changed (a chapter was expanded or collapsed): the chapter ranges are
     * worked out again for the new rows.
     */
    fun setAudioChapterDataList(list: MutableList<Item>) {
        // The list object itself is kept, so later changes to it also show here.
        chapterDataList = list
        // Passes the stored folio index, so the ranges follow the new rows.
        fetchAndSetChapterLength(folioTimeIndexList)
    }

    /**
     * Builds chapterLengthMap for the rows of chapterDataList: each row gets the folio entry of its
     * chapter (same chapterTitle, or a title ending with the chapter name; an empty one when the book
     * has none), with the row's start second and the next row's start second in the same file as
     * its end (no end for the last chapter of a file).
     */
    fun fetchAndSetChapterLength(folioTimeIndexList: List<FolioTimeIndex>) {
        this.folioTimeIndexList = folioTimeIndexList
        val lengths = ArrayList<FolioTimeIndex>()
        chapterDataList.forEachIndexed { index, item ->
            val folioIndex = folioTimeIndexList.firstOrNull {
                // The first match wins. chapterTitle must equal the row's name, while title need
                // only end with it, so a title such as "1. Intro" matches the row "Intro".
                it.chapterTitle == item.name || it.title?.endsWith(item.name) == true
            }
            // Without a match, the folio title is null and the folio list is empty.
            val length = FolioTimeIndex(item.name, folioIndex?.title, folioIndex?.content ?: ArrayList())
            length.startTime = startSecond(item.url)
            val next = chapterDataList.getOrNull(index + 1)
            // Example: rows "a.mp3#t=0", "a.mp3#t=95" and "b.mp3#t=0" get 0 to 95, 95 to
            // Long.MAX_VALUE and 0 to Long.MAX_VALUE. An end comes only from a next row in the
            // same file, since a start in another file is not a time in this one.
            if (next != null && mediaFile(next.url) == mediaFile(item.url)) {
                length.endTime = startSecond(next.url)
            } else {
                length.endTime = Long.MAX_VALUE
            }
            lengths.add(length)
        }
        // Built in a fresh list and swapped in, so a list obtained earlier from
        // getChapterLengthMap keeps the old ranges.
        chapterLengthMap = lengths
    }

    /**
     * A video's chapters: videoChapterData and their ranges in chapterLengthMap (each chapter runs to
     * the next one's seek time).
     */
    internal fun setVideoChapters(content: ArrayList<Content>, folioTimeIndexList: List<FolioTimeIndex>) {
        videoChapterData = content
        this.folioTimeIndexList = folioTimeIndexList
        val lengths = ArrayList<FolioTimeIndex>()
        // Matches folios by the chapter's title, as fetchAndSetChapterLength does. All chapters
        // here belong to one video, so only the last chapter gets an open end.
        content.forEachIndexed { index, chapter ->
            val folioIndex = folioTimeIndexList.firstOrNull {
                it.chapterTitle == chapter.title || it.title?.endsWith(chapter.title) == true
            }
            val length = FolioTimeIndex(chapter.title, folioIndex?.title, folioIndex?.content ?: ArrayList())
            length.startTime = chapter.seek_time.toLong()
            // Example: seek times 0, 120 and 300 give 0 to 120, 120 to 300 and 300 to
            // Long.MAX_VALUE.
            length.endTime = content.getOrNull(index + 1)?.seek_time?.toLong() ?: Long.MAX_VALUE
            lengths.add(length)
        }
        chapterLengthMap = lengths
    }

    /**
     * A tap on an audio chapter row; position counts from 1, sameRow tells a tap on the row already
     * selected (play/pause) from a jump to another chapter.
     */
    fun playPause(item: Item, position: Int, sameRow: Boolean) {
        // Set before the player call, so the selected row changes even when no player is open.
        currentPlayingPosition = position
        HDKitabooAudioBookController.player?.tapOnPlayPause(item, position, sameRow)
    }

    /**
     * A tap on a video chapter row; as playPause.
     */
    fun playPauseVideoFromToC(content: Content, position: Int, sameRow: Boolean) {
        currentPlayingPosition = position
        HDKitabooAudioBookController.player?.tapOnVideoPlayPause(content, position, sameRow)
    }

    /**
     * Bookmark taps go to the player and do nothing while no book is open.
     */
    fun playBookMark(bookMark: BookMarkVO) {
        HDKitabooAudioBookController.player?.playBookMark(bookMark)
    }

    fun deleteBookMark(bookMark: BookMarkVO) {
        HDKitabooAudioBookController.player?.deleteBookMark(bookMark)
    }

    /** The media file of a chapter url, without its "#t=" start. */
    internal fun mediaFile(url: String): String = if (url.contains("#")) url.substring(0, url.indexOf("#")) else url

    /** The start second of a chapter url, the number after its "=". */
    internal fun startSecond(url: String): Long = url.split("=")[1].toLong()
}
