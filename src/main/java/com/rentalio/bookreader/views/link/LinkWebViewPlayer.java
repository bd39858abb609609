/*
 * Shows one linked resource in a WebView as a reader side panel or slideshow page, and serves
 * encrypted local files to it by decrypting them on request. onCreate reads the intent extras and
 * parses the encryption.xml beside the loaded path into (type, value) pairs. PageEventListener
 * then matches each request URL against those values and answers matches with decrypted bytes. The
 * Done and Shift buttons finish the activity, either directly or, for web pages, after a
 * postMessage round trip that the page answers through the "Android" bridge. Collapse and expand
 * resize topContainer on tablets, and blob downloads print the last PDF URL seen.
 */
package com.rentalio.bookreader.views.link;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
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

import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.EncryptionVO;
import com.rentalio.epubreader.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkWebViewPlayer extends Activity implements View.OnClickListener
{
	
	/**
	 * Pairs each constant with a display label; toString returns that label rather than the
	 * constant name.
	 */
	public enum SecureUrlType
	{
		SECURE_URL_TYPE_NONE("none"),
		SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");
		
		
		private String label;

		private SecureUrlType(String pLabel)
		{
			this.label = pLabel;
		}

		@Override
		public String toString()
		{
			return this.label;
		}
	}
	
	
	
TextView doneButton,shiftButton;
TextView expandText,collapseText,fullscreenText;
WebView webView;
RelativeLayout buttonContainer,webViewContainer;
ProgressBar progressBar;
private TextView messageView;
private boolean isSlideShow;
private boolean slideShowRightPage;
private RelativeLayout topContainer;
private long linkId;
	boolean orientationLocked = false;
	String path="";
	private String isbn;
	private boolean sidePanelExpanded = false;

	/**
	 * Stays null until encryption.xml parses, and stays null if parsing fails; findEncryptionType
	 * then never matches, so nothing is intercepted.
	 */
	private ArrayList<EncryptionVO> encryptionList=null;
	private Typeface typeface;

	/**
	 * The most recent request URL that looked like a PDF, recorded in shouldInterceptRequest. It
	 * is what a later blob: download actually fetches.
	 */
	private String pdfUrl ="";
	
	
	/**
	 * Builds one entry per direct element child of node, skipping text and comment nodes. The type
	 * comes from the text of the child's first attribute and the value from the text of its first
	 * child node. For example, <e t="full">img/a.jpg</e> yields type "full" and value "img/a.jpg".
	 * An element with no attributes or no children leaves that field unset.
	 */
	public static ArrayList<EncryptionVO> createMap(String xmlString, Node node) 
	{
		ArrayList<EncryptionVO> list = new ArrayList<>();
		NodeList nodeList = node.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) 
		{
		    Node currentNode = nodeList.item(i);
		    if(currentNode.getNodeType() != Node.ELEMENT_NODE)
		    	continue;
		    EncryptionVO vo = new EncryptionVO();
		    if(currentNode.hasAttributes())
		    	vo.setmType(currentNode.getAttributes().item(0).getTextContent());
		    
		    if(currentNode.getFirstChild()!=null)
		    	vo.setmValue(currentNode.getFirstChild().getTextContent());
		    
		    list.add(vo);
		}
		return list;

	}
	
	
	/**
	 * Derives the key by concatenating isbn and the bare file name, so isbn "978" with "a.png"
	 * gives "978a.png". EncryptionManager.decryptHeaderToByte then decrypts from the file path
	 * with a size argument of 128. Returns null while the activity is finishing or when any
	 * exception is thrown.
	 */
	private byte[] decryptHeader(File file) 
	{	
		try 
		{
			if (!this.isFinishing()) 
			{
				String key = isbn +file.getName();
				
				int size = (int) file.length();
				byte[] bytes = new byte[size];

				FileInputStream fileInputStream = new FileInputStream(file);
				fileInputStream.read(bytes);
				fileInputStream.close();
				return  EncryptionManager.decryptHeaderToByte(LinkWebViewPlayer.this,file.getAbsolutePath(), key,128);
			    
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return null;
	}
	
	
	/**
	 * Uses the configured font file when Utils reports a non-empty path, and otherwise the bundled
	 * font. This must run before bindViews, which applies the typeface to the collapse and expand
	 * labels.
	 */
	private void loadTypeface()
	{
		String filePath = Utils.getFontFilePath();
		if(filePath != null && filePath.isEmpty() == false) 
		{
			this.typeface = Typefaces.get(this, filePath);
		}
		else
		{
			this.typeface = Typefaces.get(this, "kitabooread.ttf");
		}
	}

	
	@Override
	public void onBackPressed() 
	{
		// Clears the shared popup-visible flag before leaving, so the rest of the reader no longer
		// treats a popup as open.
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		ActivityCompat.finishAfterTransition(this);
		super.onBackPressed();
	}
	
	
	/**
	 * The isFinishing/isDestroyed guard makes repeated triggers harmless, for example a page reply
	 * arriving after a tap already finished the activity. The result carries SHIFT_CLICKED true,
	 * the loaded path and Encrypted false.
	 */
	private void finishWithShiftResult()
	{
		if (this.isFinishing() || this.isDestroyed())
		{
			return;
		}

		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		SDKManager.getInstance().setAddCountStart(true);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SHIFT_CLICKED", true);
		resultIntent.putExtra("Link_Path",path);
		resultIntent.putExtra("Encrypted", false);
		this.setResult(Activity.RESULT_OK, resultIntent);
		finish();
		// overridePendingTransition is called right after finish so it applies to this exit.
		// Phones and portrait layouts slide out to the left, and a tablet in landscape slides
		// toward the side its page occupies.
		if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == true || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
		}
		else
		{
			if (slideShowRightPage == true)
			{
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right);
			}
			else
			{
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
			}
		}
	}
	
	
	/**
	 * Parses the file at the given path with namespace awareness and hands the root element to
	 * createMap. A missing or malformed file throws, and onCreate catches that and loads the page
	 * anyway.
	 */
	public ArrayList<EncryptionVO> convertNodesFromXml(String fileName) throws Exception 
	{		    
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document tocXmlDocument = db.parse(fileName);
        Node startNode = tocXmlDocument.getDocumentElement();
        
    	return createMap(fileName,startNode);
	}
	
	 

	 /**
	  * Looks up the MIME type from the URL's extension only; the result is null for an unknown
	  * extension or while finishing. WebResourceResponse accepts that null type.
	  */
	 public String getMimeType(String url) 
	 {
		 String type = null;
		 if (!this.isFinishing()) 
		 {
			 String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		        if (extension != null) {
		            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		        }
		        return type;
		 }
	        return type;
	    }
	 
	 /**
	  * The type chooses the decryption. "full" decrypts the whole file, "header" goes through
	  * decryptHeader, and any other type returns null so the WebView loads the URL itself. If
	  * decryption yields null, the ByteArrayInputStream constructor throws, and the catch turns
	  * that into a null response as well.
	  */
	 public WebResourceResponse getResource(String mType, String url)
	 {
		 WebResourceResponse response = null;
		 if (!this.isFinishing())
		{
			 
			 if(url.contains("?r"))
	         	url = url.substring(0, url.indexOf("?r"));
	            
	            if(mType.equalsIgnoreCase("full"))
	            {
	            	try 
	            	{
	            		File file = new File(url.replace("file://", ""));
		            	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(readDecryptedBytes(file));
		            	WebResourceResponse webResourceResponse = new WebResourceResponse(getMimeType(url),"UTF-8", byteArrayInputStream);
		                return webResourceResponse;
					}
	            	catch(Exception e)
	            	{
						// unreadable resource: no response
					}
	            }
	            else if(mType.equalsIgnoreCase("header"))
	            {
	            	
	            	try {
	            		File file = new File(url.replace("file://", ""));
	                	ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decryptHeader(file));
	                	WebResourceResponse webResourceResponse = new WebResourceResponse(getMimeType(url),"UTF-8", byteArrayInputStream);
	                    return webResourceResponse;
					}
	            	catch(Exception e)
	            	{
						// unreadable resource: no response
					}
	            }
		}
		 return response;
	 }
	 
	 /**
	  * Decides, per request, whether the WebView gets decrypted bytes or loads normally. It also
	  * ends the loading state that onProgressChanged starts.
	  */
	 private class PageEventListener extends WebViewClient
		{
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				// Reverses onProgressChanged, which hides the WebView on every progress tick; the
				// content becomes visible only once the page finishes.
				progressBar.setVisibility(View.GONE);
				
				webView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
			{
				final String url = request.getUrl().toString();
		        // Records any PDF-looking URL before the encryption check, so it is captured even
		        // when the request is not intercepted.
		        if (url.endsWith(".pdf") || url.contains("application/pdf")) {
		            pdfUrl = url;
		        }
				
				
				
				if (!LinkWebViewPlayer.this.isFinishing() && URLUtil.isValidUrl(request.getUrl().toString()))
				{
					String type = null;
					if(!LinkWebViewPlayer.this.isFinishing())
						type = findEncryptionType(request.getUrl().toString());
					
					if (type != null && (type.isEmpty() == false)) 
					{
						if(!LinkWebViewPlayer.this.isFinishing())
						{
							 return getResource(type, request.getUrl().toString());
						}
					}	
					
				}

				// A null return tells the WebView to fetch the resource itself.
				return null;
			}
			
			/**
			 * The older String-URL callback, kept with the same lookup as the request-based
			 * overload.
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
			{
				if(URLUtil.isValidUrl(url))
				{
				if (!LinkWebViewPlayer.this.isFinishing() && URLUtil.isValidUrl(url)) 
				{
					String type=null;
					if(!LinkWebViewPlayer.this.isFinishing())
						type = findEncryptionType(url);
					
					if (type != null && (type.isEmpty() == false)) 
					{
						if(!LinkWebViewPlayer.this.isFinishing())
						{
							return getResource(type, url);
						}
					}	
				}
				}
			
				return null;
			}
			
		}
	 
	 
	 
	/**
	 * Matches by substring and returns the type of the first listed entry whose value occurs
	 * anywhere in the URL, so list order decides overlaps. Returns an empty string when the list
	 * is null or nothing matches, and callers read that as "do not intercept".
	 */
	private String findEncryptionType(String id)
	{
		String encryptionType = "";
		if(encryptionList !=null)
		{
			for (EncryptionVO encryptionVO : encryptionList) 
			{
				if(id.contains(encryptionVO.getmValue()))
				{
					encryptionType = encryptionVO.getmType();
					break;
				}
			}
		}
		return encryptionType;
	}
	
	/**
	 * Same exit as finishWithShiftResult, with the same guard and animation choice, but it sets no
	 * result.
	 */
	private void closeReader()
	{
		if (this.isFinishing() || this.isDestroyed())
		{
			return;
		}

		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		SDKManager.getInstance().setAddCountStart(true);
		finish();
		if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == true || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
		}
		else
		{
			if (slideShowRightPage == true)
			{
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right);
			}
			else
			{
				overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
			}
		}
	}

	private void bindClickListeners()
	{
		doneButton.setOnClickListener(this);
		shiftButton.setOnClickListener(this);
		collapseText.setOnClickListener(this);
		expandText.setOnClickListener(this);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// onCreate reads all extras from this bundle.
		Bundle extras = getIntent().getExtras();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewplayer);
		isSlideShow = extras.getBoolean("isSlideShow");
		slideShowRightPage = extras.getBoolean("slideShowPosition");
		linkId = extras.getLong("linkID");
		loadTypeface();
		bindViews();
		bindClickListeners();

		doneButton.setTypeface(this.typeface);
		doneButton.setTextColor(getResources().getColor(R.color.black));
		doneButton.setAllCaps(false);
		doneButton.setText(PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION);
		shiftButton.setTypeface(this.typeface);
		shiftButton.setTextColor(getResources().getColor(R.color.black));
		shiftButton.setAllCaps(false);
		// A single character rendered with the loaded typeface.
		shiftButton.setText("\u0278");
		
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		
		// File-URL pages may read other file URLs but not other origins; local pages need this to
		// reach their sibling resources.
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.getJavaScriptCanOpenWindowsAutomatically();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadsImagesAutomatically(true);
		
		 webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webSettings.setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		webView.setScrollbarFadingEnabled(true); 
		webView.setInitialScale(1);
		
		webView.setWebViewClient(new PageEventListener());
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");
		// For microphone requests from the page, audio is granted only if the app already holds
		// RECORD_AUDIO. Otherwise it asks the system for the permission and denies this request,
		// so the page must ask again once the user has granted it. Other resource types are
		// neither granted nor denied here.
		final WebChromeClient permissionClient = new WebChromeClient() {
	            @Override
	            public void onPermissionRequest(final PermissionRequest request) {
	                for (String permission : request.getResources()) {
						Log.d("request.getResources()", String.valueOf(permission));
	                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
	                        // For microphone permission
	                        if (ContextCompat.checkSelfPermission(LinkWebViewPlayer.this, Manifest.permission.RECORD_AUDIO)
	                                != PackageManager.PERMISSION_GRANTED) {
	                            ActivityCompat.requestPermissions(LinkWebViewPlayer.this,
	                                    new String[]{Manifest.permission.RECORD_AUDIO},
	                                    101 // Request code for microphone permission
	                            );
	                            request.deny();
	                        } else {
	                            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
	                        }
	                    }
	                }
	            }
	        };
		// This client is replaced by the one set after the page loads, which forwards permission
		// requests back to it.
		webView.setWebChromeClient(permissionClient);
		
		try
		{
			
			orientationLocked = extras.getBoolean("isOriantationLocked");
			path = extras.getString("path");

			isbn = extras.getString("isbn");
			
			// encryption.xml is looked for in the parent directory of the path, so
			// "/d/book/link/index.html" reads "/d/book/link/encryption.xml".
			File file = new File(path);
			String xmlFilePath = file.getParent();

	        encryptionList = convertNodesFromXml(xmlFilePath
	                + "/encryption.xml");
	        
	        loadPage(path);
			resizeWebView();
		}
		
		catch(Exception e)
		{
			// The page still loads without an encryption list; it just gets no decryption.
			loadPage(path);
			resizeWebView();
			e.printStackTrace();
		}
		
		
		// Replaces permissionClient as the active client while keeping its permission handling.
		// Every progress tick shows the spinner and hides the WebView until onPageFinished
		// reverses it.
		webView.setWebChromeClient(new WebChromeClient(){
			   @Override
			   public boolean onConsoleMessage(ConsoleMessage cmsg)
			    {
			        return super.onConsoleMessage(cmsg);
			    }
			    @Override
			    public void onPermissionRequest(PermissionRequest request)
			    {
			        permissionClient.onPermissionRequest(request);
			    }
			    @Override
			    public void onProgressChanged(WebView view, int progress)
			    {
			        super.onProgressChanged(view, progress);
			        progressBar.setVisibility(View.VISIBLE);
			        
			       webView.setVisibility(View.INVISIBLE);
			    }
			});
		
		setupAudio();
		webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s, String s1, String s2, long l) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A blob: URL cannot be fetched from outside the page, so the download
                            // uses the PDF URL recorded earlier instead. Any other URL is handed
                            // to whichever app handles ACTION_VIEW.
                            if (url.startsWith("blob:")) {
                                if (!pdfUrl.isEmpty()) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    downloadPdf(pdfUrl);
                                }
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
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
	protected void onDestroy()
	{
		super.onDestroy();
		if (webView != null)
		{
			webView.removeAllViews();
			webView.clearCache(true);
			webView.destroy();
		}
		webView =null;
		// Removes this link from the SDK's list of open markups so it is no longer counted as
		// open.
		SDKManager.getInstance().getListOfOpenMarkupIDs().remove(linkId);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		 super.onConfigurationChanged(newConfig);
		 
		 // With orientation locked the activity closes on rotation instead of re-laying out.
		 if(orientationLocked)
			 {
			     finish();
			 }
			 else
			 {
	             resizeWebView();
			 }
	}

	
	/**
	 * Only slideshow mode is resized. On a tablet in landscape the container takes half the screen
	 * width, so 2560 px gives 1280 px, and sits on the page's side. Otherwise it fills its parent.
	 */
	public void resizeWebView() 
	{
		if (isSlideShow)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

			if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == false && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
				params = new FrameLayout.LayoutParams(metrics.widthPixels / 2, FrameLayout.LayoutParams.MATCH_PARENT);

				if (slideShowRightPage == true)
				{
					collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
					params.gravity = Gravity.RIGHT;
				}
				else
				{
					params.gravity = Gravity.LEFT;
				}
			}
			topContainer.setLayoutParams(params);

			// sidePanelExpanded is the flag the collapse click sets. Re-running that click
			// re-applies the narrow strip layout, so rotation does not undo a collapsed panel.
			if (sidePanelExpanded == true)
			{
				collapseText.callOnClick();
			}
			else
			{
				collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && slideShowRightPage == true)
				{
					collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
				}
			}
		}
	}	
	
	/**
	 * Exposed to page scripts as "Android". Bridge methods run on a WebView thread rather than the
	 * UI thread, which is why both branches post to runOnUiThread before touching the activity.
	 */
	public class WebAppInterface
	  {
	        Context context;

	        /** Instantiate the interface and set the context */
	        WebAppInterface(Context c) {
	            context = c;
	        }

	        /** Handles messages posted by the web page to close or switch the side panel */
	        @JavascriptInterface
	        public void handleMessage(String messagePopup) {
	        	Log.d("PopupMessages", messagePopup);
	    		
	    		// Any other message is ignored, including the reader's own 'reader-on…' messages,
	    		// which the added listener also receives because postMessage dispatches to the
	    		// same window.
	    		if (messagePopup.equalsIgnoreCase("closeSidePanel"))
	    		{
	    			runOnUiThread(new Runnable()
	    			{
	    				@Override
	    				public void run()
	    				{
	    					closeReader();
	    				}
	    			});
	    		}
	    		else if (messagePopup.equalsIgnoreCase("switchSidePanel"))
	    		{
	    			runOnUiThread(new Runnable()
	    			{
	    				@Override
	    				public void run()
	    				{
	    					finishWithShiftResult();
	    				}
	    			});
	    		}
	        }
	    }
	
	
	/**
	 * Images and paths containing "localhost:9999" or "cache/" close at once. Other pages get a
	 * close message and a listener that forwards their replies to handleMessage, so the panel
	 * closes only when the page answers "closeSidePanel". Each call adds another listener, and
	 * closeReader's finishing guard absorbs the repeated replies.
	 */
	public void sendCloseCallbackToJS()
	{
		if (path.endsWith(".png") || path.contains("localhost:9999") || path.contains("cache/"))
		{
			closeReader();
		}
		else
		{
			if (webView != null)
			{
					webView.evaluateJavascript("javascript:window.postMessage('reader-onClosePlayerSidePanel', '*');", null);
					webView.evaluateJavascript("javascript:window.addEventListener('message', function(event) {    Android.handleMessage(event.data); }, false);", null);
			}
		}
	}

	/**
	 * Same round trip as the close path, but the page must answer "switchSidePanel" to trigger
	 * finishWithShiftResult.
	 */
	public void sendSwitchCallbackToJS()
	{
		if (path.endsWith(".png") || path.contains("localhost:9999") || path.contains("cache/"))
		{
			finishWithShiftResult();
		}
		else
		{
			
				webView.evaluateJavascript("javascript:window.postMessage('reader-onSwitchSidePanel', '*');", null);
				webView.evaluateJavascript("javascript:window.addEventListener('message', function(event) {    Android.handleMessage(event.data); }, false);", null);
						
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == collapseText)
		{
			// Collapse and expand act only on tablets; on phones both labels are hidden in
			// bindViews.
			if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == false)
			{
				sidePanelExpanded = true;
				// Collapsing shrinks the container to a 100 px strip, hides the three buttons and
				// leaves only the expand label. In landscape the strip sits on the page's own
				// side.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, FrameLayout.LayoutParams.MATCH_PARENT);
				expandText.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if (slideShowRightPage == true)
					{
						params.gravity = Gravity.RIGHT;
						expandText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT);
					}
					else
					{
						params.gravity = Gravity.LEFT;
					}
				}

				topContainer.setLayoutParams(params);
				collapseText.setVisibility(View.GONE);
				doneButton.setVisibility(View.GONE);
				shiftButton.setVisibility(View.GONE);
				expandText.setVisibility(View.VISIBLE);
			}
		}
		
		else if (v == expandText)
		{
			if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == false)
			{
				sidePanelExpanded = false;
				// Expanding restores the full size, or half the screen width in landscape, and
				// brings back the buttons.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
					params = new FrameLayout.LayoutParams(metrics.widthPixels / 2, FrameLayout.LayoutParams.MATCH_PARENT);

					if (slideShowRightPage == true)
					{
						collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
						params.gravity = Gravity.RIGHT;
					}
					else
					{
						params.gravity = Gravity.LEFT;
					}
				}

				topContainer.setLayoutParams(params);
				collapseText.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.VISIBLE);
				shiftButton.setVisibility(View.VISIBLE);
				expandText.setVisibility(View.GONE);
			}
		}
		else if (v.getId() == R.id.buttonDone)
		{
			// Disabled on the first tap so the close message is not sent again while the page has
			// yet to answer. The check for "http" also matches https paths.
			doneButton.setEnabled(false);
			if (path.contains("http") || path.contains("https"))
			{
				sendCloseCallbackToJS();
			}
			else
			{
				closeReader();
			}
			
		}
		
		else if (v.getId() == R.id.buttonShift)
		{
			if (path.contains("http") || path.contains("https"))
			{
				sendSwitchCallbackToJS();
			}
			else
			{
				finishWithShiftResult();
			}
		}
	}

	
	private void bindViews()
	{
		collapseText = (TextView) findViewById(R.id.text_collapse);
		expandText = (TextView) findViewById(R.id.text_expand);
		fullscreenText = (TextView) findViewById(R.id.fullscreen);
		// The fullscreen label is always hidden here.
		fullscreenText.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.linkwebviewID);
		shiftButton = (TextView) findViewById(R.id.buttonShift);
		buttonContainer = (RelativeLayout) findViewById(R.id.buttonContainerID);
		doneButton = (TextView) findViewById(R.id.buttonDone);
		webViewContainer = (RelativeLayout) findViewById(R.id.webViewContainerID);
		progressBar = (ProgressBar) findViewById(R.id.webVIewProgressBar);
		messageView= (TextView)findViewById(R.id.tv_webview_message);
			topContainer = (RelativeLayout) findViewById(R.id.top_linkwebviewID);
		if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this))
		{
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
		try
		{
			if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this) == false && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// The initial tablet-landscape layout uses system display metrics for both half
				// the width and the full height. Later resizes through resizeWebView use
				// MATCH_PARENT for the height instead.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, Resources.getSystem().getDisplayMetrics().heightPixels);
				if (slideShowRightPage == true)
				{
					collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
					params.gravity = Gravity.RIGHT;
				}
				else
				{
					params.gravity = Gravity.LEFT;
				}
				topContainer.setLayoutParams(params);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	 /**
	  * Reads the whole file into an array sized by its length, then decrypts it with the key built
	  * from isbn plus the file name, which is the same key rule as decryptHeader. Returns null
	  * while finishing or on any failure.
	  */
	 private byte[] readDecryptedBytes(File aFile) 
	 {	
		 try
			{
				if (!this.isFinishing()) 
				{
					
					String key = isbn +aFile.getName();
					
					
					
					byte[] storeByte = new byte[(int) aFile.length()];
					
					FileInputStream fls = new FileInputStream(aFile);
					fls.read(storeByte);
					fls.close();
					return EncryptionManager.decrypt(storeByte, key, 128);
				    
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return null;
		}
	 
	 
	
	private void setupAudio()
	  {
	  	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

	  	int ringerMode = audioManager.getRingerMode();

	  	// Acts only when the ringer is silent. The music stream is set to the last volume saved in
	  	// SDKManager, or otherwise to half of its maximum, so a maximum of 15 gives 7 by integer
	  	// division. A saved value of 0 counts as none saved.
	  	if(ringerMode == AudioManager.RINGER_MODE_SILENT)
	  	{
	  		//Audio is mute, so enforce to make it fixed
	  		int maxAudio = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	  		int defaultvolume = maxAudio / 2;

	  		if(SDKManager.getInstance().getLastAudioSound() != 0)
	  		{
	  			defaultvolume = SDKManager.getInstance().getLastAudioSound();
	  		}
	  		
	  		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultvolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

	  		//Do Audio focus related task here
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();

			// Requests permanent media focus so other audio players pause. The AudioFocusRequest
			// builder requires API 26 or later.
			AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(audioAttributes)
					.setWillPauseWhenDucked(false)
					.build();
			audioManager.requestAudioFocus(request);
	  	}
	  }
	private void loadPage(String url) {
		webView.loadUrl(url);
	}

	private void downloadPdf(String urlStr) {
		// The download runs on its own thread because network I/O on the main thread throws. The
		// file is named by its millisecond timestamp in the app's external files directory, and
		// printing is posted back to the UI thread once the copy completes.
		new Thread(() -> {
			try {
				URL url = new URL(urlStr);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				long timeStamp = System.currentTimeMillis();
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + "Android"
						+ "/" + "data"
						+ "/" + getPackageName()
						+ "/" + "files", timeStamp + ".pdf");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);

				byte[] buffer = new byte[4096];
				int n;
				while ((n = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, n);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();
				runOnUiThread(() -> printPdf(file));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}).start();
	}

	private void printPdf(File file) {
		progressBar.setVisibility(View.GONE);
		// The content URI uses the authority getPackageName() + ".provider", which must match a
		// FileProvider declared for the app; otherwise getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(LinkWebViewPlayer.this, getPackageName() + ".provider", file);
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		PrintAttributes attributes = new PrintAttributes.Builder().build();
		printManager.print("PDF Print", new PdfDocumentAdapter(this, uri), attributes);
	}

}
