/*
 * Hosts web content in a WebView set up with JavaScript, DOM storage, file and content access, and
 * a forced zoomed-out starting scale. Text-selection toolbars are suppressed by handing back an
 * inert ActionMode. Taps on http or https links go to ScormResourceWebViewActivity when the device
 * is online; offline, a network-error toast is shown instead. Downloads open in an external viewer
 * through a FileProvider URI. The page can call window.android.close(data), which reaches the
 * OnPlayerCallback only if setCallBack was called before the page made that call.
 */
package com.rentalio.bookreader.views.link;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.rentalio.commons.utils.DialogUtils;
import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;

import java.io.File;

public class ScormPlayer extends WebView {

    /**
     * Kept from the constructor and used to start activities and show toasts; since it may not be
     * an Activity, the link intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * Overwritten by onPageFinished after every finished load, together with contentHeight, so
     * both always describe the most recent page.
     */
    private WebView pageView;
    private int contentHeight;

    private OnPlayerCallback callback;

    public interface OnPlayerCallback {

        /**
         * Receives the exact string the page passed to window.android.close.
         */
        void onClose(String input);

    }

    public ScormPlayer(Context context) {
        super(context);

        this.context = context;
        initWebView();
    }

    public ScormPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initWebView();
    }

    /**
     * Every setter does nothing and every getter returns null. The overrides below return this
     * object instead of calling super, so the caller's ActionMode.Callback is never asked to build
     * a menu and no copy or select toolbar appears.
     */
    public ActionMode dummyActionMode() {
        return new ActionMode() {

            @Override
            public void setTitle(CharSequence title) {
            }

            @Override
            public void setTitle(int resId) {
            }

            @Override
            public void setSubtitle(CharSequence subtitle) {
            }

            @Override
            public void setSubtitle(int resId) {
            }

            @Override
            public void setCustomView(View view) {
            }

            @Override
            public void invalidate() {
            }

            @Override
            public void finish() {
            }

            @Override
            public Menu getMenu() {
                return null;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public CharSequence getSubtitle() {
                return null;
            }

            @Override
            public View getCustomView() {
                return null;
            }

            @Override
            public MenuInflater getMenuInflater() {
                return null;
            }

        };
    }

    public void setCallBack(OnPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Both startActionMode overloads are overridden because the system may call either one; each
     * ignores its callback.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return dummyActionMode();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return dummyActionMode();
    }

    /**
     * Runs from both constructors, so a player built from XML or from code gets the same settings.
     */
    private void initWebView() {
        setWebViewClient(new DefaultWebViewClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        /*enable focus*/

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        /*Enable file and content access*/
        getSettings().setAllowFileAccessFromFileURLs(true);
        // Pages loaded from file URLs may read other file URLs, but universal access stays off, so
        // they cannot make cross-origin requests to arbitrary hosts.
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);

        /* Enable plugins */
        getSettings().setPluginState(WebSettings.PluginState.ON);

        getSettings().getJavaScriptCanOpenWindowsAutomatically();

        /*High render priority */
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        /*Disable cache for web view */
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);

        /* enable scrollbars and web view configurations*/
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
        getSettings().setUseWideViewPort(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        // An initial scale of 1 percent, together with the wide viewport and overview mode, makes
        // content start zoomed out to fit the view width.
        setInitialScale(1);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);

        /* enable content to be accessed from different source */
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);

        /* download listener opens downloaded files in an external viewer */
        setDownloadListener(new MyDownLoadListener());

        /* enable file access */
        getSettings().setAllowFileAccessFromFileURLs(true);
        // Exposed to page script as window.android; only methods annotated with
        // @JavascriptInterface are callable from script.
        addJavascriptInterface(new JsBridge(), "android");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return super.onConsoleMessage(message);
            }
        });

        // A WebView holds a single WebViewClient, so this client replaces the DefaultWebViewClient
        // set at the start of the method.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageView = view;
                contentHeight = view.getContentHeight();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The prefix test matches both http and https. Other schemes, such as file, fall
                // through to super, which returns false so the WebView loads them in place.
                if (request.getUrl().toString().startsWith("http")) {
                    if (Utils.isOnline(ScormPlayer.this.context)) {
                        Intent intent = new Intent(context, ScormResourceWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isOriantationLocked", false);
                        bundle.putString("path", request.getUrl().toString());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        DialogUtils.displayToast(context, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }

                    // Returns true in both the online and offline branches, so web links never
                    // navigate inside the player itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
    }

    class DefaultWebViewClient extends WebViewClient {

    }

    public class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String pdfUrl = Uri.decode(url.replace("file://", ""));

                /* local files are served through a FileProvider */
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".provider" and must match a provider
                // declared in the manifest whose paths cover the file.
                Uri uriFromFile = FileProvider.getUriForFile(ScormPlayer.this.getContext(), ScormPlayer.this.getContext().getPackageName() + ".provider", new File(pdfUrl));
                intent.setDataAndType(uriFromFile, mimetype);

                context.startActivity(intent);

            } catch (ActivityNotFoundException | IllegalArgumentException e) {
                // Reached when no installed app handles the MIME type, and also when the file path
                // is rejected by the FileProvider.
                Toast.makeText(ScormPlayer.this.getContext(), "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Methods here run on the WebView's JavaScript bridge thread, not the main thread, so an
     * onClose implementation that touches views has to post to the UI thread.
     */
    class JsBridge {

        @JavascriptInterface
        public void close(String data) {
            // If no callback has been registered, a close request from the page is dropped
            // silently.
            if (callback != null) {
                callback.onClose(data);
            }
        }

    }
}
