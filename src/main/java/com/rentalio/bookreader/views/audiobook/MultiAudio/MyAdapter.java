/*
 * Binds audiobook table-of-contents rows into a MultiLevelRecyclerView, styling each row from a
 * Sidepanel theme and indenting it by its level. The row at chapterPosition gets the
 * selected-chapter colours and one of two glyph strings chosen by isPlaying. A row tap goes to
 * HDAudioTOCController.playPause and then to updateList, which moves the highlight and redraws
 * every row. The expand control toggles the group through the recycler view and republishes the
 * item list to the controller. mListItems and the superclass list start out as the same reference.
 */
package com.rentalio.bookreader.views.audiobook.MultiAudio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController;
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController;
import com.rentalio.bookreader.views.audiobook.theme.Sidepanel;
import com.rentalio.bookreader.views.audiobook.views.MultiLevelRecyclerView;
import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.util.Log;

import java.util.List;

public class MyAdapter extends MultiLevelAdapter {

  Typeface mTypeface;
  public boolean isPlaying;
  /**
   * A value of -1 means no row is highlighted.
   */
  public int chapterPosition = -1;
  /**
   * This is set only while the highlighted row is being bound, so it can lag behind
   * chapterPosition until that row is bound again.
   */
  public int selectedPosition;
  private final Context mContext;
  private final List<Item> mListItems;
  /**
   * This is overwritten on every bind and holds only the most recently bound item.
   */
  private Item mItem;
  private boolean isAudio = false;
  private final MultiLevelRecyclerView mMultiLevelRecyclerView;
  Sidepanel theme;

  public MyAdapter(
      Context context,
      List<Item> items,
      MultiLevelRecyclerView multiLevelRecyclerView,
      Boolean isAudio,
      Sidepanel theme,
      int chapterIndex,
      Boolean isPlaying) {
    super(items);
    this.mListItems = items;
    this.mContext = context;
    this.mMultiLevelRecyclerView = multiLevelRecyclerView;
    this.isAudio = isAudio;
    this.theme = theme;
    this.chapterPosition = chapterIndex;
    this.isPlaying = isPlaying;
    // The typeface is fetched once and reused for the play, ring and icon views of every row.
    mTypeface = HDAudioTOCController.INSTANCE.getTypeface();
  }

