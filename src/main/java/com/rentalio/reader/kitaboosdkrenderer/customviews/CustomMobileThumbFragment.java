/*
 * Shows the pages given at construction as a three-column grid of thumbnails, each with its
 * display number, and frames the entry at the current index. onCreateView builds the grid, a seek
 * bar whose progress is a list position, and forward and back buttons, then hands the root view,
 * the seek bar and both buttons to the listener. The adapter, the seek bar and the item taps all
 * read the same list and current index, which never change after construction. The listener must
 * be set through setThumbListener before the view is created, because onCreateView and every click
 * call it without a null check.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentalio.customui.thumbnails.ThumbnailVO;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.io.File;
import java.util.ArrayList;

/**
 * The thumbnail grid inside CustomThumbnailFragment: one picture per page with its number, the
 * current page marked, a seek bar that scrolls the grid and the page history buttons. A tap on a
 * page reports its index in the list to the listener.
 */
public class CustomMobileThumbFragment extends Fragment {

    /**
     * Columns of the GridLayoutManager: for example, seven pages fill rows of three, three and
     * one.
     */
    private static final int COLUMNS = 3;

    /**
     * Set as the tag of the root view, so that whoever receives the view in onThumbnailViewCreated
     * can tell it by that tag.
     */
    private final String mType;
    /**
     * Never null: a null list becomes an empty one, so getItemCount gives 0 and the seek bar gets
     * a maximum of 0.
     */
    private final ArrayList<ThumbnailVO> mThumbnailColl;
    /**
     * Position in mThumbnailColl, not a page number. A value outside 0 to size-1 marks no item and
     * does not scroll the grid.
     */
    private final int mCurrentIndex;
    private final ReaderThemeSettingVo mReaderThemeSettingVo;
    /**
     * Not final, because it is set after construction; it is read in onCreateView and in every
     * click handler.
     */
    private CustomThumbnailsListner mListener;
    private RecyclerView mGrid;

    /** The system's, when it restores the thumbnails; what the host gave is gone. */
    public CustomMobileThumbFragment() {
        this(null, null, 0, null);
    }

    public CustomMobileThumbFragment(String type, ArrayList<ThumbnailVO> thumbnailColl, int currentIndex,
                                     ReaderThemeSettingVo readerThemeSettingVo) {
        mType = type;
        // Only this reference is kept, so the adapter shows the list as it is at bind time.
        mThumbnailColl = thumbnailColl != null ? thumbnailColl : new ArrayList<ThumbnailVO>();
        mCurrentIndex = currentIndex;
        mReaderThemeSettingVo = readerThemeSettingVo;
    }

    public void setThumbListener(CustomThumbnailsListner listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_mobile_thumb_fragment, container, false);
        view.setTag(mType);
        // Color.parseColor throws IllegalArgumentException if the theme's popup background is not
        // a colour string that it accepts.
        view.setBackgroundColor(Color.parseColor(mReaderThemeSettingVo.getReader().getDayMode()
                .getThumbnailSlider().getPopupBackground()));

        mGrid = view.findViewById(R.id.thumbnail_grid);
        mGrid.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        mGrid.setAdapter(new ThumbnailAdapter());
        // The grid is only scrolled to an index that exists; a negative or too-large index leaves
        // it at the top.
        if (mCurrentIndex >= 0 && mCurrentIndex < mThumbnailColl.size()) {
            mGrid.scrollToPosition(mCurrentIndex);
        }

        SeekBar seekBar = view.findViewById(R.id.thumbnail_seekbar);
        // The maximum is size-1, so each progress value is a list position: ten pages give 0 to 9.
        // The clamp makes an empty list give 0 rather than -1.
        seekBar.setMax(Math.max(mThumbnailColl.size() - 1, 0));
        // A negative current index starts the bar at 0.
        seekBar.setProgress(Math.max(mCurrentIndex, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user scroll the grid; a setProgress from code, such as from
                // the host that got the bar through onSeekbarViewCreated, leaves the grid alone.
                if (fromUser) {
                    mGrid.scrollToPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button forward = view.findViewById(R.id.thumbnail_history_forward);
        Button back = view.findViewById(R.id.thumbnail_history_back);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment keeps no page history of its own; both buttons only forward the tap
                // to the listener.
                mListener.NavigateNextPage();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.NavigatePreviousPage();
            }
        });

        // The views are handed over after their listeners are set, and in this order: root, seek
        // bar, then buttons.
        mListener.onThumbnailViewCreated(view);
        mListener.onSeekbarViewCreated(seekBar);
        // The host enables or dims the two buttons from the page history.
        mListener.onPageHistoryButtonsCreated(forward, back);
        return view;
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {

        @NonNull
        @Override
        public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_mobile_thumb_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailHolder holder, final int position) {
            ThumbnailVO thumbnail = mThumbnailColl.get(position);
            holder.pageNumber.setText(thumbnail.getDisplayNumber());
            // A null or empty path clears the image, so that a recycled holder does not keep
            // showing the previous page's thumbnail.
            if (thumbnail.getThumbnailPath() != null && !thumbnail.getThumbnailPath().isEmpty()) {
                Glide.with(holder.image).load(new File(thumbnail.getThumbnailPath())).into(holder.image);
            } else {
                Glide.with(holder.image).clear(holder.image);
            }
            // The current page is framed in the reader's main colour.
            holder.itemView.setBackgroundColor(position == mCurrentIndex
                    ? holder.itemView.getResources().getColor(R.color.kitaboo_main_color)
                    : Color.TRANSPARENT);
            // position is the list index, not the display number; for example, a tap on the third
            // cell reports 2.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.ThumbnailpageNavigation(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mThumbnailColl.size();
        }
    }

    private static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView pageNumber;

        ThumbnailHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on each bind.
            image = itemView.findViewById(R.id.thumbnail_image);
            pageNumber = itemView.findViewById(R.id.thumbnail_page_number);
        }
    }
}
