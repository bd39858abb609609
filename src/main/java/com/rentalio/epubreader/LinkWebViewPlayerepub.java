/*
 * Shows a URL, taken from the launching intent's extras, in a WebView laid out below a bar with a
 * done button, over a dimmed backdrop. onCreate inflates the layout, looks up the views and
 * configures the WebView. Then, only when extras exist, it reads the orientation flag and stream
 * type and loads the path. Links that trigger a download are handed to the system DownloadManager
 * and saved to the public Downloads folder. A configuration change either closes the screen, when
 * orientation is locked, or reapplies the layout parameters.
 */
package com.rentalio.epubreader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.epubreader.Utility.Utils;

public class LinkWebViewPlayerepub extends Activity implements View.OnClickListener {

	/**
	 * Needs setContentView to have run first, since every lookup targets the epubwebviewplayer
	 * layout.
	 */
	private void initViews() {
		webView = (WebView) findViewById(R.id.linkwebviewID);
		buttonContainer = (RelativeLayout) findViewById(R.id.buttonContainerID);
		doneButton = (Button) findViewById(R.id.webviewdonebtnID);
		doneButton.setBackgroundColor(getResources().getColor(R.color.kitaboo_main_color));
		webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainerID);
		progressBar = (ProgressBar)findViewById(R.id.webVIewProgressBar);
		messageView = (TextView)findViewById(R.id.tv_webview_message);
	}

	private void setListeners() {
		doneButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void applyLayoutParams() {
		// Fills the parent below the button bar; the bar is made visible each time, and colour 0
		// leaves the container transparent so the dimmed window shows through.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		buttonContainer.setVisibility(View.VISIBLE);
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, R.id.buttonContainerID); 
		webViewContainer.setPadding(0, 0, 0, 0);
		webViewContainer.setLayoutParams(params);
		webViewContainer.setBackgroundColor(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.webviewdonebtnID) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// orientationLocked comes from the launching extras and stays false when none were passed.
		if (orientationLocked) {
			finish();
		} else {
			applyLayoutParams();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The layout is set before initViews, whose lookups would otherwise return null.
		setContentView(R.layout.epubwebviewplayer);
		// A dim amount of 0.75 together with FLAG_DIM_BEHIND darkens whatever lies behind this
		// window.
		getWindow().getAttributes().dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Utils.setSecureWindowFlags(this);

		initViews();
		setListeners();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

		// Pages loaded from file URLs may not read other files or other origins, while general
		// file and content access stay on.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().getJavaScriptCanOpenWindowsAutomatically();
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(2);

		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		webView.getSettings().setUseWideViewPort(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebViewClient(new WebViewClient());
		// Without extras nothing is loaded, and the layout parameters are not applied until a
		// configuration change.
		if (bundle != null) {
			orientationLocked = bundle.getBoolean("isOriantationLocked");
			String path = bundle.getString("path");
			streamType=bundle.getString("streamType");
			loadPath(path);
			applyLayoutParams();
		}

		// Listening for file downloads
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {

				// The download is queued with the system DownloadManager rather than fetched by
				// the WebView, so session details must be copied onto the request.
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setMimeType(mimetype);

				// Cookies
				String cookies = CookieManager.getInstance().getCookie(url);
				// Carries the WebView's cookies for this URL and, on the next header, its user
				// agent, so the request matches the page's session.
				request.addRequestHeader("cookie", cookies);

				// Headers
				request.addRequestHeader("User-Agent", userAgent);

				// Description
				request.setDescription("Downloading file...");

				// File name
				request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));

				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// The same guessed name serves as the notification title and as the file name in
				// the public Downloads folder.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

				// Download start
				DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				dm.enqueue(request);
				Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();

			}
		});

	}

	/**
	 * Clears the WebView's cache, including disk files, and drops the reference once the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.clearCache(true);
		webView = null;

	}

	private void loadPath(String path) {

		// streamType is compared, ignoring case, with the enum's display text rather than its
		// constant name; a null or any other type loads the path directly.
		if(streamType!=null&&streamType.equalsIgnoreCase(SecureUrlType.SECURE_URL_TYPE_CLIENT_SECURE.toString()))
		{
			progressBar.setVisibility(View.VISIBLE);
		} else {
			webView.loadUrl(path);
		}
	}

	WebView webView;
	Button doneButton;
	RelativeLayout buttonContainer;
	RelativeLayout webViewContainer;
	boolean orientationLocked = false;
	ProgressBar progressBar;
	String streamType;
	/**
	 * toString returns the display text that loadPath compares against, so renaming a constant
	 * does not change matching, but changing its text does.
	 */
	public enum SecureUrlType
	{
		SECURE_URL_TYPE_NONE("none"),
		SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");

		private String text;

		SecureUrlType(String text)
		{
			this.text = text;

		}
		@Override
		public String toString() {
			return text;
		}

	}
	
	private TextView messageView;

}
