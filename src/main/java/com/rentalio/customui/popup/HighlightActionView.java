/*
 * Builds and positions the popup of action buttons shown for a text highlight. The constructor
 * inflates a horizontal or vertical container. addHighlightActionItem inflates one view per item
 * into it and wires a click handler that reports the position, the action id and the current
 * highlightObj to the registered listener, then dismisses unless the item is sticky. The show and
 * showPopup overloads compute screen coordinates and display the inherited PopupWindow. The popup
 * width, measured after the first layout and stored in the base class, drives the right-edge
 * clamping in showPopup.
 */
package com.rentalio.customui.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup window that shows a list of action items. The action items can be either
 * vertical or horizontal.
 */
public class HighlightActionView extends HighlightPopupWindow implements
		PopupWindow.OnDismissListener {
	/**
	 * Values for the orientation argument; any value other than HORIZONTAL is laid out with the
	 * vertical layouts.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private HighlightVO highlightObj;
	private String searchText;
	private Drawable startStick;
	private Drawable endStick;
	private View rootView;
	private ViewGroup actionsContainer;
	/**
	 * Items in the order added; an item's index here equals the position its click handler
	 * reports, because itemPosition starts at 0 and grows with each add.
	 */
	private List<HighlightActionItem> actionItems = new ArrayList<HighlightActionItem>();
	/**
	 * Every highlight passed to setHighlightObj since the last dismissal; onDismiss clears it.
	 */
	private List<HighlightVO> highlightHistory = new ArrayList<HighlightVO>();

	private OnDismissListener dismissListener;
	private OnActionItemClickListener actionItemClickListener;
	private HorizontalScrollView scroller;
	private LayoutInflater layoutInflater;
	private int orientation;
	/**
	 * Index in actionsContainer where the next action view is inserted; it advances with each add,
	 * so items appear in insertion order.
	 */
	private int childIndex;
	private int itemPosition;
	private int itemCount = 0;
	/**
	 * Text last sent in immersive mode, compared in show(View, String) to avoid repeat broadcasts.
	 */
	private String lastImmersiveText = "";

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public HighlightActionView(Context context) {
		this(context, HORIZONTAL);
	}

	/**
	 * Constructor used to create a action dialog with vertical or horizontal
	 * orientation.
	 * 
	 * @param context
	 *            Context.
	 * @param orientation
	 *            Layout orientation. can be either {@link #HORIZONTAL} or
	 *            {@link #VERTICAL}
	 */
	public HighlightActionView(Context context, int orientation) {
		super(context);

		this.orientation = orientation;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The view registers itself so that onDismiss can clear the history and forward the event
		// to dismissListener.
		setOnDismissListener(this);

		if (this.orientation == HORIZONTAL) {
			inflatePopupLayout(R.layout.horizontal_popup);
		} else {
			inflatePopupLayout(R.layout.vertical_popup);
		}
	}

	/**
	 * Inflates the container layout and keeps its actions group and scroller, which show later
	 * resizes. It then hands the root to the base class as the popup content.
	 */
	private void inflatePopupLayout(int res) {
		rootView = layoutInflater.inflate(res, null);
		actionsContainer = (ViewGroup) rootView.findViewById(R.id.actions);
		scroller = (HorizontalScrollView) rootView.findViewById(R.id.scroller);

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(rootView);
	}

	public void addHighlightActionItem(final HighlightActionItem action) {
		actionItems.add(action);

		final String title = action.getTitle();
		final Drawable icon = action.getIcon();
		View container;

		if (orientation == HORIZONTAL) {
			container = layoutInflater.inflate(R.layout.action_item_horizontal,
					null);
		} else {
			container = layoutInflater.inflate(R.layout.action_item_vertical,
					null);
		}

		// Padding is applied only when exactly four values are given, in the left, top, right,
		// bottom order that setPadding takes.
		int[] padding = action.getPadding();

		if (padding != null && padding.length == 4) {
			container.setPadding(padding[0], padding[1], padding[2], padding[3]);
		}

		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);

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

		// Captured per item so that each click reports the position the item had when added; for
		// example, the third item added reports 2.
		final int position = itemPosition;
		final int actionId = action.getActionId();

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionItemClickListener != null) {
					actionItemClickListener.onItemClick(
							HighlightActionView.this, position, actionId,
							highlightObj, v);
				}

				// Sticky items leave the popup open after a click; other items close it, which
				// runs onDismiss.
				if (!getActionItem(position).isSticky()) {
					dismiss();
				}
			}
		});

		container.setClickable(true);
		action.setActionView(container);
		actionsContainer.addView(container, childIndex);

		itemPosition++;
		childIndex++;
		// While no width is known, actionsContainer is measured once after its next layout pass;
		// the listener removes itself so it runs a single time.
		if(getPopUpWidth()==0){
			actionsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					actionsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					setPopUpWidth(actionsContainer.getWidth());
				}
			});
		}
	}

	/**
	 * Set listener for action item clicked.
	 * 
	 * @param listener
	 *            Listener.
	 */
	public void addOnActionItemClickListener(OnActionItemClickListener listener) {
		actionItemClickListener = listener;
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void addOnHighlightPopupDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/**
	 * Disables every item with the matching id and tints its icon, if it has one, with the
	 * disabled color using MULTIPLY.
	 */
	public void disableHighlightItem(int actionId) {
		for (int i = 0; i < actionItems.size(); i++) {
			if (actionItems.get(i).getActionId() == actionId) {
				actionItems.get(i).getActionView().setEnabled(false);
				if (actionItems.get(i).getIcon() != null)
				actionItems
						.get(i)
						.getIcon()
						.setColorFilter(
								context.getResources().getColor(
										R.color.disable_btn_color),
								PorterDuff.Mode.MULTIPLY);
			}
		}
	}

	/**
	 * Undoes disableHighlightItem for every matching item. It re-enables the view, makes it
	 * clickable and multiplies the icon by white, which leaves its colors unchanged.
	 */
	public void enableHighlightItem(int actionId) {
		for (int i = 0; i < actionItems.size(); i++) {
			if (actionItems.get(i).getActionId() == actionId) {
				actionItems.get(i).getActionView().setEnabled(true);
				if (actionItems.get(i).getIcon() != null)
				actionItems.get(i)
						.getIcon()
						.setColorFilter(
								context.getResources().getColor(R.color.white),
								PorterDuff.Mode.MULTIPLY);
				actionItems.get(i).getActionView().setClickable(true);
			}
		}
	}

	/**
	 * Get action item at an index
	 * 
	 * @param index
	 *            Index of item (position from callback)
	 * @return Action Item at the position
	 */
	public HighlightActionItem getActionItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0..size-1.
		return actionItems.get(index);
	}

	public Drawable getEndStick() {
		return endStick;
	}

	public HighlightVO getHighlightObj() {
		return highlightObj;
	}

	public OnDismissListener getPopupDismissListener() {
		return dismissListener;
	}

	/**
	 * 
	 * @return rootView main container of Action View.
	 */
	public View getRootView() {
		return rootView;
	}

	public String getSearchText() {
		return searchText;
	}

	public Drawable getStartStick() {
		return startStick;
	}

	@Override
	public void onDismiss() {
		highlightHistory.clear();
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public void setEndStick(Drawable drawable) {
		endStick = drawable;
	}

	/**
	 * Replaces the highlight reported to click listeners and appends it to the history, so
	 * repeated calls keep every value until dismissal.
	 */
	public void setHighlightObj(HighlightVO highlightObj) {
		this.highlightObj = highlightObj;
		highlightHistory.add(highlightObj);
	}

	/**
	 * Set background for the action items with the given action id
	 * 
	 * @param position
	 *            Action id of the action item
	 * @param drawable
	 *            Image
	 */
	public void setSelectedBackground(int position, Drawable drawable) {
		// The position argument is compared against action ids, not list indexes; every matching
		// item gets the drawable.
		for (int i = 0; i < actionItems.size(); i++) {
			if (actionItems.get(i).getActionId() == position) {
				actionItems.get(i).getActionView().setBackground(drawable);
			}
		}
	}

	public void setStartStcik(Drawable drawable) {
		startStick = drawable;
	}

	/**
	 * context must be an Activity for the cast below. A transparent view of the given size is
	 * placed at (anchorX, anchorY) in the content view, and the popup is positioned around that
	 * view's rectangle on screen.
	 */
	public void show(String text, float anchorX, float anchorY, float anchorY1,
			float anchorY2, float width, float height) {
		this.searchText = text;

		ViewGroup root = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView().findViewById(android.R.id.content);
		View anchor = new View(context);
		anchor.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
		anchor.setBackgroundColor(Color.TRANSPARENT);
		root.addView(anchor);
		anchor.setX(anchorX);
		anchor.setY(anchorY);
		setupPopupWindow();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		location[1] = location[1];
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ (int) width, location[1] + (int) height);

		int xPos;
		int yPos;
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = rootView.getMeasuredHeight();
		int rootWidth = rootView.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// If the popup would overflow the right edge, its right side is aligned with the anchor's
		// right side, clamped at 0. For example, a screen of 1080, anchor left 900 and width 100
		// with a popup of 400 gives 900 - 300 = 600. Otherwise the popup is centered over an
		// anchor wider than itself, or left-aligned with it.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = (int) (anchorRect.left - (rootWidth - width));
			xPos = (xPos < 0) ? 0 : xPos;
		} else {
			if (width > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// The popup goes on whichever side of the anchor has more room; a tie places it below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// When it does not fit above, it is pinned 15 px from the top, and the scroller height
			// is cut to the space above minus the anchor height.
			if (rootHeight > dyTop) {
				yPos = 15;
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = (int) (dyTop - height);
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			// Below the anchor, the scroller is limited to the remaining height when the popup is
			// taller than that space.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = scroller.getLayoutParams();
				l.height = (int) dyBottom;
			}
		}

		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * While the width is still 0, the call waits 500 ms on the main looper so that the layout
	 * listener added by setupPopupWindow can record the width before the position is clamped.
	 */
	public void showPopup(final View anchor, final int posLeft,
			final int posTop, int posRight, int posBottom) {
		setupPopupWindow();
		if (getPopUpWidth() == 0) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showPopup(anchor, posLeft, posTop);

				}
			}, 500);
		} else {
			showPopup(anchor, posLeft, posTop);
		}

	}

	public void showPopup(final View anchor, final int posLeft,
			final int posTop) {

		setupPopupWindow();

		int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
		int left = posLeft;
		Log.e("TAG", "showPopup: posLeft" + posLeft +" getPopUpWidth(): "+getPopUpWidth()+" &deviceWidth: "+deviceWidth);
		// On phones or in portrait, a popup that would pass the right edge is moved to end 50 px
		// before it. On tablets in landscape, this happens only when it starts in the right half.
		// For example, a device of 1080, popup 400 and left 800 gives 280 < 400, so left = 1080 -
		// 400 - 50 = 630.
		if (Utils.isDeviceTypeMobile(context)||context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			if(deviceWidth-left <getPopUpWidth()){
				left=deviceWidth-getPopUpWidth()-50;
			}
		}else{
			if(left>deviceWidth/2&&deviceWidth-left <getPopUpWidth()){
				left=deviceWidth-getPopUpWidth()-50;
			}
		}
		// The first call shows the window; later calls only move it, and -1 keeps its current
		// width and height.
		if(!popupWindow.isShowing())
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, posTop);
		else
			popupWindow.update(left, posTop, -1, -1);
		
	}

	/**
	 * In highlight mode without an immersive click, the popup opens at an anchor derived from the
	 * button dimension and the anchor's measured size. In immersive mode, the call only broadcasts
	 * the selected text.
	 */
	public void show(View anchor, String text) throws Exception {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		int width = (int) context.getResources().getDimension(
				R.dimen.highlightpopup_btn_height);
		int height = (int) context.getResources().getDimension(
				R.dimen.highlightpopup_btn_height);

		int imageWidth = anchor.getMeasuredWidth();
		int imageHeight = anchor.getMeasuredHeight();

		if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.HIGHLIGHT
				&& !SDKManager.getInstance().isImmesiveClicked()) {

			show("", width, (height - imageHeight * 2), 0, 0, imageWidth,
					imageHeight);

		} else if (SDKManager.getInstance().isImmesiveClicked()) {

			// An empty last text always broadcasts; otherwise only a change that ignores case
			// does.
			if (lastImmersiveText.isEmpty()) {
				GlobalDataManager.getInstance()
						.broadcastImmersivePagetextselectedListner(text);
			} else if (!lastImmersiveText.equalsIgnoreCase(text)) {
				GlobalDataManager.getInstance()
						.broadcastImmersivePagetextselectedListner(text);
			}
			lastImmersiveText = text;
		}
	}
	@Override
	public void clearHighlightSelection() {
		
	}

	/**
	 * Listener to communicate windows dismiss event.
	 */
	public interface OnDismissListener {
		public void onDismiss();
	}

	/**
	 * Listener for menu item clicks.
	 */
	public interface OnActionItemClickListener {
		/**
		 * position is the item's index in add order; highlightObj is whatever setHighlightObj last
		 * stored, and can be null.
		 */
		public void onItemClick(HighlightActionView source, int position,
				int actionId, HighlightVO highlightObj, View view);
	}

}
