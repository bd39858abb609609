package com.rentalio.bookreader.views.audiobook.MultiAudio;

import android.view.View;

import com.rentalio.bookreader.views.audiobook.MultiAudio.models.RecyclerViewItem;

/**
 * OnRecyclerItemClickListener.java
 * <p>
 * Interface for Click Listener of Item of RecyclerView
 * </p>
 *
 */
public interface OnRecyclerItemClickListener {

    /**
     * Receives the tapped view, its row item and that row's adapter position.
     */
    void onItemClick(View view, RecyclerViewItem item, int position);

}
