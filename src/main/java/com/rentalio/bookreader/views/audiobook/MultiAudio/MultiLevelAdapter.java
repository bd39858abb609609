/*
 * Base RecyclerView adapter over a flat list of RecyclerViewItem rows, where each row's nesting
 * level also serves as its view type; subclasses create and bind the view holders. The constructor
 * keeps the caller's list reference without copying it, so the item count and view types follow
 * that list until setRecyclerViewItemList replaces it.
 */
package com.rentalio.bookreader.views.audiobook.MultiAudio;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.bookreader.views.audiobook.MultiAudio.models.RecyclerViewItem;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  List<RecyclerViewItem> recyclerViewItemList = new ArrayList<>();

  @Override
  public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

  public MultiLevelAdapter(List<?> adapterlist) {
    // The cast is unchecked, so elements are only checked as RecyclerViewItem when getItemViewType
    // reads one.
    recyclerViewItemList = (List<RecyclerViewItem>) adapterlist;
  }

  @Override
  public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

  @Override
  public int getItemCount() {
    return recyclerViewItemList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Top-level rows get view type 0 and their children get 1, and so on down the tree.
    return recyclerViewItemList.get(position).getLevel();
  }

  public List<RecyclerViewItem> getRecyclerViewItemList() {
    return recyclerViewItemList;
  }

  public void setRecyclerViewItemList(List<RecyclerViewItem> recyclerViewItemList) {
    this.recyclerViewItemList = recyclerViewItemList;
  }
}
