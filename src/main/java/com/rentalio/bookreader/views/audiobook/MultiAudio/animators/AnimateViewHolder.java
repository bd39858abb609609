package com.rentalio.bookreader.views.audiobook.MultiAudio.animators;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that performs its own add and remove animations.
 */
public abstract class AnimateViewHolder extends RecyclerView.ViewHolder {

  /**
   * Subclasses must supply the add and remove animations and report through the given listener.
   * The two pre-animate hooks are optional overrides.
   */
  public AnimateViewHolder(View itemView) {
    super(itemView);
  }

  /** Prepares the add animation; does nothing by default. */
  public void preAnimateAddImpl() {}

  /**
   * Runs the add (insertion) animation, reporting to the given listener.
   */
  public abstract void animateAddImpl(ViewPropertyAnimatorListener listener);

  /** Prepares the remove animation; does nothing by default. */
  public void preAnimateRemoveImpl() {}

  /**
   * Runs the remove (removal) animation, reporting to the given listener.
   */
  public abstract void animateRemoveImpl(ViewPropertyAnimatorListener listener);
}
