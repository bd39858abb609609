/*
 * Shows a web page from a given path in a floating panel inside a dialog. On mobile the panel
 * starts at full display size; otherwise it starts at half the width and a third of the height,
 * with drag and resize handles shown. A full-screen icon switches between the two sizes. The close
 * icon and dialog cancel share one teardown that destroys the WebView and dismisses. onCreate
 * builds everything, and its click listeners share state through one-element arrays.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;

/**
 * <p>
 * Show Web content of HTML wrap.
 * Handle WebView of the Html wraps.
 * </p>
 */
public class DraggableHtmlWrapsDialog extends Dialog implements View.OnClickListener {
    private final Context mContext;
    private final boolean isMobile;
    private final LinkVO linkVO;
    private final String path;
    private final RelativeLayout mainView;
    private CustomListener listener;
    private RelativeLayout draggableLayout;
    private TextView closeIcon;
    private Button deleteBookData, deletePageData;
    String prevFolioID,currentFolioID;
    private Typeface customTypeFace;
    private TextView dragIcon;
    private TextView resizeIcon;
    private TextView fullScreenIcon;

    /**
     * Only stores its arguments; the activity becomes the dialog's context, and no views exist
     * until onCreate runs.
     */
    public DraggableHtmlWrapsDialog(PlayerActivity context, boolean isMobile,
                                    LinkVO linkVO, String path, RelativeLayout mainView) {
        super(context);
        this.mContext = context;
        this.isMobile = isMobile;
        this.linkVO = linkVO;
        this.path = path;
        this.mainView = mainView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.draggable_htmlwraps_dialog);
        // Clearing the dim flag leaves the reading page behind the floating panel fully visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Touches outside do not close the panel, so only the close icon or a cancel (such as the
        // back key) ends it.
        setCanceledOnTouchOutside(false);

        // A one-element array lets the close listener null out the WebView after destroying it,
        // since captured locals must be effectively final.
        WebView[] draggableWebView = new WebView[1];

        closeIcon = (TextView) findViewById(R.id.close);
        fullScreenIcon = (TextView) findViewById(R.id.full_screen);
        dragIcon = (TextView) findViewById(R.id.webview_drag_icon);
        resizeIcon = (TextView) findViewById(R.id.resize_icon);
        draggableLayout = (RelativeLayout) findViewById(R.id.draggable_layout);
        draggableWebView[0] = (WebView) findViewById(R.id.draggable_webview);
        // A custom font path is used only when it is non-null and non-empty; otherwise the bundled
        // kitabooread.ttf supplies the icon glyphs.
        String customFontPath = Utils.getFontFilePath();
        if (customFontPath != null && !customFontPath.isEmpty()) {
            customTypeFace = Typefaces.get(mContext, customFontPath);
        } else {
            customTypeFace = Typefaces.get(mContext, "kitabooread.ttf");
        }
        // Tracks whether the panel is currently full display size; it starts true on mobile,
        // matching the size chosen below.
        final boolean[] fullscreenClicked = new boolean[1];
        if (isMobile) {
            fullscreenClicked[0] = true;
        } else {
            fullscreenClicked[0] = false;
        }

        // Holds the panel's current layout params; the array lets the full-screen listener replace
        // them.
        final RelativeLayout.LayoutParams[] container = new RelativeLayout.LayoutParams[1];

