/*
 * Shows a linked resource from a path in a full-screen WebView activity and deletes the files in
 * SDKManager's shared decrypted-file list when it closes. onCreate reads the launch extras, sets
 * up the views and WebView, and loads the path. On tablets in slideshow landscape the content
 * fills one half of the screen, and onClick and resizeWebView can shrink it to a narrow strip or
 * restore it. The Done, back and Shift paths run AsyncTasks that delete or clear the shared file
 * list before finishing, and Shift also returns the link path as a result. A WebViewClient
 * remembers the last PDF-looking request URL, so a blob download can fetch that PDF again into app
 * storage and send it to the system print service.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class EncrWebViewPlayer extends Activity implements View.OnClickListener {

	WebView linkWebView;
	ProgressBar progressBar;
	TextView collapseText, expandText, fullscreenButton, shiftButton, doneButton;
	RelativeLayout buttonContainer, webViewContainer;
	/**
	 * Read from the isOriantationLocked extra; when true, any configuration change closes the
	 * activity instead of laying it out again.
	 */
	boolean orientationLocked = false;
	/**
	 * Path from the path extra; it is loaded into the WebView and handed back by ShiftExitTask,
	 * and stays empty if reading the extra fails.
	 */
	String linkPath = "";

	/**
	 * Removed from SDKManager's list of open markup IDs in onDestroy.
	 */
	private long linkId;
	/**
	 * True while the content is shrunk to the 100-pixel strip; the collapse branch of onClick sets
	 * it, and resizeWebView uses it to apply that state again.
	 */
	private boolean expanded = false;
	private RelativeLayout topContainer;
	/**
	 * slideShow turns on the half-screen layout in resizeWebView; slideShowRightPage puts the
	 * content on the right half and picks the right-page texts.
	 */
	private boolean slideShow, slideShowRightPage;
	private Typeface typeface;
	private TextView webViewMessage;
	/**
	 * Last request URL that looked like a PDF, written on WebView request threads by
	 * shouldInterceptRequest and read when a blob download starts; empty means no PDF has been
	 * seen yet.
	 */
	private String pdfUrl = "";

	/**
	 * Loading current installed Typeface
	 */
	private void loadTypeface() {
		// A null or empty font path falls back to a font bundled with the app; this Typeface is
		// then applied to the collapse, expand, Done and Shift controls.
		String font = Utils.getFontFilePath();
		if (font == null || font.isEmpty()) {
			typeface = com.rentalio.commons.iconify.Typefaces.get(EncrWebViewPlayer.this, "kitabooread.ttf");
		} else {
			typeface = com.rentalio.commons.iconify.Typefaces.get(EncrWebViewPlayer.this, font);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the shared popup flag before leaving.
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		// Finishing starts at once, and ExitCleanupTask then deletes the decrypted files in the
		// background and calls finish again when it is done.
		ActivityCompat.finishAfterTransition(this);
		try {
			ExitCleanupTask exitCleanupTask = new ExitCleanupTask();
			exitCleanupTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Collapse and expand act only on non-mobile devices; on mobile, initViews hides both
		// controls.
		if (v == collapseText) {
			if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this)) {
				expanded = true;
				// Collapsed state is a 100-pixel-wide, full-height strip, pinned right or left in
				// landscape according to slideShowRightPage; in portrait no gravity is set.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.MATCH_PARENT);
				expandText.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (slideShowRightPage) {
						params.gravity = Gravity.RIGHT;
						expandText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT);
					} else {
						params.gravity = Gravity.LEFT;
					}
				}

				topContainer.setLayoutParams(params);
				// While collapsed, only the expand control stays visible.
				collapseText.setVisibility(View.GONE);
				doneButton.setVisibility(View.GONE);
				shiftButton.setVisibility(View.GONE);
				expandText.setVisibility(View.VISIBLE);
			}
		} else if (v == expandText) {
			if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this)) {
				expanded = false;
				// Expanding restores full size in portrait; in landscape the width is half the
				// physical screen, so a 2560-pixel-wide display gives 1280.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
					params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
					if (slideShowRightPage) {
						collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
						params.gravity = Gravity.RIGHT;
					} else {
						params.gravity = Gravity.LEFT;
					}
				}

				topContainer.setLayoutParams(params);
				collapseText.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.VISIBLE);
				shiftButton.setVisibility(View.VISIBLE);
				expandText.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.buttonDone) {
			// Done and Shift both clear the popup flag and set SDKManager's add-count-start flag
			// before starting their exit task.
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
			SDKManager.getInstance().setAddCountStart(true);
			try {
				// ExitCleanupTask deletes the decrypted files off the UI thread, then finishes
				// with an animation that depends on the page side.
				ExitCleanupTask exitCleanupTask = new ExitCleanupTask();
				exitCleanupTask.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (v.getId() == R.id.buttonShift) {
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
			SDKManager.getInstance().setAddCountStart(true);
			try {
				// ShiftExitTask deletes no files; it only clears the shared list and returns the
				// link path to the caller.
				ShiftExitTask shiftExitTask = new ShiftExitTask();
				shiftExitTask.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// With orientationLocked, any configuration change closes the player; otherwise the
		// slideshow layout is worked out again for the new orientation.
		if (orientationLocked) {
			EncrWebViewPlayer.this.finish();
		} else {
			resizeWebView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are required, so a launch without them throws here; missing boolean keys read as
		// false and a missing linkID reads as 0.
		Bundle extras = getIntent().getExtras();
		slideShow = extras.getBoolean("isSlideShow");
		slideShowRightPage = extras.getBoolean("slideShowPosition");
		linkId = extras.getLong("linkID");

		setContentView(R.layout.webviewplayer);
		// loadTypeface must run before initViews, which applies the typeface to the collapse and
		// expand controls.
		loadTypeface();
		initViews();
		setClickListeners();

		doneButton.setTypeface(typeface);
		doneButton.setTextColor(getResources().getColor(R.color.black));
		doneButton.setAllCaps(false);
		doneButton.setText(PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION);

		shiftButton.setTypeface(typeface);
		shiftButton.setTextColor(getResources().getColor(R.color.black));
		shiftButton.setAllCaps(false);
		// The Shift button shows a single character from the loaded typeface rather than a word.
		shiftButton.setText("\u0277");

		linkWebView.getSettings().setJavaScriptEnabled(true);
		linkWebView.getSettings().setLoadWithOverviewMode(true);
		linkWebView.setFocusable(true);
		linkWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		linkWebView.getSettings().setSupportMultipleWindows(true);
		linkWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		linkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		linkWebView.setFocusableInTouchMode(true);
		// File URLs may load other file URLs, but universal access from file URLs stays off.
		linkWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		linkWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		linkWebView.getSettings().setAllowContentAccess(true);
		linkWebView.getSettings().setAllowFileAccess(true);
		linkWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		linkWebView.getSettings().getJavaScriptCanOpenWindowsAutomatically();
		linkWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Nothing is cached, so the page is always fetched again; onDestroy also clears the cache.
		linkWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		linkWebView.getSettings().setLoadsImagesAutomatically(true);
		linkWebView.getSettings().setDomStorageEnabled(true);
		linkWebView.getSettings().setDatabaseEnabled(true);
		linkWebView.setVerticalScrollBarEnabled(true);
		linkWebView.setHorizontalScrollBarEnabled(true);
		linkWebView.getSettings().setUseWideViewPort(true);
		linkWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		linkWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		linkWebView.setScrollbarFadingEnabled(true);
		// Initial scale 1, together with overview mode and a wide viewport, lets the page zoom out
		// to fit its content width.
		linkWebView.setInitialScale(1);
		linkWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// If reading the extras or loading fails, the load is tried again with whatever linkPath
		// holds, which may still be the empty default.
		try {
			orientationLocked = extras.getBoolean("isOriantationLocked");
			linkPath = extras.getString("path");
			loadUrl(linkPath);
			resizeWebView();
		} catch (Exception e) {
			loadUrl(linkPath);
			resizeWebView();
			e.printStackTrace();
		}
		// Records PDF request URLs for the blob download path below.
		linkWebView.setWebViewClient(new PdfInterceptWebViewClient());

		linkWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// Only audio capture is answered. Without the app's RECORD_AUDIO permission, the
				// page is denied and the system prompt opens with request code 101, so the page
				// has to ask again after the user grants it; other resource kinds get neither
				// grant nor deny.
				for (String permission : request.getResources()) {
					Log.d("request.getResources()", permission);
					if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
						if (ContextCompat.checkSelfPermission(EncrWebViewPlayer.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(EncrWebViewPlayer.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 101);
							request.deny();
						} else {
							request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
						}
					}
				}
			}
		});

		// Restore the media volume when the ringer is silent
		configureAudio();
		// Download handling runs on the UI thread. A blob: URL is not fetched itself; instead the
		// last intercepted PDF URL is downloaded and printed, and nothing happens if no PDF URL
		// has been seen. Any other URL is handed to an app that can view it.
		linkWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (url.startsWith("blob:")) {
								if (!pdfUrl.isEmpty()) {
									progressBar.setVisibility(View.VISIBLE);
									downloadPdf(pdfUrl);
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(url);
								intent.setData(uri);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is torn down first; decrypted files are deleted only when the activity is
		// really ending, not when it is recreated for a configuration change.
		if (linkWebView != null) {
			linkWebView.removeAllViews();
			linkWebView.clearCache(true);
			linkWebView.destroy();
		}
		if (SDKManager.getInstance().getDecrFileList() != null && !isChangingConfigurations()) {
			deleteDecryptedFiles();
			SDKManager.getInstance().getDecrFileList().clear();
		}
		linkWebView = null;
		// Marks this link as no longer open in the shared SDKManager list.
		SDKManager.getInstance().getListOfOpenMarkupIDs().remove(linkId);
	}

	/**
	 * Only slideshow launches are resized. Mobile devices and portrait get the full screen, while
	 * tablets in landscape get half the screen width on the side chosen by slideShowRightPage. If
	 * the strip was collapsed, clicking collapseText again applies the 100-pixel strip for the new
	 * orientation; otherwise only the collapse label is refreshed.
	 */
	public void resizeWebView() {
		if (this.slideShow) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this)) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
					params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
					if (slideShowRightPage) {
						collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
						params.gravity = Gravity.RIGHT;
					} else {
						params.gravity = Gravity.LEFT;
					}
				}
			}

			topContainer.setLayoutParams(params);

			if (expanded) {
				collapseText.callOnClick();
			} else {
				collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && slideShowRightPage) {
					collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
				}
			}
		}
	}

	private void loadUrl(String path) {
		com.rentalio.exoplayer3.util.Log.d("EncryptedPath", path);
		linkWebView.loadUrl(path);
	}

	private void setClickListeners() {
		doneButton.setOnClickListener(EncrWebViewPlayer.this);
		shiftButton.setOnClickListener(EncrWebViewPlayer.this);
		collapseText.setOnClickListener(EncrWebViewPlayer.this);
		expandText.setOnClickListener(EncrWebViewPlayer.this);

	}

	/**
	 * Must run after setContentView; on tablets in landscape it sets the half-width layout in
	 * advance, and resizeWebView later replaces it for slideshows.
	 */
	private void initViews() {

		collapseText = findViewById(R.id.text_collapse);
		expandText = findViewById(R.id.text_expand);
		linkWebView = findViewById(R.id.linkwebviewID);
		fullscreenButton = findViewById(R.id.fullscreen);
		// The fullscreen control is never shown in this player.
		fullscreenButton.setVisibility(View.GONE);
		shiftButton = findViewById(R.id.buttonShift);
		buttonContainer = findViewById(R.id.buttonContainerID);
		doneButton = findViewById(R.id.buttonDone);
		webViewContainer = findViewById(R.id.webViewContainerID);
		progressBar = findViewById(R.id.webVIewProgressBar);
		// The progress bar starts visible; in this class only the exit tasks and printPdf hide it.
		progressBar.setVisibility(View.VISIBLE);
		webViewMessage = findViewById(R.id.tv_webview_message);
		topContainer = findViewById(R.id.top_linkwebviewID);
		// Phones are not offered collapsing.
		if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this)) {
			collapseText.setVisibility(View.GONE);
			expandText.setVisibility(View.GONE);
		}
		collapseText.setTypeface(typeface);
		collapseText.setTextColor(getResources().getColor(R.color.black));
		collapseText.setAllCaps(false);
		collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);

		expandText.setTypeface(typeface);
		expandText.setTextColor(getResources().getColor(R.color.black));
		expandText.setAllCaps(false);
		expandText.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT);

		try {
			if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this)) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, Resources.getSystem().getDisplayMetrics().widthPixels);
					if (slideShowRightPage) {
						collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
						params.gravity = Gravity.RIGHT;
					} else {
						params.gravity = Gravity.LEFT;
					}

					topContainer.setLayoutParams(params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Deletes every existing file in SDKManager's shared list and skips null entries, leaving the
	 * list for the caller to clear; it is called from onDestroy and from ExitCleanupTask on a
	 * background thread.
	 */
	private void deleteDecryptedFiles() {
		for (File f : SDKManager.getInstance().getDecrFileList()) {
			if (f != null && f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Acts only when the ringer is silent. It sets the music stream to the last stored volume, or
	 * to half the maximum when that value is 0 (a maximum of 15 gives 7), with no sound or
	 * vibration on the change. It then asks for lasting media audio focus.
	 */
	private void configureAudio() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int halfVolume = maxVolume / 2;
			am.setStreamVolume(AudioManager.STREAM_MUSIC, SDKManager.getInstance().getLastAudioSound() != 0 ? SDKManager.getInstance().getLastAudioSound() : halfVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
			AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes).setWillPauseWhenDucked(false).build();
			am.requestAudioFocus(focusRequest);
		}
	}

	/**
	 * Each constant carries a display label that toString returns.
	 */
	public enum SecureUrlType {
		SECURE_URL_TYPE_NONE("none"), SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");

		private String label;

		SecureUrlType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Does no background work: the pre and post steps show and hide the spinner, clear the
	 * decrypted file list without deleting the files, and return SHIFT_CLICKED, Link_Path and
	 * Encrypted to the caller before finishing.
	 */
	class ShiftExitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (SDKManager.getInstance().getDecrFileList() != null) {
				SDKManager.getInstance().getDecrFileList().clear();
			}

			Intent data = new Intent();
			data.putExtra("SHIFT_CLICKED", true);
			data.putExtra("Link_Path", linkPath);
			data.putExtra("Encrypted", true);
			EncrWebViewPlayer.this.setResult(RESULT_OK, data);
			EncrWebViewPlayer.this.finish();
			// Right-page slideshows and phones slide out to the right and everything else to the
			// left; this call follows finish so that it sets the closing animation.
			if ((slideShow && slideShowRightPage) || com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(EncrWebViewPlayer.this)) {
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right);
			} else {
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	/**
	 * Deletes the files off the UI thread, then on the UI thread clears the list and finishes, so
	 * the list is emptied only after its files are gone.
	 */
	class ExitCleanupTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			deleteDecryptedFiles();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (SDKManager.getInstance().getDecrFileList() != null) {
				SDKManager.getInstance().getDecrFileList().clear();
			}
			EncrWebViewPlayer.this.finish();
			if ((slideShow && slideShowRightPage) || com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(EncrWebViewPlayer.this)) {
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right);
			} else {
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
			}
		}
	}

	/**
	 * Only shouldInterceptRequest adds behavior; the page callbacks just pass through to the base
	 * class.
	 */
	private class PdfInterceptWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			if (url.endsWith(".pdf") || url.contains("application/pdf")) {
				pdfUrl = url;
			}
			return super.shouldInterceptRequest(view, request);
		}

	}


	/**
	 * Hides the spinner and prints the downloaded file through a FileProvider content URI under
	 * this package's .provider authority, rendered by PdfDocumentAdapter.
	 */
	private void printPdf(File file) {
		progressBar.setVisibility(View.GONE);
		Uri pdfUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		PrintAttributes printAttributes = new PrintAttributes.Builder().build();
		printManager.print("PDF Print", new PdfDocumentAdapter(this, pdfUri), printAttributes);
	}

	/**
	 * Downloads on a new thread into the app's external files directory, naming the file after the
	 * current time in milliseconds so each download gets a new file, then prints it on the UI
	 * thread; any failure is only logged and nothing is printed.
	 */
	private void downloadPdf(String pdfUrl) {
		new Thread(() -> {
			try {
				URL url = new URL(pdfUrl);
				URLConnection connection = url.openConnection();
				connection.connect();

				InputStream input = connection.getInputStream();
				long time = System.currentTimeMillis();
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files", time + ".pdf");

				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream output = new FileOutputStream(file);

				byte[] buffer = new byte[4096];
				int bytesRead;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}

				output.flush();
				output.close();
				input.close();

				runOnUiThread(() -> printPdf(file));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

}
