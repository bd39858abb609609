/*
 * Shows five tappable size choices in a popup, marks the preselected one by making it fully
 * opaque, and reports the tapped choice (1 to 5) to a listener before closing. newInstance stores
 * the preselected size and the mobile flag in static fields and then calls initialize. initialize
 * inflates the layout and applies the reader font, the day-mode pen popup background colour and
 * the text size. Because those fields are static, every instance shares them, and the last size
 * picked stays in place for the next dialog.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.commons.utils.Utils;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

public class CustomSizePickerDialogDash extends PopupWindow implements View.OnClickListener {
	protected Context mContext;

	private TextView setSize1;

	private TextView setSize2;

	private TextView setSize3;

	private TextView setSize4;

	private TextView setSize5;

	/**
	 * Holds the five choices in order, so index i maps to size id i + 1.
	 */
	private TextView[] sizePicker;
	// Callback for size selection and dismissal
	public interface OnSizeSelectedListener {

		void onSizeSelected(int size);

		void onDismiss();
	}

	protected OnSizeSelectedListener mListener;

	/**
	 * Static, so a selection made in one dialog becomes the default for any later instance that
	 * reads it.
	 */
	private static int setPicker;

	private static boolean _isMobile;

	private static ReaderThemeSettingVo mReaderThemeSettingVo;

	private Typeface typeFace;

    /**
     * Returns a new size dialog with the given size preselected.
     * @param size Currently selected size id.
     */
	public static CustomSizePickerDialogDash newInstance(PlayerActivity activity,
			ReaderThemeSettingVo mReaderThemeSettingVo, int size,
			boolean isMobile) {
		// These statics must be set before initialize runs, because initialize reads both to
		// choose text size and highlight.
		setPicker = size;
		_isMobile = isMobile;
		CustomSizePickerDialogDash dialog = CustomSizePickerDialogDash.newInstance(activity);
		dialog.initialize(mReaderThemeSettingVo);
		CustomSizePickerDialogDash.mReaderThemeSettingVo = mReaderThemeSettingVo;
		return dialog;
	}

	private static CustomSizePickerDialogDash newInstance(PlayerActivity activity) {
		CustomSizePickerDialogDash dialog = new CustomSizePickerDialogDash(activity);
		return dialog;
	}

	public CustomSizePickerDialogDash(PlayerActivity context) {
		super(context);
		mContext = context;
	}

    /**
     * Sets the OnSizeSelectedListener listener.
     * @param listener Listener notified when a size is selected.
     */
	public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == setSize1.getId()) {
			setPicker = 1;
		} else if (view.getId() == setSize2.getId()) {
			setPicker = 2;
		} else if (view.getId() == setSize3.getId()) {
			setPicker = 3;
		}else if (view.getId() == setSize4.getId()) {
			setPicker = 4;
		}else if (view.getId() == setSize5.getId()) {
			setPicker = 5;
		}
		// A listener must already be set, since it is called without a null check. If the clicked
		// view matches no choice, the previous static value is reported again.
		mListener.onSizeSelected(setPicker);
		dismiss();
	}

	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		Log.i(""+displayMetrics.density + " dpToPx", ""+displayMetrics.density *dp);
		// The cast truncates, e.g. density 2.625 and dp 10 give 26.25, returned as 26.
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

    /**
     * Initializes the size choices.
     */
	public void initialize(ReaderThemeSettingVo mReaderThemeSettingVo) {
		// Runs first because the loop below applies typeFace to each choice.
		setReaderTyface();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.custom_dash_grid_item_size, null);
		layout.findViewById(R.id.layoutParent).setBackgroundColor(
				Color.parseColor(mReaderThemeSettingVo.getReader()
						.getDayMode().getPentool().getPen()
						.getPopupBackground()));
		
		DisplayMetrics dm = new DisplayMetrics();
		
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth=dm.widthPixels;

		// Minimum width is a sixth of the screen width
		int width1 = (ScreenWidth - 3)/6;
		
		layout.findViewById(R.id.layoutParent).setMinimumWidth(width1);
		setSize1 = (TextView) layout.findViewById(R.id.size_view1);
		setSize2 = (TextView) layout.findViewById(R.id.size_view2);
		setSize3 = (TextView) layout.findViewById(R.id.size_view3);
		setSize4 = (TextView) layout.findViewById(R.id.size_view4);
		setSize5 = (TextView) layout.findViewById(R.id.size_view5);

		sizePicker = new TextView[]{setSize1, setSize2, setSize3, setSize4, setSize5};

		for (int i = 0; i < sizePicker.length; i++) {
			sizePicker[i].setOnClickListener(this);
			sizePicker[i].setTypeface(typeFace);
			sizePicker[i].setAllCaps(false);
			if (_isMobile) {
				sizePicker[i].setTextSize(28);
			} else {
				sizePicker[i].setTextSize(25);
			}
			// Every choice starts dimmed at 0.4 so that selectedColorPicker can raise only the
			// chosen one.
			sizePicker[i].setAlpha(0.4f);
			sizePicker[i].setBackgroundColor(Color
					.parseColor(mReaderThemeSettingVo.getReader()
							.getDayMode().getPentool().getPen()
							.getPopupBackground()));
		}

		setSize1.setText("\u048f");
		setSize2.setText("\u0490");
		setSize3.setText("\u0491");
		setSize4.setText("\u0492");
		setSize5.setText("\u0492");
		// Gives the popup a non-null background, which lets the focusable popup take touches
		// outside its content.
		setBackgroundDrawable(new BitmapDrawable());
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setContentView(layout);
		// Runs after all views are dimmed, so exactly one choice stands out when the id is 1 to 5.
		selectedColorPicker(setPicker);

	}

	public void selectedColorPicker(int sizePickerId) {
		Log.i("sizePicker",String.valueOf(sizePickerId));
		// Ids outside 1 to 5 match no case and leave every choice dimmed. Earlier highlights are
		// never reset here.
		switch (sizePickerId) {
		case 1:
			setSize1.setAlpha(1.0f);
			break;
		case 2:
			setSize2.setAlpha(1.0f);
			break;
		case 3:
			setSize3.setAlpha(1.0f);
			break;
		case 4:
			setSize4.setAlpha(1.0f);
			break;
		case 5:
			setSize5.setAlpha(1.0f);
			break;
		}
	}

	private void setReaderTyface() {
		String readerFontIdentifier = Utils.getFontFilePath();
		// Falls back to the bundled font file when the configured path is null or empty.
		if(readerFontIdentifier != null && !readerFontIdentifier.isEmpty()){
			typeFace = Typefaces.get(mContext, readerFontIdentifier);
		}else{
			typeFace = Typefaces.get(mContext, "kitabooread.ttf");
		}
	}
}
