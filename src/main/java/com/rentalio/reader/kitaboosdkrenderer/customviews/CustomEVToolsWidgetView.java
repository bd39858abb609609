/*
 * Shows one widget page in a popup that can be moved and resized. buildView inflates the given
 * layout, then initView shows the ev_tools_layout container, loads the URL into its WebView and
 * styles four icon text views with a custom font. Resizing is handed to AnchorTouchListener on the
 * container, dragging moves the popup through PopupWindow.update, close dismisses it and refresh
 * reloads the URL given to the constructor.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.reader.kitaboosdkrenderer.AnchorTouchListener;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.commons.utils.Utils;

public class CustomEVToolsWidgetView extends PopupWindow {
    private Context mContext;
    private View layoutView;
    private Typeface customTypeFace;
    private String widgetUrl;

    /**
     * Only stores its arguments; buildView must run before getView returns a view.
     */
    public CustomEVToolsWidgetView(Context context, String url) {
        mContext = context;
        widgetUrl = url;
    }

    public void buildView(int id) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutView = inflater.inflate(id, null);
        initView(layoutView);
    }

    private void initView(View layoutView) {
        // One typeface from the font file named in resources is shared by all four icons, whose
        // text is drawn as glyphs of that font.
        customTypeFace = Typefaces.get(mContext, mContext.getString(R.string.kitaboo_bookshelf_font_file_name));
        final RelativeLayout parentView = (RelativeLayout) layoutView.findViewById(R.id.ev_tools_layout);
        // Set visible here so the container shows whatever visibility the layout gives it.
        parentView.setVisibility(View.VISIBLE);
        TextView refreshIcon = (TextView) layoutView.findViewById(R.id.refresh_icon);
        TextView closeIcon = (TextView) layoutView.findViewById(R.id.close_icon);
        TextView dragTool = (TextView) layoutView.findViewById(R.id.ev_tool_drag_icon);
        TextView resizeTool = (TextView) layoutView.findViewById(R.id.ev_tool_resize_icon);
        final WebView evToolWebView = (WebView) layoutView.findViewById(R.id.webview);

        setWebViewSettings(evToolWebView, widgetUrl);
        resizeTool.setTypeface(customTypeFace);
        resizeTool.setTextColor(mContext.getResources().getColor(R.color.black));
        // All caps is off so each icon character is drawn as set rather than upper-cased.
        resizeTool.setAllCaps(false);
        resizeTool.setText("\u0166");
        closeIcon.setTypeface(customTypeFace);
        closeIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        closeIcon.setAllCaps(false);
        closeIcon.setText(PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION);
        dragTool.setTypeface(customTypeFace);
        dragTool.setTextColor(mContext.getResources().getColor(R.color.black));
        dragTool.setAllCaps(false);
        dragTool.setText("\u010f");
        refreshIcon.setTypeface(customTypeFace);
        refreshIcon.setTextColor(mContext.getResources().getColor(R.color.black));
        refreshIcon.setAllCaps(false);
        refreshIcon.setText("\u010f");
        // Resizing is left to AnchorTouchListener on the container, given the result of
        // isDeviceTypeMobile.
        resizeTool.setOnTouchListener(new AnchorTouchListener(parentView, Utils.isDeviceTypeMobile(mContext)));
        // Moves the popup window while the drag icon is dragged
        dragTool.setOnTouchListener(new View.OnTouchListener() {
            // These persist between gestures because one listener instance handles every touch on
            // the drag icon.
            private float mDx;
            private float mDy;
            private int mCurrentX;
            private int mCurrentY;


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The offset from the finger to the popup's last position keeps the grab
                        // point under the finger. The popup starts at (0, 0).
                        mDx = mCurrentX - event.getRawX();
                        mDy = mCurrentY - event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: popup at (100, 50) and finger down at raw (300, 400) give
                        // offset (-200, -350); a move to (320, 410) places the popup at (120, 60),
                        // the same shift as the finger.
                        mCurrentX = (int) (event.getRawX() + mDx);
                        mCurrentY = (int) (event.getRawY() + mDy);
                        // Width and height of -1 keep the current size, so only the position
                        // changes.
                        update(mCurrentX, mCurrentY, -1, -1);
                        break;
                }
                // Returning true claims the gesture from ACTION_DOWN so later MOVE events reach
                // this listener; UP and other actions are consumed with no effect.
                return true;
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the original URL, not the page currently shown, so navigation inside the
                // widget is dropped.
                evToolWebView.loadUrl(widgetUrl);
            }
        });
    }

    public View getView() {
        return layoutView;
    }

    /**
     * Turns on JavaScript, DOM storage, databases and multiple windows, turns off file access
     * while keeping content access, disables caching, then starts loading source.
     */
    private void setWebViewSettings(WebView mWebView, String source) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().getJavaScriptCanOpenWindowsAutomatically();
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load, refresh included, goes to the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setScrollbarFadingEnabled(false);
        // With wide viewport and overview mode on, a 1 percent initial scale zooms the page out to
        // fit the view's width.
        mWebView.setInitialScale(1);
        // Lets an HTTPS page load some HTTP subresources, such as images, rather than blocking all
        // of them.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.loadUrl(source);
        // Having a WebViewClient keeps link navigations inside this WebView rather than handing
        // them to another app.
        mWebView.setWebViewClient((new InlineWebViewClient()));
    }

    /**
     * Both overrides only call the base methods, so it acts as a plain WebViewClient.
     */
    private class InlineWebViewClient extends WebViewClient {

        public InlineWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
