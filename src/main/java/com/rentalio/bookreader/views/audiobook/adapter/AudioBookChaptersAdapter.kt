/*
 * A RecyclerView adapter that lists chapters from either an audio table of contents (TocItem) or a
 * video chapter list (Content), depending on isAudio. Each row shows a title and a formatted
 * duration. Video rows also show a thumbnail, fetched through a cookie-aware Picasso when online
 * or read from a local thumbnail file otherwise. The row at chapterPosition gets the theme's
 * selected-chapter colours and a glyph chosen by isPlaying. Callers set up a mode through a
 * secondary constructor and must call setChaptersClick before a video row can be tapped.
 */
package com.rentalio.bookreader.views.audiobook.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AudioBookChaptersAdapterBinding
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.RingDrawable
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.services.CookieImageDownloader
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel
import com.rentalio.commons.utils.Utils
import com.squareup.picasso.Picasso
import java.io.File

class AudioBookChaptersAdapter(
    val activity: FragmentActivity,
    var playingChapterPosition: Int,
    var audioPlaying: Boolean,
    val theme: Sidepanel,
    isAudio: Boolean
) :
    RecyclerView.Adapter<AudioBookChaptersAdapter.ViewHolder>() {

    private lateinit var binding: AudioBookChaptersAdapterBinding
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    private var chaptersList: List<TocItem>? = null
    private lateinit var chaptersClick: AudioChaptersClick
    /**
     * The row index to highlight, seeded from the constructor; -1 highlights no row.
     */
    var chapterPosition = playingChapterPosition
    var isPlaying = audioPlaying
    var isAudio = false
    lateinit var ring: RingDrawable
    private var videoChapterList: ArrayList<Content>? = null
    /**
     * Set to the index of the highlighted row each time that row is bound; stays -1 until then.
     */
    var selectedPosition = -1
    private var contentServerBaseUrl: String? = ""
    private var picasso: Picasso? = null

    constructor(
        activity: FragmentActivity,
        playingChapterPosition: Int,
        audioPlaying: Boolean,
        theme: Sidepanel,
        isAudio: Boolean,
        chaptersList: List<TocItem>?
    ) : this(activity, playingChapterPosition, audioPlaying, theme, isAudio) {
        // The primary constructor leaves the isAudio field false, so each secondary constructor
        // assigns it.
        this.isAudio = isAudio
        this.chaptersList = chaptersList
    }

    constructor(
        activity: FragmentActivity,
        playingChapterPosition: Int,
        audioPlaying: Boolean,
        theme: Sidepanel,
        isAudio: Boolean,
        videoChapterList: ArrayList<Content>,
        contentServerBaseUrl: String?
    ) : this(activity, playingChapterPosition, audioPlaying, theme, isAudio) {
        this.isAudio = isAudio
        this.videoChapterList = videoChapterList
        this.contentServerBaseUrl = contentServerBaseUrl
        // Picasso is built only when a base URL is given; otherwise picasso stays null and binding
        // falls back to local files.
        if (!TextUtils.isEmpty(contentServerBaseUrl)) {
            picasso = Picasso.Builder(activity).downloader(
                CookieImageDownloader(activity)
            ).build()
        }
    }

    fun setChaptersClick(audioChaptersClick: AudioChaptersClick) {
        chaptersClick = audioChaptersClick
    }

    override fun getItemCount(): Int {
        // Each constructor fills only the list for its mode, so the count comes from that list.
        return if (isAudio) chaptersList!!.size else videoChapterList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // bind to the views of this holder, not to the last inflated row
        DataBindingUtil.getBinding<AudioBookChaptersAdapterBinding>(holder.itemView)?.let { binding = it }
        if (isAudio) {
            binding.chapterTitleTextView.text = chaptersList?.get(position)!!.name

            // The duration is the text after the first "=" in the URL. For example, "a.mp3?d=125"
            // splits into ["a.mp3?d", "125"], so 125 goes to stringForTime. A URL without "=" or
            // with non-numeric text there throws.
            val url = chaptersList!![position].url!!
            val array = url.split("=")
            val time = array[1].toInt()
            binding.chapterDurationTextView.text = HDKitabooAudioBookController.stringForTime(time)
            binding.thumbImageView.visibility = View.GONE
            binding.chapterPlayRingTextView.visibility = View.VISIBLE
            binding.chapterPlayTextView.visibility = View.VISIBLE
        } else {
            binding.chapterTitleTextView.text = videoChapterList?.get(position)!!.title
            val time = videoChapterList!![position].seek_time.toInt()
            binding.chapterDurationTextView.text = HDKitabooAudioBookController.stringForTime(time)
            binding.chapterPlayRingTextView.visibility = View.GONE
            binding.chapterPlayTextView.visibility = View.GONE
            binding.thumbImageView.visibility = View.VISIBLE


            // The network load runs only when the device is online, a base URL was given and
            // Picasso exists.
            if (Utils.isOnline(activity) && !TextUtils.isEmpty(contentServerBaseUrl) && picasso != null) {
                val imageUrl =
                    "$contentServerBaseUrl/" + videoChapterList!![position].chapterImageURL
                picasso!!
                    .load(imageUrl)
                    .into(binding.thumbImageView)
            } else {
                // The offline path joins the controller's thumbnail directory with the chapter
                // image name; if the file is absent, no image is set on the view.
                val imagePath = HDKitabooAudioBookController.thumbnail + "/" + videoChapterList!![position].chapterImageURL
                val imgFile = File(imagePath)
                if (imgFile.exists()) {
                    val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                    binding.thumbImageView.setImageBitmap(myBitmap)
                }
            }
        }
        // ring init
        ring = RingDrawable(3f, 60f)
        ring.setUseLevel(false)
        // set the font
        val typeface = HDAudioTOCController.getTypeface()
        binding.chapterPlayTextView.typeface = typeface
        binding.chapterPlayRingTextView.typeface = typeface
        binding.chapterPlayRingTextView.text = "\u0177"

        // A row is highlighted only when its index matches chapterPosition and that value is not
        // -1.
        if (position == chapterPosition && chapterPosition != -1) {
            binding.chapterTitleTextView.setTextColor(Color.parseColor(theme.selectedChapter.titleColor))
            binding.chapterDurationTextView.setTextColor(Color.parseColor(theme.selectedChapter.chapterTimeColor))
            binding.rootLayout.setBackgroundColor(Color.parseColor(theme.selectedChapter.background))
            binding.chapterPlayTextView.setTextColor(Color.parseColor(theme.selectedChapter.iconColor))
            this.ring.setColor(Color.parseColor(theme.selectedChapter.iconColor))
            binding.chapterPlayTextView.background = ring
            binding.chapterPlayRingTextView.setTextColor(Color.parseColor(theme.selectedChapter.iconColor))
            // The selected row's glyph is chosen by isPlaying; unselected rows always show "L".
            if (isPlaying) {

                binding.chapterPlayTextView.text = "K"
            } else {

                binding.chapterPlayTextView.text = "L"
            }
            selectedPosition = position
        } else {
            binding.chapterTitleTextView.setTextColor(Color.parseColor(theme.titleColor))
            binding.chapterDurationTextView.setTextColor(Color.parseColor(theme.timeColor))
            binding.rootLayout.setBackgroundColor(Color.parseColor(theme.background))
            binding.chapterPlayTextView.text = "L"
            binding.chapterPlayTextView.setTextColor(Color.parseColor(theme.iconsColor))
            this.ring.setColor(Color.parseColor(theme.iconsColor))
            binding.chapterPlayTextView.background = ring
            binding.chapterPlayRingTextView.setTextColor(Color.parseColor(theme.iconsColor))
        }

        // Taps act only in video mode; in audio mode the listener does nothing.
        // holder.adapterPosition is read at tap time, so the index is the row's current position
        // rather than the one it had when bound.
        binding.chapterPlayTextView.setOnClickListener {
            if (!isAudio) {
                videoChapterList?.let { it1 ->
                    val content = it1[holder.adapterPosition]
                    chaptersClick.onVideoChapterClick(holder.adapterPosition, content)
                }
            }
        }

        holder.itemView.setOnClickListener {
            if (!isAudio) {
                videoChapterList?.let { it1 ->
                    val content = it1[holder.adapterPosition]
                    chaptersClick.onVideoChapterClick(holder.adapterPosition, content)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The binding field is replaced on each inflate; onBindViewHolder gets the binding back
        // from the holder's view.
        binding =
            AudioBookChaptersAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding.root)
    }

    /**
     * The callback for video chapter taps, which receives the row index and its Content.
     */
    interface AudioChaptersClick {
        fun onVideoChapterClick(position: Int, content: Content)
    }
}