  public void expandByPosition(int position) {
    mMultiLevelRecyclerView.toggleItemsGroup(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The layout depends only on whether a custom font exists; viewType is ignored, so all levels
    // share one holder type.
    if (HDAudioTOCController.INSTANCE.hasCustomFont()) {
      return new ChapterViewHolder(
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.custom_item_layout, parent, false));
    } else {
      return new ChapterViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ChapterViewHolder viewHolder = (ChapterViewHolder) holder;
    mItem = mListItems.get(position);
    // The duration is read from the text after the first '='. For example, "x=90" gives tokens[1]
    // "90". A url with no '=' or with non-numeric text there throws during binding.
    String[] tokens = mItem.url.split("=");

    // Level-0 rows use the bold or medium face, and deeper rows use the regular face.
    if (mItem.level == 0)
      viewHolder.titleTextView.setTypeface(
          HDAudioTOCController.INSTANCE.hasCustomFont()
              ? HDAudioTOCController.INSTANCE.getMediumTypeface()
              : Typeface.DEFAULT_BOLD);
    else
      viewHolder.titleTextView.setTypeface(
          HDAudioTOCController.INSTANCE.hasCustomFont()
              ? HDAudioTOCController.INSTANCE.getRegularTypeface()
              : Typeface.DEFAULT);
    viewHolder.titleTextView.setText(mItem.getName());
    viewHolder.playTextView.setTypeface(mTypeface);
    viewHolder.playRingTextView.setTypeface(mTypeface);
    viewHolder.imageView.setTypeface(mTypeface);
    viewHolder.imageView.setTextColor(Color.parseColor(theme.getSelectedChapter().getIconColor()));

    viewHolder.durationTextView.setText(
        HDKitabooAudioBookController.INSTANCE.stringForTime(Integer.parseInt(tokens[1])));

    // Defaults are written first because recycled holders keep whatever text an earlier row left.
    viewHolder.playRingTextView.setText("\u0177");
    viewHolder.imageView.setText("\u04da");
    // Only rows with a non-empty child list show the expand control, and its glyph depends on the
    // expanded state.
    if (mItem.hasChildren() && mItem.getChildren().size() > 0) {
      viewHolder.expandField.setVisibility(View.VISIBLE);
      viewHolder.playRingTextView.setVisibility(View.INVISIBLE);
      viewHolder.durationTextView.setVisibility(View.VISIBLE);
      if (mItem.isExpanded()) {
        viewHolder.imageView.setText("\u04da");
      } else {
        viewHolder.imageView.setText("\u04db");
      }
    } else {
      viewHolder.expandField.setVisibility(View.GONE);
      viewHolder.playRingTextView.setVisibility(View.INVISIBLE);
      viewHolder.durationTextView.setVisibility(View.VISIBLE);
    }
    // The play view is hidden for every row in both branches below, although it is still coloured
    // and given text.
    viewHolder.playTextView.setVisibility(View.INVISIBLE);
    // Both branches set every colour so that a recycled holder never carries the highlight over to
    // another row.
    if (position == chapterPosition && chapterPosition != -1) {
      selectedPosition = position;
      viewHolder.titleTextView.setTextColor(
          Color.parseColor(theme.getSelectedChapter().getTitleColor()));
      viewHolder.durationTextView.setTextColor(
          Color.parseColor(theme.getSelectedChapter().getChapterTimeColor()));
      viewHolder.mainLayout.setBackgroundColor(
          Color.parseColor(theme.getSelectedChapter().getBackground()));
      viewHolder.playTextView.setTextColor(
          Color.parseColor(theme.getSelectedChapter().getIconColor()));
      viewHolder.playRingTextView.setTextColor(
          Color.parseColor(theme.getSelectedChapter().getIconColor()));
      if (isPlaying) {
        viewHolder.playTextView.setText("\u0195");
      } else {
        viewHolder.playTextView.setText("\u03c1");
      }
    } else {
      viewHolder.titleTextView.setTextColor(Color.parseColor(theme.getTitleColor()));
      viewHolder.durationTextView.setTextColor(Color.parseColor(theme.getTimeColor()));
      viewHolder.mainLayout.setBackgroundColor(Color.parseColor(theme.getBackground()));
      viewHolder.playTextView.setTextColor(Color.parseColor(theme.getIconsColor()));
      viewHolder.playRingTextView.setTextColor(Color.parseColor(theme.getIconsColor()));
      viewHolder.playTextView.setText("\u03c1");
    }
    /** calculate the left margin from the nesting level */
    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
    ViewGroup.MarginLayoutParams params =
        (ViewGroup.MarginLayoutParams) viewHolder.expandField.getLayoutParams();
    // The margin is level × 28dp, rounded. For example, level 2 at density 2.0 gives 2·28·2+0.5 =
    // 112.5, which becomes 112 px. The params object is changed in place.
    params.leftMargin = (int) (mItem.getLevel() * 28 * displayMetrics.density + 0.5f);
  }

  /**
   * Calling this with the current chapterPosition does nothing. Otherwise the highlight moves to
   * position and every row is rebound.
   */
  public void updateList(int position, Boolean isPlaying, boolean isClick) {
    Log.e("TAG", "updateList: position: " + position + " &chapterPosition: " + chapterPosition);
    if (position != chapterPosition) {
      // Position 0 and out-of-range positions skip the expansion and the list publishing, but
      // still move the highlight.
      if (mListItems.size() > position && position > 0 && mListItems.get(position).hasChildren()) {
        if (chapterPosition != position) {
          // Is it triggered to update the chapter on click?
          if (!(isClick)) {
            if (!mListItems.get(position).isExpanded()) {
              mMultiLevelRecyclerView.toggleItemsGroup(position);
            }
          }
          HDAudioTOCController.INSTANCE.setAudioChapterDataList(mListItems);
        }
      }
      chapterPosition = position;
      this.isPlaying = isPlaying;
      notifyDataSetChanged();
    }
  }

  private class ChapterViewHolder extends RecyclerView.ViewHolder {
    TextView titleTextView, playTextView, playRingTextView, durationTextView;
    ConstraintLayout playingChapterLayout;
    TextView imageView;
    LinearLayout expandField, mainLayout;
    LinearLayout textBox;

    ChapterViewHolder(View view) {
      super(view);

      titleTextView = view.findViewById(R.id.chapterTitleTextView);
      durationTextView = view.findViewById(R.id.chapterDurationTextView);
      imageView = (TextView) view.findViewById(R.id.image_view);
      textBox = (LinearLayout) view.findViewById(R.id.text_box);
      expandField = (LinearLayout) view.findViewById(R.id.expand_field);
      playTextView = view.findViewById(R.id.chapterPlayTextView);
      playRingTextView = view.findViewById(R.id.chapterPlayRingTextView);
      playingChapterLayout = view.findViewById(R.id.playingChapterRelativeLayout);
      mainLayout = view.findViewById(R.id.mainLayout);
      view.setOnClickListener(
          v -> {
            // This is computed before the highlight moves, so playPause can tell whether the
            // tapped row was already the current chapter.
            boolean isChapterClicked = chapterPosition == getAdapterPosition();

            int clickedPosition = getAdapterPosition();
            // getAdapterPosition returns -1 when the holder is no longer bound to a position, so
            // such taps are ignored.
            if (clickedPosition != -1) {
              Item item = mListItems.get(clickedPosition);
              // playPause receives a 1-based index.
              HDAudioTOCController.INSTANCE.playPause(item, clickedPosition + 1, isChapterClicked);
              updateList(clickedPosition, selectedPosition == clickedPosition, true);
            }
          });
      expandField.setOnClickListener(
          v -> {
            mMultiLevelRecyclerView.toggleItemsGroup(getAdapterPosition());
            HDAudioTOCController.INSTANCE.setAudioChapterDataList(mListItems);
            // The rotation is read after the toggle: -180 when the group is now expanded, 0 when
            // collapsed.
            imageView
                .animate()
                .rotation(mListItems.get(getAdapterPosition()).isExpanded() ? -180 : 0)
                .start();
          });
    }
  }
}
