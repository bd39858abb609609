/*
 * Shows page thumbnails in a dialog and turns picks made in it into results for the caller.
 * newInstance hands over the caller's listener and an intent. onCreateView reads the start index
 * and the serialized thumbnail list from that intent, colours the dialog from the reader theme and
 * adds a CustomMobileThumbFragment child to the container, registering itself as the child's
 * callback. Navigation callbacks from the child become RESULT_OK intents passed to
 * listener.setResult, and the listener hears of the dismissal from onDestroy.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.customui.thumbnails.ThumbnailVO;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.util.ArrayList;

public class CustomThumbnailFragment extends DialogFragment implements CustomThumbnailsListner{
	
		private RelativeLayout mPageThumbnailcontainer;
		private ArrayList<ThumbnailVO> mThumbnailColl = null;
		private CustomMobileThumbFragment mobileThumbnailFragment = null;
		private Intent intent;
		private int setDialogOffsetHeight;
		private int currentviewpagerindex = 0;
		private TextView thumbnail_title_bar;
		private View thumbnaillayout = null;
		private IThumbnailFragment listener;
		private TextView backbutton;
		private Typeface customTypeFace;
		private ReaderThemeSettingVo readerThemeSettingVo;
		
		/**
		 * setResult receives an intent whose extras say which navigation was asked for.
		 * onThumbnailDismiss is called once the fragment is destroyed.
		 */
		public interface IThumbnailFragment {
			public void setResult(int resultset, Intent result);
			
			public void onThumbnailDismiss();
		}
		
		public CustomThumbnailFragment() {

		}

		/**
		 * Listener and intent are only set here. A fragment built with the no-argument constructor
		 * alone, as the system restores it, has both null and closes in onCreate.
		 */
		public static CustomThumbnailFragment newInstance(IThumbnailFragment mListener, Intent mIntent){
			CustomThumbnailFragment f = new CustomThumbnailFragment();
			f.listener = mListener;
			f.intent = mIntent;
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restored by the system: the listener and intent that newInstance set are gone, so it
			// closes instead of showing.
			if (intent == null) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			
			View v = inflater.inflate(R.layout.custom_generic_back_enabled_layout, container, false);

			mPageThumbnailcontainer = (RelativeLayout)v.findViewById(R.id.mobilethumbnailview);
			thumbnail_title_bar = (TextView) v.findViewById(R.id.thumbnail_title_bar);
			thumbnail_title_bar.setText(getResources().getString(R.string.thumbnails));
			String fontFile = Utils
					.getFontFilePath();
			// A null or empty font path falls back to the bundled kitabooread.ttf.
			if (fontFile != null && !fontFile.isEmpty()) {
				customTypeFace = Typefaces.get(getActivity(), fontFile);
			} else {
				customTypeFace = Typefaces.get(getActivity(), "kitabooread.ttf");
			}
			// Both extras default to 0 when absent, so the child starts at index 0.
			currentviewpagerindex = intent.getIntExtra("currentviewpagerindex", 0);
			setDialogOffsetHeight = intent.getIntExtra("dialogOffsetHeight", 0);
			ReaderThemeController mReaderThemeController = ReaderThemeController
					.getInstance(getActivity());
			
			readerThemeSettingVo = mReaderThemeController.getReaderThemeUserSettingVo();
			// The day-mode thumbnail popup colour is always used here, whatever the current mode.
			// Color.parseColor throws IllegalArgumentException if the theme string is not a colour
			// it can parse.
			String DayPopupBackground = readerThemeSettingVo.getReader()
					.getDayMode().getThumbnailSlider().getPopupBackground();
			
			v.setBackgroundColor(Color.parseColor(DayPopupBackground));
		
			// The cast is unchecked. If the extra is absent, null is passed on to the child as it
			// is.
			mThumbnailColl = (ArrayList<ThumbnailVO>)intent.getSerializableExtra("thumbnaildata");

			initActivityForToolType();

			return v;
		}

		private void initActivityForToolType()
		{
			
			Log.i("thumbnail", "21");
			mobileThumbnailFragment = new CustomMobileThumbFragment("thumbnail",mThumbnailColl, currentviewpagerindex , readerThemeSettingVo);
			// Registering this fragment means the child's page, history and navigation callbacks
			// all arrive in the methods below.
			mobileThumbnailFragment.setThumbListener(this);
			
			try {

				FragmentManager fm1 = getChildFragmentManager();
				FragmentTransaction ft1 = fm1.beginTransaction();

				mPageThumbnailcontainer.setVisibility(View.VISIBLE);

				ft1.add(R.id.mobilethumbnailview, mobileThumbnailFragment,
						"thumbnail");
				// commit is asynchronous, so the child attaches and builds its views after this
				// method returns.
				ft1.commit();

				// Animates from the container's current vertical offset to 0. If the offset is
				// already 0, no motion is visible.
				ObjectAnimator animY = ObjectAnimator.ofFloat(
						mPageThumbnailcontainer, "translationY",
						mPageThumbnailcontainer.getTranslationY(), 0);
				animY.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
				animY.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {

			super.onConfigurationChanged(newConfig);
		}

		/**
		 * Dismissal signalled by the child is ignored here. The outer listener is told only from
		 * onDestroy.
		 */
		@Override
		public void onThumbnailDismiss() {
		
		}
		
		@Override
		public void onDestroy() {
			
			super.onDestroy();
			// The listener is told of the dismissal only after the fragment's own teardown has
			// run. A restored fragment has none to tell.
			if (listener != null) {
				listener.onThumbnailDismiss();
			}
		}

		@Override
		public void ThumbnailpageNavigation(long requriedpage) {

			Intent result = new Intent();
			// The extra key is spelled as shown, and the caller must read it under that spelling.
			// Casting the long to int keeps only its low 32 bits.
			result.putExtra("thumnbnailpagenavigationresult", (int)requriedpage);
			listener.setResult(Activity.RESULT_OK,result);
			// The reader now shows the page picked, so the thumbnails close.
			dismiss();
		}

		@Override
		public void navigate(String page) {
			
		}

		@Override
		public void navigatePageByFolioId(String page_id, int flag) {
			
		}

		@Override
		public void onThumbnailViewCreated(View layout) {
			
			thumbnaillayout = layout;
		}

		@Override
		public void NavigatePreviousPage() {

			Intent result = new Intent();
			result.putExtra("result", "Previous");
			// Previous carries a value of 10, while Next sends none. Neither result closes the
			// dialog.
			result.putExtra("value", 10);
			listener.setResult(Activity.RESULT_OK,result);
			
		}

		@Override
		public void NavigateNextPage() {

			Intent result = new Intent();
			result.putExtra("result", "Next");
			listener.setResult(Activity.RESULT_OK,result);
		}

		@Override
		public void onSeekbarViewCreated(SeekBar layout) {
			
		}

		@Override
		public void onGotoClick(String pageNumber) {
			
		}

		@Override
		public void onPageHistoryButtonsCreated(Button layout,Button layout1) {
		
			// Both history buttons start enabled, and the branches below dim and disable them. For
			// example, with a stack of size 3, position 0 disables only layout1, position 2
			// disables only layout and position 1 leaves both enabled.
			layout.setEnabled(true);
			layout1.setEnabled(true);
			layout.setAlpha(1.0f);
			layout1.setAlpha(1.0f);
			// An empty history stack disables both buttons.
			if(SDKManager.getInstance().getHistoryStack().size() < 1)
			{
				layout.setAlpha(0.5f);
				layout1.setAlpha(0.5f);
				layout.setEnabled(false);
				layout1.setEnabled(false);
			}
			else if(SDKManager.getInstance().getHistoryStack().size() > 0 && 
					SDKManager.getInstance().getHistoryStackPosition() <= 0)
			{
				// At position 0 or below, layout1 is disabled.
				layout1.setAlpha(0.5f);
				layout1.setEnabled(false);
				
				// With a single entry at position 0, the position is also the last index, so
				// layout is disabled as well.
				if(SDKManager.getInstance().getHistoryStackPosition() + 1 == 
						SDKManager.getInstance().getHistoryStack().size())
				{
					layout.setAlpha(0.5f);
					layout.setEnabled(false);
				}
			}
			else if(SDKManager.getInstance().getHistoryStackPosition() + 1 == 
					SDKManager.getInstance().getHistoryStack().size())
			{
				// With the position at the last index of the stack, only layout is disabled.
				layout.setAlpha(0.5f);
				layout.setEnabled(false);
			}
			
		}
}
