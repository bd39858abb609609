/*
 * Shows a book's chapter list, using HDKitabooAudioBookController.isAudio to pick which of the
 * layout's two RecyclerViews is visible and which adapter fills it. In audio mode MyAdapter shows
 * HDAudioTOCController.chapterDataList in rvLists, where rows toggle on click. In video mode
 * AudioBookChaptersAdapter shows videoChapterData in chaptersRecyclerView, and a click callback
 * records the playing position and asks the controller to play or pause that chapter. updateList
 * pushes playback state from outside to the audio adapter only, and only once it exists.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AudioChaptersFragmentBinding
import com.rentalio.bookreader.views.audiobook.MultiAudio.MyAdapter
import com.rentalio.bookreader.views.audiobook.adapter.AudioBookChaptersAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.exoplayer3.util.Log

class AudioChaptersFragment() : Fragment() {
    private lateinit var binding: AudioChaptersFragmentBinding
    private lateinit var videoChaptersAdapter: AudioBookChaptersAdapter
    private lateinit var chaptersAdapter: MyAdapter
    /**
     * -1 means no chapter is marked as playing when the adapters are created; only a video chapter
     * click changes it.
     */
    private var playingChapterPosition = -1
    /**
     * Passed to both adapters when they are created; nothing in this class changes it.
     */
    private var isAudioPlaying = false
    fun newInstance(): AudioChaptersFragment {
        return AudioChaptersFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only one branch runs, so only one of the two adapter fields is ever set; the other stays
        // uninitialized.
        if(HDKitabooAudioBookController.isAudio) {
            binding.chaptersRecyclerView.visibility = View.GONE
            binding.rvLists.visibility = View.VISIBLE
            binding.rvLists.layoutManager = LinearLayoutManager(activity)
            chaptersAdapter = MyAdapter(activity!!,
                HDAudioTOCController.chapterDataList,
                binding.rvLists,
                HDKitabooAudioBookController.isAudio,
                HDAudioTOCController.theme,
                playingChapterPosition,
                isAudioPlaying)
            // Existing item listeners are removed before toggling is turned on, so clicks are
            // handled only by the toggle behaviour.
            binding.rvLists.removeItemClickListeners()
            binding.rvLists.toggleItemOnClick = true
            binding.rvLists.adapter = this.chaptersAdapter
        }else{
            binding.chaptersRecyclerView.visibility = View.VISIBLE
            binding.rvLists.visibility = View.GONE
            binding.chaptersRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            videoChaptersAdapter = AudioBookChaptersAdapter(
                activity!!,
                playingChapterPosition,
                isAudioPlaying,
                HDAudioTOCController.theme,
                HDKitabooAudioBookController.isAudio,
                HDAudioTOCController.videoChapterData,
                HDKitabooAudioBookController.contentServerUrls
            )
            binding.chaptersRecyclerView.adapter = videoChaptersAdapter
            videoChaptersAdapter.setChaptersClick(object :
                AudioBookChaptersAdapter.AudioChaptersClick {
                override fun onVideoChapterClick(
                    position: Int,
                    content: Content
                ) {
                    // The position is stored and copied into the adapter before
                    // notifyDataSetChanged, so the rows redraw with the new playing chapter.
                    playingChapterPosition = position
                    videoChaptersAdapter.chapterPosition = playingChapterPosition
                    videoChaptersAdapter.notifyDataSetChanged()
                    // Clicking the adapter's current selectedPosition sends true and any other row
                    // sends false. The controller receives a 1-based chapter number: position 0 is
                    // sent as 1 and position 4 as 5.
                    if (videoChaptersAdapter.selectedPosition == position) {
                        HDAudioTOCController.playPauseVideoFromToC(
                            content,
                            position + 1,
                            true
                        )
                    } else {
                        HDAudioTOCController.playPauseVideoFromToC(
                            content,
                            position + 1,
                            false
                        )
                    }
                }
            })
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AudioChaptersFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Does nothing in video mode, because chaptersAdapter is only created in the audio branch. The
     * third argument to the adapter is always false from here.
     */
    fun updateList(position:Int,isPlaying: Boolean) {
        Log.e("TAG", "updateList:  chapterPosition:  $position")
        if(this::chaptersAdapter.isInitialized)
            chaptersAdapter.updateList(position,isPlaying,false)
    }
}
