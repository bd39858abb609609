/*
 * Abstract FrameLayout base for views that show a chapter list with a theme and typeface. The
 * constructor picks a layout, inflates it into this view and then hands the inflated view and all
 * the data to the subclass's initView. Subclasses also supply item-click handling and a depth
 * count.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.customui.toc.tor.OnTORItemClick;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.reader.kitaboosdkrenderer.R;

import java.util.ArrayList;

public abstract class CustomTabsResourceBaseView extends FrameLayout
{

	public CustomTabsResourceBaseView(Context context,int layoutId,ArrayList<UserChapterVO> listofTORdata,IBook Ibook,OnTORItemClick onTORItemClick,ThemeUserSettingVo mThemeUserSettingVo,Typeface customTypeFace,boolean istab) 
	{
		super(context);
		int layoutid=layoutId;
		// On a mobile device the layoutId passed in is ignored and custom_standard_mobile_new is
		// used instead, so a subclass's initView must find its views in that layout too.
		if(Utils.isDeviceTypeMobile(context))
			{
				layoutid=R.layout.custom_standard_mobile_new;
			}
		initializeContext(context, layoutid,listofTORdata,Ibook,onTORItemClick,mThemeUserSettingVo,customTypeFace,istab);
	}

	/**
	 * Inflates the given layout into this view and passes it on to initView().
	 *
	 * @param context
	 *            Parent context.
	 * @param layoutId
	 *            Layout resource to inflate.
	 */
	private void initializeContext(final Context context,final int layoutId,ArrayList<UserChapterVO> listofTORdata,IBook Ibook,OnTORItemClick onTORItemClick,ThemeUserSettingVo mThemeUserSettingVo,Typeface customTypeFace,boolean istab) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate adds the layout's content to this view and returns this
		// view itself, not the layout's top element.
		View v=inflater.inflate(layoutId, this,true);
		// initView runs inside the superclass constructor, before subclass field initializers, so
		// a subclass field that has an initializer gets that initializer's value after initView
		// returns, replacing whatever initView stored.
		initView(v,listofTORdata,Ibook,onTORItemClick,mThemeUserSettingVo,customTypeFace,istab);
	}
	
	/**
	 * Sets up the views of the inflated layout.
	 *
	 * @param v
	 *            The inflated layout.
	 */
	public  abstract  void initView(View v,ArrayList<UserChapterVO> listofTORdata,IBook Ibook,OnTORItemClick onTORItemClick,ThemeUserSettingVo mThemeUserSettingVo,Typeface customTypeFace,boolean istab);
	
	public abstract void OnClick(AdapterView<?> adapterView, View v, int i, long l);
	
	public abstract int getTotalDepth();
}
