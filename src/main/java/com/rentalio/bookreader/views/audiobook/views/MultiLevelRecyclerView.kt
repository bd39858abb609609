/*
 * Keeps the tree flat: the adapter's recyclerViewItemList holds only the visible rows, and
 * toggleItemsGroup edits that list in place and sends the matching range notifications. The touch
 * listener only watches for taps and returns false, so scrolling and the rows' own touch handling
 * go on.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.MultiAudio.MultiLevelAdapter

/**
 * RecyclerView of a tree of rows (a MultiLevelAdapter's RecyclerViewItems). Expanding a row puts
 * its children right below it; collapsing takes out all rows nested below it. A tap on a row
 * expands or collapses it while toggleItemOnClick is set, until removeItemClickListeners is called
 * (then the adapter's rows handle their own taps).
 */
class MultiLevelRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var toggleItemOnClick = true

    /**
     * Its listener reports only single taps, so a drag or fling over a row never toggles it.
     */
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    private val itemClickListener = object : SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            // Every intercepted event passes through the detector, which returns true only for the
            // up event of a tap.
            if (child != null && tapDetector.onTouchEvent(e) && toggleItemOnClick) {
                toggleItemsGroup(rv.getChildAdapterPosition(child))
            }
            return false
        }
    }

    init {
        addOnItemTouchListener(itemClickListener)
    }

    fun removeItemClickListeners() {
        removeOnItemTouchListener(itemClickListener)
    }

    /**
     * Expands the row at position, or collapses it (with every row nested below it) when it is
     * expanded. NO_POSITION is ignored.
     */
    fun toggleItemsGroup(position: Int) {
        if (position == NO_POSITION) {
            return
        }
        val multiLevelAdapter = adapter as MultiLevelAdapter
        val items = multiLevelAdapter.recyclerViewItemList
        val item = items[position]
        if (item.isExpanded) {
            item.isExpanded = false
            var removed = 0
            // Removes rows until it reaches one at the same or a shallower level. Example:
            // collapsing a level-0 row that has visible rows at levels 1, 2, 1 before the next
            // level-0 row removes all three and marks each one collapsed.
            while (position + 1 < items.size && items[position + 1].level > item.level) {
                items.removeAt(position + 1).isExpanded = false
                removed++
            }
            multiLevelAdapter.notifyItemRangeRemoved(position + 1, removed)
        } else {
            item.isExpanded = true
            // Only direct children are inserted, so one tap opens one level; collapsing already
            // reset any descendant that was shown before.
            items.addAll(position + 1, item.children)
            multiLevelAdapter.notifyItemRangeInserted(position + 1, item.children.size)
        }
        // Rebinds the toggled row so it can show its new expanded state.
        multiLevelAdapter.notifyItemChanged(position)
    }
}
