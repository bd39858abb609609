/*
 * Builds a popup of highlight actions: a black top row of icon-and-title buttons inside a
 * horizontal scroller, plus an optional second black row on a grey backdrop. Callers add buttons
 * row by row through addHighlightActionItem. Each call inflates the button, records it in that
 * row's list and wires a click that reports the row position, item id and current highlight object
 * to the single registered listener, then dismisses the popup unless the item is sticky. Enable
 * and disable tint icons by action id across both rows, while setSelectedImage swaps icons only on
 * top-row buttons, which are tracked as ImageActionItem records. The click handler reads the
 * highlight object at click time, so setHighlightObj only needs to run before the user taps.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.reader.kitaboosdkrenderer.R;

import java.util.ArrayList;
import java.util.List;

public class CustomHighlightActionView extends HighlightActionView {

    /**
     * Orientation values handed to the base popup; the one-argument constructor uses HORIZONTAL
     * with a single row.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private HorizontalScrollView scrollView;
    private LinearLayout action1;
    private LinearLayout action2;
    private List<CustomHighlightActionItem> actionItems1;
    private List<CustomHighlightActionItem> actionItems2;
    private List<ImageActionItem> actionImage;
    private List<ImageActionItem> actionImageDefault;

    private int orientation;

    /**
     * Insertion index for the next top-row view; it rises in step with actionItemViewTop, so both
     * always hold the number of top-row buttons added so far.
     */
    private int actionItemPosition1;
    private int actionItemPosition2;
    private int actionItemViewTop;
    private int actionItemViewBottom;

    private Drawable drawable1;
    private Drawable drawable2;
    private boolean isTwoActionView;

    private HighlightVO highlightVO;
    private Context mContext;

    private HighlightActionView.OnActionItemClickListener itemClickListener;

    private View view;
    private LayoutInflater layoutInflater;
    private List<HighlightVO> highlightVOList;

    public CustomHighlightActionView(Context context) {
        this(context, HORIZONTAL, false);
    }

    /**
     * The isTwoActionView flag is stored before init runs because init reads it to choose the row
     * backgrounds.
     */
    public CustomHighlightActionView(Context context, int orientation, boolean isTwoActionView) {
        super(context, orientation);
        mContext = context;
        actionItems1 = new ArrayList<CustomHighlightActionItem>();
        actionItems2 = new ArrayList<CustomHighlightActionItem>();
        actionImage = new ArrayList<ImageActionItem>();
        actionImageDefault = new ArrayList<ImageActionItem>();
        highlightVOList = new ArrayList<HighlightVO>();

        this.orientation = orientation;
        this.isTwoActionView = isTwoActionView;
        layoutInflater = LayoutInflater.from(context);
        setOnDismissListener(this);

        init(R.layout.layout_action_view_popup);
    }

    private void init(int id) {

        // The layout is inflated with no parent, so its root layout params are not applied; the
        // explicit WRAP_CONTENT params below replace them.
        view = (View) layoutInflater.inflate(id, null);

        action1 = (LinearLayout) view.findViewById(R.id.action1);
        action2 = (LinearLayout) view.findViewById(R.id.action2);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scroller);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        action1.setBackgroundColor(Color.parseColor("#000000"));
        // In two-row mode the grey scroller shows between the black rows; otherwise the scroller
        // and second row are transparent, so only the top row is visible.
        if (isTwoActionView) {
            scrollView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            action2.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            scrollView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            action2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        setContentView(view);
    }

    /**
     * Get action item at an index
     *
     * @param index Index of item (position from callback)
     * @return Action Item at the position
     */
    @Override
    public CustomHighlightActionItem getActionItem(int index) {
        // Looks only in the top-row list; bottom-row buttons cannot be fetched by index here.
        return actionItems1.get(index);
    }

    @Override
    public void setHighlightObj(HighlightVO obj) {

        // The latest object replaces the one that later clicks report to the listener.
        highlightVO = obj;

        highlightVOList.add(highlightVO);
    }

    @Override
    public HighlightVO getHighlightObj() {
        return highlightVO;
    }

    @Override
    public void disableHighlightItem(int actionId) {
        // Tints every matching icon in both rows with a MULTIPLY filter; buttons without an icon
        // are skipped, and a duplicate id tints every match.
        for (int i = 0; i < actionItems1.size(); i++) {
            if (actionItems1.get(i).getActionId() == actionId && actionItems1.get(i).getIcon() != null) {
                actionItems1.get(i).getIcon().setColorFilter(mContext.getResources().getColor(R.color.disable_btn_color), PorterDuff.Mode.MULTIPLY);
            }
        }

        for (int i = 0; i < actionItems2.size(); i++) {
            if (actionItems2.get(i).getActionId() == actionId && actionItems2.get(i).getIcon() != null) {
                actionItems2.get(i).getIcon().setColorFilter(mContext.getResources().getColor(R.color.disable_btn_color), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void enableHighlightItem(int actionId) {
        for (int i = 0; i < actionItems1.size(); i++) {
            if (actionItems1.get(i).getActionId() == actionId && actionItems1.get(i).getIcon() != null) {
                // Multiplying by white leaves each colour channel unchanged, which undoes the grey
                // tint set by disableHighlightItem.
                actionItems1.get(i).getIcon().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }

        for (int i = 0; i < actionItems2.size(); i++) {
            if (actionItems2.get(i).getActionId() == actionId && actionItems2.get(i).getIcon() != null) {
                actionItems2.get(i).getIcon().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void setSelectedBackground(int color, Drawable drawable) {
        for (int i = 0; i < actionItems1.size(); i++) {
            actionItems1.get(i).getActionId();
        }
    }

    /**
     * Only top-row buttons are registered in actionImage, so a bottom-row id matches nothing and
     * nothing changes.
     */
    public void setSelectedImage(int actionId, Drawable drawable) {

        if (drawable != null) {
            for (ImageActionItem imageActionItem : actionImage) {
                if (imageActionItem.getActionId() == actionId) {
                    Log.e(this.getClass().getSimpleName(), "We have found it");
                    imageActionItem.getImageView().setImageDrawable(drawable);
                }
            }
        } else {
            // No drawable given: restore the item's original icon
            for (ImageActionItem imageActionItem : actionImage) {
                if (imageActionItem.getActionId() == actionId) {
                    // Puts back the icon captured when the button was added.
                    imageActionItem.getImageView().setImageDrawable(imageActionItem.getDrawable());
                }
            }
        }
    }

    /**
     * Add action item
     *
     * @param action {@link CustomHighlightActionItem}
     * @param listNo 1 for the top action row, otherwise the bottom one
     */
    public void addHighlightActionItem(CustomHighlightActionItem action, int listNo) {

        // Any listNo other than 1 goes into the bottom list, so enable and disable can still find
        // it by id. Only 2 also gets a view and advances the bottom counters.
        if (listNo == 1) {
            actionItems1.add(action);
        } else {
            actionItems2.add(action);
        }

        final int itemId = action.getActionId();

        String title = action.getTitle();
        Drawable icon = action.getIcon();

        View container = layoutInflater.inflate(R.layout.action_item_horizontal, null);

        // Padding is in raw pixels (10 left and right, 5 top and bottom), not density-scaled
        // units.
        container.setPadding(10, 5, 10, 5);


        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);


        // A missing icon or title hides that view, so a button can show text only, an icon only,
        // or neither.
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        // Captures the button's index within its row at the time it is added. For example, the
        // third button added to the top row gets 0, 1, 2 in turn, so it reports 2, while the first
        // bottom-row button reports 0 no matter how many top buttons exist.
        final int actionId = (listNo == 1) ? actionItemViewTop : actionItemViewBottom;

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // highlightVO is read when the click happens, so it is whatever
                    // setHighlightObj set most recently.
                    itemClickListener.onItemClick(CustomHighlightActionView.this, actionId, itemId, highlightVO, v);
                }
                // The item itself is asked, so a bottom-row item answers for itself and not for the
                // top-row item at the same position.
                if (!action.isSticky()) {
                    dismiss();
                }
            }
        });

        container.setClickable(true);


        if (listNo == 1) {
            // Appending at the current count keeps buttons in the order they were added.
            action1.addView(container, actionItemPosition1);

            // Inside this branch the local name shadows the bottom-row layout field; the else-if
            // branch below uses the field. The record keeps the image view and original icon so
            // setSelectedImage can swap the icon and later restore it.
            ImageActionItem action2 = new ImageActionItem();
            action2.setImageView(img);
            action2.setActionId(itemId);
            action2.setDrawable(icon);
            actionImage.add(action2);


        } else if (listNo == 2) {
            action2.addView(container, actionItemPosition2);
        }

        if (listNo == 1) {
            actionItemViewTop++;
            actionItemPosition1++;
        } else if (listNo == 2) {
            actionItemViewBottom++;
            actionItemPosition2++;
        }
    }


    /**
     * Set listener for action popup dismissal event. It is kept by the base class, whose onDismiss
     * runs when the popup closes.
     *
     * @param listener Listener
     */
    @Override
    public void addOnHighlightPopupDismissListener(HighlightActionView.OnDismissListener listener) {
        super.addOnHighlightPopupDismissListener(listener);
    }

    @Override
    public void addOnActionItemClickListener(HighlightActionView.OnActionItemClickListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.itemClickListener = listener;
    }

    /**
     * Links a top-row button's image view to its action id and its icon at creation time, so
     * setSelectedImage can find the view by id and restore the icon.
     */
    public class ImageActionItem {

        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public int getActionId() {
            return actionId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        private int actionId;

        private Drawable drawable;

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

    }
}