        if (isMobile) {
            // Sizes come from the system display metrics, not the parent view. On a 1080x1920
            // display, mobile gets 1080x1920 and other devices get 540x640 (1080/2, 1920/3).
            container[0] = new RelativeLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        } else {
            container[0] = new RelativeLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, Resources.getSystem().getDisplayMetrics().heightPixels / 3);
        }

        container[0].removeRule(RelativeLayout.CENTER_IN_PARENT);
        container[0].addRule(RelativeLayout.CENTER_IN_PARENT);
        container[0].addRule(RelativeLayout.END_OF);


        // Each icon uses the same typeface, black text and no caps, so its text string renders as
        // a glyph from that font.
        fullScreenIcon.setTypeface(customTypeFace);
        fullScreenIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        fullScreenIcon.setAllCaps(false);
        fullScreenIcon.setText("\uFB27");

        resizeIcon.setTypeface(customTypeFace);
        resizeIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        resizeIcon.setAllCaps(false);
        resizeIcon.setText("Ŧ");

        closeIcon.setTypeface(customTypeFace);
        closeIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        closeIcon.setAllCaps(false);
        closeIcon.setText(PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION);

        dragIcon.setTypeface(customTypeFace);
        dragIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        dragIcon.setAllCaps(false);
        dragIcon.setText("ď");

        // Drag and resize handles appear only at the smaller size, the same rule the full-screen
        // toggle enforces.
        if (isMobile) {
            dragIcon.setVisibility(View.GONE);
            resizeIcon.setVisibility(View.GONE);
        } else {
            dragIcon.setVisibility(View.VISIBLE);
            resizeIcon.setVisibility(View.VISIBLE);
        }

        draggableLayout.setVisibility(View.VISIBLE);
        // The page starts loading here, before any listener is attached.
        setWebViewSettings(draggableWebView[0], path);

        fullScreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles size. From full display size it shrinks to half width by a third of the
                // height and shows the handles; otherwise it expands to the full display and hides
                // them. The new params carry only CENTER_IN_PARENT.
                if (fullscreenClicked[0]) {
                    container[0] = new RelativeLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, Resources.getSystem().getDisplayMetrics().heightPixels / 3);
                    container[0].addRule(RelativeLayout.CENTER_IN_PARENT);
                    draggableLayout.setLayoutParams(container[0]);
                    fullscreenClicked[0] = false;
                    dragIcon.setVisibility(View.VISIBLE);
                    resizeIcon.setVisibility(View.VISIBLE);
                } else {
                    container[0] = new RelativeLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                    container[0].addRule(RelativeLayout.CENTER_IN_PARENT);
                    draggableLayout.setLayoutParams(container[0]);
                    fullscreenClicked[0] = true;
                    dragIcon.setVisibility(View.GONE);
                    resizeIcon.setVisibility(View.GONE);
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the SDK-wide popup-visible flag before teardown. Then it hides the panel
                // and clears the WebView's cache, including disk files. Next it destroys the
                // WebView and drops the reference, since a destroyed WebView must not be used
                // again. dismiss comes last.
                SDKManager.getInstance().setAnyPopVisible(false);
                draggableLayout.setVisibility(View.GONE);
                draggableWebView[0].removeAllViews();
                draggableWebView[0].clearCache(true);
                draggableWebView[0].destroy();
                draggableWebView[0] = null;
                dismiss();
            }
        });
        // Cancelling goes through the close icon, so every way of closing runs the same teardown.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closeIcon.performClick();
            }
        });

        final Drawable[] drawable = new Drawable[1];
        drawable[0] = ContextCompat.getDrawable(mContext, R.drawable.circle);
        new ImageView(mContext).setImageDrawable(drawable[0]);


        // size of the resize handle: 20dp converted into pixels
        int displayPixels = com.rentalio.commons.utils.Utils.dpToPx(20);

        new ImageView(mContext).setImageDrawable(drawable[0]);
        // Square params for the resize handle, 20dp on each side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayPixels, displayPixels);

        // Pins the handle to the bottom-end corner of the draggable layout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, draggableLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, draggableLayout.getId());

        // The inflated resize icon already has a parent, and addView throws IllegalStateException
        // for a view that still has one, so it is detached first.
        if (resizeIcon.getParent() != null) {
            ((ViewGroup) resizeIcon.getParent()).removeView(resizeIcon);
        }

        draggableLayout.addView(resizeIcon, layoutParams);
        // The panel's size and position are applied last, after the handle is in place.
        draggableLayout.setLayoutParams(container[0]);
    }

    /**
     * Stores the listener, replacing any earlier one.
     */
    public void setListener(CustomListener listener) {
        this.listener = listener;
    }

    /**
     * Configures the WebView and loads the URL. JavaScript, DOM storage and the database are on.
     * Local files can read other file URLs, but universal access from file URLs is off.
     * LOAD_NO_CACHE fetches the content again on each load. Media may play without a user gesture,
     * and mixed content is always allowed.
     */
    private void setWebViewSettings(final WebView wv, String url) {

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.getSettings().setAllowFileAccessFromFileURLs(true);
        wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.getSettings().getJavaScriptCanOpenWindowsAutomatically();
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);

        wv.setVerticalScrollBarEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        wv.setScrollbarFadingEnabled(false);
        // A scale of 1 percent, together with wide viewport and overview mode, lets the page zoom
        // out to fit its content width.
        wv.setInitialScale(1);
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv.loadUrl(url);

        // The client is set after loadUrl, so it governs navigations from then on.
        wv.setWebViewClient(new InlineWebViewClient());
    }

    /**
     * Only defers to the base class. Having any WebViewClient set makes link navigations load
     * inside this WebView instead of handing them to another app.
     */
    private class InlineWebViewClient extends WebViewClient {
        public InlineWebViewClient() {
        }

        @Override
        public void onPageStarted(final WebView wv, String url, Bitmap favicon) {
            super.onPageStarted(wv, url, favicon);
        }

        @Override
        public void onPageFinished(WebView wv, String url) {
            super.onPageFinished(wv, url);
        }

    }

    @Override
    public void onClick(View v) {
    }
}
