/*
 * Full-screen activity that loads the URL passed in the "path" extra in a WebView, blocks
 * screenshots, and hides its progress bar once the page finishes loading. The done button is
 * coloured from the user's reader icon setting. Both the done button and the back key destroy the
 * WebView, but only the done button clears the global popup-visible flag.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.reader.kitaboosdkrenderer.controller.UserController;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Utils;

public class ScormResourceWebViewActivity extends Activity implements View.OnClickListener {

    RelativeLayout buttonContainer, webViewContainer;
    WebView webView;
    Button doneButton;
    ProgressBar progressBar;
    TextView messageText;
    private String path;
    String emptyText = new String();

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first. The WebView is then emptied, its
        // cache cleared and the view destroyed, and it must not be used after destroy().
        super.onBackPressed();
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.webviewdonebtnID) {
            // Clears the shared flag so other screens stop treating a popup as open; the back-key
            // path does not clear it.
            GlobalDataManager.getInstance().setAnyPopupVisible(false);
            finish();
            if (webView != null) {
                webView.removeAllViews();
                webView.clearCache(true);
                webView.destroy();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording and hides the content in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Utils.setSecureWindowFlags(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.scorm_resource_webview_activity);

        webView = (WebView) findViewById(R.id.linkwebviewID);
        buttonContainer = (RelativeLayout) findViewById(R.id.buttonContainerID);
        doneButton = (Button) findViewById(R.id.webviewdonebtnID);
        // Color.parseColor throws IllegalArgumentException if the stored setting is not a colour
        // string such as "#RRGGBB", which would fail onCreate.
        doneButton
                .setBackgroundColor(Color
                        .parseColor(UserController.getInstance(this).getUserSettings().get_reader_icon_color()));
        doneButton.setOnClickListener(this);
        webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainerID);
        progressBar = (ProgressBar) findViewById(R.id.webVIewProgressBar);
        messageText = (TextView) findViewById(R.id.tv_webview_message);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // This client overrides the single client slot, so navigation and load-finished handling
        // follow ProgressWebViewClient.
        webView.setWebViewClient(new ProgressWebViewClient());

        if (bundle != null) {
            try {
                path = bundle.getString("path");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webView.loadUrl(path);

    }

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every followed link inside this WebView instead of handing it
            // to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // The bar is hidden after the first finished load and is never shown again for later
            // navigations.
            progressBar.setVisibility(View.GONE);
        }
    }

}
