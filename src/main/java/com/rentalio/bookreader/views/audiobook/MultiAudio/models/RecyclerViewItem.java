/*
 * Holds the tree state of one row of a multi-level list: its level, its child rows and an expanded
 * flag that callers toggle. addChildren appends, so calling it twice keeps both batches.
 */
package com.rentalio.bookreader.views.audiobook.MultiAudio.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a MultiLevelRecyclerView: its nesting level (0 for the top), its child rows and whether
 * they are shown below it.
 */
public abstract class RecyclerViewItem {

  /** Nesting level, 0 for a top-level row; it is also the row's view type. */
  public int level;

  private final List<RecyclerViewItem> children = new ArrayList<>();

  /**
   * False for a new row, so its children start hidden.
   */
  private boolean expanded;

  protected RecyclerViewItem(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  /**
   * Returns the live list, not a copy, so changes made through it change this row's children.
   */
  public List<RecyclerViewItem> getChildren() {
    return children;
  }

  public void addChildren(List<? extends RecyclerViewItem> children) {
    this.children.addAll(children);
  }

  public boolean hasChildren() {
    return !children.isEmpty();
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }
}
