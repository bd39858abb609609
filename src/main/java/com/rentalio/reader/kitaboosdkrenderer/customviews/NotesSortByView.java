/*
 * Popup offering two sort choices for notes. The caller constructs it, calls buildView with a
 * layout resource, places getView's result and sets a MyDataSortByCallback. A tap on either label
 * dismisses the popup and calls sortByDate or sortByPageID.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;

public class NotesSortByView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View layoutView;
    private RelativeLayout parentLayout;
    private TextView mSortByDate,mTextSortByPage;
    private Typeface customTypeFace;
    private MyDataSortByCallback mListeners;
    /**
     * Only stores the context; no content is inflated until buildView.
     */
    public NotesSortByView(Context context) {
        mContext = context;

    }

    /**
     * Must run before getView or any click, since both rely on the views created here; until then
     * getView returns null.
     */
    public void buildView(int resource) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutView = inflater.inflate(resource, null);
        initView(layoutView);
    }

    private void initView(View layout) {
        parentLayout = (RelativeLayout) layout.findViewById(R.id.parent);
        // The view with id new_note drives the date sort and my_data the page sort.
        mSortByDate = (TextView) layout.findViewById(R.id.new_note);
        mTextSortByPage = (TextView) layout.findViewById(R.id.my_data);

        // Both labels are single characters drawn in this font, at size 22 in black.
        customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_bookshelf_font_file_name));
        mTextSortByPage.setText("\u0405");
        mTextSortByPage.setTextSize(22);
        mTextSortByPage.setTextColor(mContext.getResources().getColor(R.color.black));
        mTextSortByPage.setAllCaps(false);
        mTextSortByPage.setTypeface(customTypeFace);
        mSortByDate.setText("\u0404");
        mSortByDate.setTextSize(22);
        mSortByDate.setTextColor(mContext.getResources().getColor(R.color.black));
        mSortByDate.setAllCaps(false);
        mSortByDate.setTypeface(customTypeFace);
        mSortByDate.setOnClickListener(this);
        mTextSortByPage.setOnClickListener(this);

        float[] radius = new float[]{2, 2, 2, 2, 2, 2, 2, 2};
        Drawable drawable = Utils.getRectAngleDrawable(Color.parseColor("#F2F2F2"), radius, 1, Color.parseColor("#ffffff"));
        parentLayout.setBackgroundDrawable(drawable);
    }

    public View getView() {
        return layoutView;
    }
    
    /**
     * Must be set before a tap, because onClick calls the listener without a null check and would
     * throw NullPointerException.
     */
    public void setSortByListeners(MyDataSortByCallback listeners){
    	 this.mListeners = listeners;
    }

	@Override
	public void onClick(View v) {
		// Compares view identity, so only the two views made in initView trigger a sort. The popup
		// closes on either.
		dismiss();
		if(v == mSortByDate){
			mListeners.sortByDate();
		}else if(v == mTextSortByPage){
			mListeners.sortByPageID();
		}
	}
}
