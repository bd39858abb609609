/*
 * Builds a popup with two clickable text views and forwards their clicks to a registered
 * AddNotesListeners as addNewNote or openMyData. The constructor only stores the context.
 * buildView later inflates the given layout, and initView looks up the views, gives both text
 * views the same font, size and colour, and wires them to onClick. getView hands the inflated root
 * to the caller.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

public class CustomNotesView extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private TextView mNewNoteIcon;
	private TextView mMyDataIcon;
	private Typeface customTypeFace;
	private AddNotesListeners mListeners;
	private RelativeLayout parentLayout;
	private View layoutView;
	
	public CustomNotesView(Context context) {
		super();
		mContext = context;
	}
	
	/**
	 * Must run before getView or any click, since layoutView and the view fields stay null until
	 * then. The layout must hold a RelativeLayout with id parent and TextViews with ids new_note
	 * and my_data, or the casts and calls in initView fail.
	 */
	public void buildView(int resourceId){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutView = inflater.inflate(resourceId, null); 
		initView(layoutView);
	}

	private void initView(View view) {
		parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
		mNewNoteIcon = (TextView) view.findViewById(R.id.new_note);
		mMyDataIcon = (TextView) view.findViewById(R.id.my_data);
		
		// The font file name comes from a string resource, and the one loaded typeface is shared
		// by both text views.
		String fontFile = mContext.getResources().getString(R.string.kitaboo_bookshelf_font_file_name);
		customTypeFace = Typefaces.get(mContext,fontFile);
		mNewNoteIcon.setText(CustomPlayerUIConstants.NOTE_ICON_TEXT);
		mNewNoteIcon.setTextSize(22.0f);
		mNewNoteIcon.setTextColor(mContext.getResources().getColor(R.color.black));
		mNewNoteIcon.setAllCaps(false);
		mNewNoteIcon.setTypeface(customTypeFace);

		mMyDataIcon.setText(CustomPlayerUIConstants.ACTION_MYDATA_TEXT);
		mMyDataIcon.setTextSize(22.0f);
		mMyDataIcon.setTextColor(mContext.getResources().getColor(R.color.black));
		mMyDataIcon.setAllCaps(false);
		mMyDataIcon.setTypeface(customTypeFace);
		
		mMyDataIcon.setOnClickListener(this);
		mNewNoteIcon.setOnClickListener(this);
		
		// The background is built in code and replaces any background the layout set, from two
		// colours, eight corner values and the number 1 passed to Utils.
		parentLayout.setBackgroundDrawable(Utils.getRectAngleDrawable
				(Color.parseColor("#F2F2F2"),new float[] { 2, 2, 2, 2,2, 2, 2, 2},1,Color.parseColor("#ffffff")));

	}
	
	public View getView(){
		return layoutView;
	}
	
    public void AddNotesListeners(AddNotesListeners mListener) {
		this.mListeners = mListener;
	}
    
    @Override
	public void onClick(View v) {
		// Both icons share this handler and are told apart by id. A listener must be set before
		// the first click. The popup closes on either.
		dismiss();
		if (v.getId() == R.id.new_note) {
			mListeners.addNewNote();
		}else if (v.getId() == R.id.my_data) {
			mListeners.openMyData();
		}
	}
}
