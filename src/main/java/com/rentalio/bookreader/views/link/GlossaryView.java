/*
 * Shows a glossary hotspot on a book page and opens a popup for it when tapped. setData stores the
 * LinkVO and takes zoomability from its flexible flag. A tap, unless audio sync is active, stops
 * any inline video and, outside pen and sticky-note modes, builds a GlossaryViewPopUpWindow
 * shifted sideways to stay on screen. The view listens to its popup, so sub-item clicks there are
 * passed to the hosting context as markup clicks.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.listener.PopUpVisibilityListener;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.DialogUtils;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;
import com.rentalio.epubreader.R;

import app.hotspot.HotspotLink;
import app.reader.PageView;

public class GlossaryView extends FrameLayout implements PageView, IDestroyable, View.OnClickListener, PopUpVisibilityListener ,OnGlossarySubItemClick {


    private LinkVO linkData;
    private View contentView;
    private boolean zoomable = false;
    private GlossaryViewPopUpWindow popUpWindow = null;
    private Context context;
    private OnMarkupIconClicked markupListener;

    public GlossaryView(Context context) {
        super(context);
      this.context=context;
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.link_glossary_view, null);
        contentView.findViewById(R.id.viewdivider).setBackgroundColor(Color.BLUE);
        addView(contentView);
        setOnClickListener(this);
        // The hosting context must implement OnMarkupIconClicked, or construction fails with a
        // ClassCastException.
        markupListener = (OnMarkupIconClicked) context;
    }

    @Override
    public void closePopUp() {
        // Does nothing when no popup is showing; the reference is dropped after dismissal so the
        // next tap creates a new popup.
        if (popUpWindow != null && popUpWindow.isShowing()) {
            popUpWindow.dismiss();
            popUpWindow = null;
        }
    }

    @Override
    public HotspotLink getData() {
        return linkData;
    }

    @Override
    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while audio sync is in use.
        if (!SDKManager.getInstance().isAudioSyncClicked())
            showPopUp();
    }

    @Override
    public void onGlossaryItemClick(LinkVO vo) {
        // Passes the sub-item on with this view as its source.
        markupListener.OnMarkupClick(vo,this);
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {

        // data must be a LinkVO; zoomable is taken from the data's flexible flag.
        linkData = (LinkVO) data;
        setZoomable(data.isFlexible());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // the overlay lays the view out by its box and zoom on every layout pass
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    private void showPopUp() {
        // Any inline video is stopped first, even when the popup is then refused.
        if (InlineVideoHelper.getVideoInstance(context).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(context).getPlayerRef().getPlayerHelper() != null) {
            InlineVideoHelper.getVideoInstance(context).getPlayerRef().getPlayerHelper().stop();
        }
        // Pen mode shows a toast unless review mode is on, and sticky-note mode shows its own
        // toast; no popup opens in either mode.
        if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_ENABLE.toString())) {
            if (GlobalDataManager.getInstance().isReviewMode()) {
            } else DialogUtils.displayToast(context, context.getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
            DialogUtils.displayToast(context, context.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            popUpWindow = GlossaryViewPopUpWindow.newInstance(context, linkData);
            popUpWindow.setListener(this);
            try {
                // Shifts the popup sideways to keep it on screen: a view at x 900 with a 300-wide
                // popup on a 1080 screen gives an offset of 120, moving it 120 left, while a
                // negative x such as -40 moves it 40 right.
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
                int popupWidth = (int) getResources().getDimension(R.dimen.pop_width);

                if ((location[0] + popupWidth) > screenWidth) {
                    int offset = location[0] + popupWidth - screenWidth;
                    popUpWindow.showAsDropDown(contentView, -offset, (int) getResources().getDimension(R.dimen.pop_offset));
                } else if (location[0] < 0) {
                    int offset = location[0];
                    popUpWindow.showAsDropDown(contentView, -offset, (int) getResources().getDimension(R.dimen.pop_offset));
                } else {
                    popUpWindow.showAsDropDown(contentView, 0, (int) getResources().getDimension(R.dimen.pop_offset));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Added as a popup visibility listener on the book data each time a popup opens.
            GlobalDataManager.getInstance().getLocalBookData().addPopUpVisibilityListener(this);
        }
    }

    @Override
    public void setBookInfo(KitabooFixedBook bookData) {
    }

    @Override
    public void destroy() {
        // Destroying the view only closes its popup.
        closePopUp();
    }
}
