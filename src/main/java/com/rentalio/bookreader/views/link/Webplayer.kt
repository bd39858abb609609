/*
 * Shows one link in a WebView activity, either as a slide-show panel or as a draggable full view,
 * chosen by the "isSlideShow" extra. onCreate reads the path and layout flags from the intent,
 * builds and styles the views, sets the media volume, loads the URL after a delay and then sizes
 * the panel for the current orientation. On tablets in landscape a slide-show panel takes half the
 * screen width, docked left or right, and the buttons can collapse it, expand it or widen it. For
 * http(s) links, close and shift requests are first posted to the page, which replies through the
 * "Android" JavaScript bridge to finish the activity. The page client records the last PDF-looking
 * URL so that a blob download can fetch that PDF again, save it and send it to the print service.
 */
package com.rentalio.bookreader.views.link

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile

import java.io.File
import java.io.FileOutputStream
import java.net.URL

@SuppressLint("SetJavaScriptEnabled")
class Webplayer : Activity(), View.OnClickListener {
    /**
     * Set to null in onDestroy, which is why the delayed load and the close message use safe calls
     * on it.
     */
    private var webView: WebView? = null
    private var doneButton: TextView? = null
    private var shiftButton: TextView? = null
    private var fullScreenButton: TextView? = null
    private var collapseView: TextView? = null
    private var expandView: TextView? = null
    private var buttonContainer: RelativeLayout? = null
    private var webViewContainer: RelativeLayout? = null
    private var progressBar: ProgressBar? = null
    private var messageView: TextView? = null
    private var typeface: Typeface? = null
    /**
     * Read from the "isSlideShow" extra. It picks the layout file and is the only case in which
     * orientation changes resize the panel.
     */
    private var slideShow: Boolean = false
    /**
     * Flipped by the fullscreen button on every tap, but the layout only changes on a tablet in
     * landscape.
     */
    private var fullScreenActive: Boolean = false
    /**
     * Read from the "slideShowPosition" extra. When true the panel docks right, the right-page
     * collapse and expand texts are used, and the right-out exit animations play.
     */
    private var rightPage: Boolean = false
    private var topLayout: RelativeLayout? = null
    /**
     * Set by the collapse and expand clicks. updateLayoutForOrientation reads it so a collapsed
     * strip stays collapsed after rotation.
     */
    private var collapsed: Boolean = false
    /**
     * Read from the "linkID" extra and removed from the SDK's open markup ID list when the
     * activity is destroyed.
     */
    private var linkId: Long = 0

    enum class SecureUrlType(private val label: String) {
        SECURE_URL_TYPE_NONE("none"),
        SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");

        /**
         * Returns the display label given to each constant, for example "none" for
         * SECURE_URL_TYPE_NONE.
         */
        override fun toString(): String {
            return label
        }
    }

    /**
     * Read from the "path" extra. Its http prefix decides whether Done and Shift go through the
     * page or act at once.
     */
    private var linkPath: String? = ""

    private val pathExtraKey: String = "path"
    /**
     * Read from the "isOriantationLocked" extra. When true, any configuration change finishes the
     * activity instead of laying it out again.
     */
    private var finishRequested = false
    /**
     * Resizes only slide-show panels, using the system display metrics. On a tablet in landscape
     * the panel is half the width at full height; for example, 2560x1600 gives 1280x1600, docked
     * left or right by rightPage, with the fullscreen button shown. Otherwise it is full width and
     * the button is hidden. Called after onCreate's setup and on every configuration change, so a
     * fullscreen toggle is replaced by the size for the new orientation.
     */
    private fun updateLayoutForOrientation() {
        if (slideShow) {
            val isMobileDevice = isDeviceTypeMobile(this)
            if (!isMobileDevice && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val frameLayoutParams = FrameLayout.LayoutParams(
                    (Resources.getSystem().displayMetrics.widthPixels / 2),
                    Resources.getSystem().displayMetrics.heightPixels
                )
                if (!rightPage) {
                    frameLayoutParams.gravity = Gravity.LEFT
                } else {
                    frameLayoutParams.gravity = Gravity.RIGHT
                }
                topLayout!!.layoutParams = frameLayoutParams
                fullScreenButton!!.visibility = View.VISIBLE
            } else {
                val frameLayoutParams = FrameLayout.LayoutParams(
                    (Resources.getSystem().displayMetrics.widthPixels),
                    Resources.getSystem().displayMetrics.heightPixels
                )
                if (!rightPage) {
                    frameLayoutParams.gravity = Gravity.LEFT
                } else {
                    frameLayoutParams.gravity = Gravity.RIGHT
                }
                topLayout!!.layoutParams = frameLayoutParams
                fullScreenButton!!.visibility = View.GONE
            }

            // The size set above replaces any collapsed strip, so a collapsed panel replays the
            // collapse click to get back its 100 px width and the gravity and texts for the new
            // orientation.
            if (collapsed) {
                collapseView!!.callOnClick()
            } else {
                // When not collapsed, the collapse label is reset to the portrait text and
                // switched to the right-page text only for a right-docked panel in landscape.
                collapseView!!.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && rightPage) {
                    collapseView!!.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                }
            }
        }
    }

    /**
     * Returns null once the activity is finishing or when MimeTypeMap finds no extension.
     * Otherwise the extension is taken from the URL, so ".../doc.pdf" gives "pdf" and then
     * "application/pdf".
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        if (!isFinishing) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }
        }
        return type
    }

    /**
     * Acts only when the ringer is in silent mode. The music stream is set to the SDK's last saved
     * app volume, or to half the maximum when that value is 0; for example, a maximum of 15 gives
     * 7 by integer division. It then requests lasting media focus with attributes that won't pause
     * when ducked.
     */
    private fun raiseVolumeIfSilent() {
        val audioManager: AudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            val lastSystemSound: Int = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 // Get Half of Max volume

            val lastAppVolume = SDKManager.getInstance().getLastAudioSound()
            audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                if ((lastAppVolume != 0)) lastAppVolume else lastSystemSound,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
            )
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setWillPauseWhenDucked(false)
                .build()
            audioManager.requestAudioFocus(focusRequest)
        }
    }

    /**
     * The system still calls super first. After that, a finishRequested activity closes on any
     * rotation or resize instead of laying itself out again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (finishRequested) {
            finish()
        } else {
            updateLayoutForOrientation()
        }
    }

    /**
     * bundle!! throws if the activity is started without extras. The views must be found before
     * listeners are attached, before loadLinkDelayed checks webView and before
     * updateLayoutForOrientation uses topLayout, so the calls run in this order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        linkPath = bundle!!.getString(pathExtraKey)
        slideShow = bundle.getBoolean("isSlideShow")
        rightPage = bundle.getBoolean("slideShowPosition")
        linkId = bundle.getLong("linkID")
        finishRequested = bundle.getBoolean("isOriantationLocked")
        if (slideShow)
            setContentView(R.layout.webviewplayer)
        else
            setContentView(R.layout.dragable_webview)
        setUpViews()
        setClickListeners()
        raiseVolumeIfSilent()
        loadLinkDelayed(linkPath)
        updateLayoutForOrientation()
    }

    private fun setClickListeners() {
        doneButton!!.setOnClickListener(this)
        shiftButton!!.setOnClickListener(this)
        fullScreenButton!!.setOnClickListener(this)
        collapseView!!.setOnClickListener(this)
        expandView!!.setOnClickListener(this)
    }

    /**
     * Posts the load one second later on the calling thread's looper. Nothing is posted if webView
     * is still null at call time. The runnable uses a safe call because onDestroy may clear
     * webView before it fires, and path!! throws inside the runnable when the path extra was
     * missing.
     */
    private fun loadLinkDelayed(path: String?) {
        if (webView != null) {
            Handler(Looper.myLooper()!!).postDelayed({
                webView?.loadUrl(path!!)
                Log.e("TAG", "handleClickByType URl : $path")
            }, 1000)
        }
    }

    /**
     * Drops this link's ID from the SDK's open list, then clears the WebView's children and cache
     * and destroys it. Any exception during this, including a null webView, is printed and
     * swallowed so destruction goes on.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            SDKManager.getInstance().getListOfOpenMarkupIDs().remove(linkId)
            webView!!.removeAllViews()
            webView!!.clearCache(true)
            webView!!.destroy()
            webView = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * When the activity pauses, it asks for transient audio focus through the stream-based API,
     * passing a listener that ignores every change.
     */
    override fun onPause() {
        super.onPause()
        val audioManager: AudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(
            { focusChange: Int -> this.onAudioFocusChange(focusChange) },
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }

    private fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are ignored
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Clears the global popup flag and finishes with an exit animation. The right-out pair is used
     * only for a right-page slide show on a tablet that is not in portrait, and the left-out pair
     * in every other case. The same choice is applied both before and after the base class handles
     * the back press.
     */
    override fun onBackPressed() {
        GlobalDataManager.getInstance().setAnyPopupVisible(false)
        ActivityCompat.finishAfterTransition(this)
        if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (slideShow && rightPage)
                overridePendingTransition(
                    R.anim.activity_right_out,
                    R.anim.out_to_right
                )
            else
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
        } else {
            overridePendingTransition(
                R.anim.activity_left_out,
                R.anim.out_to_left
            )
        }
        super.onBackPressed()
        if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (slideShow && rightPage)
                overridePendingTransition(
                    R.anim.activity_right_out,
                    R.anim.out_to_right
                )
            else
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
        } else {
            overridePendingTransition(
                R.anim.activity_left_out,
                R.anim.out_to_left
            )
        }
    }

    /**
     * Looks up and styles every view and configures the WebView. All later !! uses depend on these
     * IDs being present in both layout files. The font comes from the shared font path when it is
     * non-empty, and from a bundled font file otherwise.
     */
    private fun setUpViews() {
        val maniFontPath = com.rentalio.commons.utils.Utils.getFontFilePath()
        if (maniFontPath != null && maniFontPath.isNotEmpty())
            typeface = Typefaces.get(this, maniFontPath)
        else
            typeface = Typefaces.get(this, "kitabooread.ttf")

        collapseView = findViewById(R.id.text_collapse)
        expandView = findViewById(R.id.text_expand)
        webView = findViewById(R.id.linkwebviewID)
        buttonContainer = findViewById(R.id.buttonContainerID)
        doneButton = findViewById(R.id.buttonDone)
        shiftButton = findViewById(R.id.buttonShift)
        fullScreenButton = findViewById(R.id.fullscreen)
        webViewContainer = findViewById(R.id.webViewContainerID)
        progressBar = findViewById(R.id.webVIewProgressBar)
        messageView = findViewById(R.id.tv_webview_message)
        topLayout = findViewById(R.id.top_linkwebviewID)

        // A slide show in portrait always fills the width, so widening has no effect and the
        // button is hidden from the start.
        if (slideShow && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreenButton!!.visibility = View.GONE
        }

        collapseView!!.typeface = typeface
        collapseView!!.setTextColor(getResources().getColor(R.color.black))
        collapseView!!.isAllCaps = false
        collapseView!!.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
        expandView!!.typeface = typeface
        expandView!!.setTextColor(getResources().getColor(R.color.black))
        expandView!!.isAllCaps = false
        expandView!!.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT

        // Gives the same half-width, full-height docking as updateLayoutForOrientation, so the
        // first frame is already the right size. A right page also gets the right-page collapse
        // label here.
        if (slideShow && !isDeviceTypeMobile(this) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val frameLayoutParams = FrameLayout.LayoutParams(
                (Resources.getSystem().displayMetrics.widthPixels / 2),
                Resources.getSystem().displayMetrics.heightPixels
            )
            if (!rightPage) {
                frameLayoutParams.gravity = Gravity.LEFT
            } else {
                collapseView!!.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                frameLayoutParams.gravity = Gravity.RIGHT
            }
            topLayout!!.layoutParams = frameLayoutParams
        }

        // Phones never show collapse or expand, and onClick ignores both views on phones as well.
        if (isDeviceTypeMobile(this)) {
            collapseView!!.visibility = View.GONE
            expandView!!.visibility = View.GONE
        }
        doneButton!!.typeface = typeface
        doneButton!!.setTextColor(getResources().getColor(R.color.black))
        doneButton!!.isAllCaps = false
        doneButton!!.text = PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION
        shiftButton!!.typeface = typeface
        shiftButton!!.setTextColor(getResources().getColor(R.color.black))
        shiftButton!!.isAllCaps = false
        // Icon-font glyph drawn with the typeface set above.
        shiftButton!!.text = "ɸ"

        fullScreenButton!!.typeface = typeface
        fullScreenButton!!.setTextColor(getResources().getColor(R.color.black))
        fullScreenButton!!.isAllCaps = false

        // Enables JavaScript for the page and the bridge. File and content URLs may be loaded, but
        // file pages can't reach other origins. The cache is bypassed on every load. DOM storage
        // and databases stay available, and media may autoplay without a user gesture.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.isFocusable = true
        webView!!.isFocusableInTouchMode = true
        webView!!.settings.allowFileAccessFromFileURLs = false
        webView!!.settings.allowUniversalAccessFromFileURLs = false
        webView!!.settings.allowContentAccess = true
        webView!!.settings.allowFileAccess = true
        webView!!.settings.pluginState = WebSettings.PluginState.ON
        webView!!.settings.javaScriptCanOpenWindowsAutomatically
        webView!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView!!.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView!!.settings.loadsImagesAutomatically = true
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.databaseEnabled = true
        webView!!.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        webView!!.isScrollbarFadingEnabled = false
        webView!!.settings.setSupportMultipleWindows(true)
        webView!!.settings.mediaPlaybackRequiresUserGesture = false;
        // Shows the progress bar while a page loads and records PDF request URLs for the download
        // listener.
        webView!!.webViewClient = PageWebViewClient()

        // Exposes WebAppInterface to the page as window.Android. The message listener added by the
        // notify methods calls Android.handleMessage on it.
        webView!!.addJavascriptInterface(WebAppInterface(this), "Android");

        webView!!.webChromeClient = object : WebChromeClient() {
            // Of the requested resources, only audio capture is handled. Without RECORD_AUDIO the
            // user is prompted and this request is denied, so the page must ask again once the
            // permission is granted. With the permission, only audio capture is granted. Any other
            // resource gets neither grant nor deny.
            override fun onPermissionRequest(request: PermissionRequest) {
                var temp = request.resources
                for (tempStr in temp) {
                    Log.d("request.getResources()", tempStr)
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE == tempStr) {
                        if (ContextCompat.checkSelfPermission(
                                this@Webplayer,
                                Manifest.permission.RECORD_AUDIO
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this@Webplayer,
                                arrayOf(Manifest.permission.RECORD_AUDIO),
                                permissionRequestCode
                            )
                            request.deny()
                        } else {
                            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                        }
                    }
                }
            }
        }

        // A blob URL can't be fetched from outside the page, so the last intercepted PDF URL is
        // downloaded instead, with the progress bar shown. If no PDF URL was recorded, nothing
        // happens. Any other URL is handed to an ACTION_VIEW intent, and errors such as a missing
        // handler are printed.
        webView!!.setDownloadListener { url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long ->
            runOnUiThread(Runnable {
                try {
                    if (url.startsWith("blob:")) {
                        if (lastPdfUrl.isNotEmpty()) {
                            progressBar!!.visibility = View.VISIBLE
                            downloadPdf(lastPdfUrl)
                        }
                    } else {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            })
        }

    }

    /**
     * Overwritten on each matching request, so it always holds the most recent PDF URL the page
     * asked for. It stays empty until one is seen.
     */
    private var lastPdfUrl = ""

    private inner class PageWebViewClient : WebViewClient() {
        /**
         * Hides the WebView while the bar shows, so the page appears only once onPageFinished
         * makes it visible again.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar!!.visibility = View.VISIBLE
            webView!!.visibility = View.INVISIBLE
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            progressBar!!.visibility = View.GONE
            webView!!.visibility = View.VISIBLE
        }

        /**
         * Only watches requests and never changes the response. A URL is recorded when it ends in
         * ".pdf" or contains "application/pdf" anywhere, for example in a query parameter.
         */
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            val url = request.url.toString()
            if (url.endsWith(".pdf") || url.contains("application/pdf")) {
                // save the latest pdf url
                lastPdfUrl = url;
            }
            return super.shouldInterceptRequest(view, request)
        }


    }

    // Receives messages posted by the loaded page
    inner class WebAppInterface(private val mContext: Context) {

        /**
         * Called on the WebView's bridge thread, so the finish calls are posted to the UI thread.
         * "closeSidePanel" and "switchSidePanel" are matched ignoring case; any other message is
         * only logged. mContext is always this activity, so the cast holds.
         */
        @JavascriptInterface
        fun handleMessage(message: String) {
            Log.d("PopupMessages", message)
            if (message.equals("closeSidePanel", true)) {
                (mContext as Activity).runOnUiThread(Runnable {
                    finishPlayer()
                })
            } else if (message.equals("switchSidePanel", true)) {
                (mContext as Activity).runOnUiThread(Runnable {
                    finishWithShiftResult()
                })

            }
        }
    }

    /**
     * Collapse and expand are matched by view identity, and the other buttons by their resource
     * ID.
     */
    override fun onClick(view: View) {
        if (view === collapseView) {
            if (!isDeviceTypeMobile(this)) {
                collapsed = true
                // A collapsed tablet panel is a 100 px strip at full height. In portrait no
                // gravity is set, so the strip keeps the default position. In landscape it docks
                // by rightPage and hides the fullscreen button.
                val frameLayoutParams = FrameLayout.LayoutParams(
                    100,
                    Resources.getSystem().displayMetrics.heightPixels
                )
                expandView!!.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullScreenButton!!.visibility = View.GONE
                    if (!rightPage) {
                        frameLayoutParams.gravity = Gravity.LEFT
                    } else {
                        expandView!!.text =
                            PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT
                        frameLayoutParams.gravity = Gravity.RIGHT
                    }
                }
                topLayout!!.layoutParams = frameLayoutParams
                collapseView!!.visibility = View.GONE
                doneButton!!.visibility = View.GONE
                shiftButton!!.visibility = View.GONE
                expandView!!.visibility = View.VISIBLE
            }
        } else if (view === expandView) {
            if (!isDeviceTypeMobile(this)) {
                collapsed = false
                // A height of -1 is MATCH_PARENT, so in portrait the expanded panel fills its
                // parent. In landscape it goes back to half width, docked by rightPage, with the
                // right-page collapse label for a right page.
                var frameLayoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -1)
                collapseView!!.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullScreenButton!!.visibility = View.VISIBLE
                    frameLayoutParams = FrameLayout.LayoutParams(
                        (Resources.getSystem().displayMetrics.widthPixels / 2),
                        Resources.getSystem().displayMetrics.heightPixels
                    )
                    if (!rightPage) {
                        frameLayoutParams.gravity = Gravity.LEFT
                    } else {
                        collapseView!!.text =
                            PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                        frameLayoutParams.gravity = Gravity.RIGHT
                    }
                }
                topLayout!!.layoutParams = frameLayoutParams
                collapseView!!.visibility = View.VISIBLE
                doneButton!!.visibility = View.VISIBLE
                shiftButton!!.visibility = View.VISIBLE
                expandView!!.visibility = View.GONE
            }
        } else if (view.id == R.id.buttonDone) {
            // Disabled at once so that repeated taps can't send more close requests while the page
            // round trip or the finish is in progress.
            doneButton!!.isEnabled = false
            if (linkPath!!.startsWith("http", true) || linkPath!!.startsWith(
                    "https",
                    true
                )
            ) {
                notifyClosePlayerSidePanel()
            } else
                finishPlayer()

        } else if (view.id == R.id.fullscreen) {
            // Tapping again restores the half-width docked panel and shows collapse, and going
            // fullscreen hides collapse. On phones or in portrait only the flag changes.
            if (fullScreenActive) {
                if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val frameLayoutParams = FrameLayout.LayoutParams(
                        (Resources.getSystem().displayMetrics.widthPixels / 2),
                        Resources.getSystem().displayMetrics.heightPixels
                    )
                    if (!rightPage) {
                        frameLayoutParams.gravity = Gravity.LEFT
                    } else {
                        frameLayoutParams.gravity = Gravity.RIGHT
                    }
                    topLayout!!.layoutParams = frameLayoutParams
                    collapseView!!.visibility = View.VISIBLE
                }
                fullScreenActive = false
            } else {
                if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val frameLayoutParams =
                        FrameLayout.LayoutParams(
                            (Resources.getSystem().displayMetrics.widthPixels),
                            Resources.getSystem().displayMetrics.heightPixels
                        )
                    if (!rightPage) {
                        frameLayoutParams.gravity = Gravity.LEFT
                    } else {
                        frameLayoutParams.gravity = Gravity.RIGHT
                    }
                    topLayout!!.layoutParams = frameLayoutParams
                    collapseView!!.visibility = View.GONE
                }
                fullScreenActive = true
            }
        } else if (view.id == R.id.buttonShift) {
            // The http check also matches https links. Those go through the page, while every
            // other path returns the shift result at once.
            if (linkPath!!.startsWith("http", true) || linkPath!!.startsWith(
                    "https",
                    true
                )
            ) {
                notifySwitchSidePanel()
            } else
                finishWithShiftResult()
        }

    }

    /**
     * A ".png" path or a path on the local server host finishes at once. A remote page is asked to
     * close through a window message, and a listener then forwards every window message to the
     * bridge. The forwarded data must equal "closeSidePanel" ignoring case, so the page must reply
     * with that string. The request string itself, if echoed back, does nothing.
     */
    private fun notifyClosePlayerSidePanel() {
        if (linkPath != null) {
            if (linkPath!!.endsWith(".png") || linkPath!!.contains("localhost:9999")) {
                // from local
                finishPlayer()
            } else {
                // from remote
                webView?.evaluateJavascript(
                    "javascript:window.postMessage('reader-onClosePlayerSidePanel', '*');",
                    null
                )
                webView?.evaluateJavascript(
                    "javascript:window.addEventListener('message', function(event) {" +
                            "    Android.handleMessage(event.data); }, false);", null
                )
            }
        }
    }

    /**
     * Works like notifyClosePlayerSidePanel, but sends the switch message. The page must answer
     * "switchSidePanel" before the shift result is returned.
     */
    private fun notifySwitchSidePanel() {
        if (linkPath != null) {
            if (linkPath!!.endsWith(".png") || linkPath!!.contains("localhost:9999")) {
                // from local
                finishWithShiftResult()
            } else {
                // from remote
                webView!!.evaluateJavascript(
                    "javascript:window.postMessage('reader-onSwitchSidePanel', '*');",
                    null
                )
                webView!!.evaluateJavascript(
                    "javascript:window.addEventListener('message', function(event) {" +
                            "    Android.handleMessage(event.data); }, false);", null
                )
            }
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so a second close request, such as
     * a button tap followed by the page's reply, is ignored. Clears the popup flag and uses the
     * same exit animation choice as the back press.
     */
    private fun finishPlayer() {
        if (!isFinishing && !isDestroyed) {
            GlobalDataManager.getInstance().setAnyPopupVisible(false)
            finish()
            if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (slideShow && rightPage)
                    overridePendingTransition(
                        R.anim.activity_right_out,
                        R.anim.out_to_right
                    )
                else
                    overridePendingTransition(
                        R.anim.activity_left_out,
                        R.anim.out_to_left
                    )
            } else {
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
            }
        }
    }

    /**
     * Returns RESULT_OK with SHIFT_CLICKED true, the link path and Encrypted false, so the caller
     * can show the link in the other position. It has the same guard and exit animation as
     * finishPlayer.
     */
    private fun finishWithShiftResult() {
        if (!isFinishing && !isDestroyed) {
            GlobalDataManager.getInstance().setAnyPopupVisible(false)
            val intent = Intent()
            intent.putExtra("SHIFT_CLICKED", true)
            intent.putExtra("Link_Path", linkPath)
            intent.putExtra("Encrypted", false)
            setResult(RESULT_OK, intent)
            finish()
            if (!isDeviceTypeMobile(this) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (slideShow && rightPage)
                    overridePendingTransition(
                        R.anim.activity_right_out,
                        R.anim.out_to_right
                    )
                else
                    overridePendingTransition(
                        R.anim.activity_left_out,
                        R.anim.out_to_left
                    )
            } else {
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
            }
        }
    }

    /**
     * Runs the download on a new thread so the network read stays off the UI thread. The file is
     * named after the current time in milliseconds, for example "1700000000000.pdf", inside the
     * app's folder on external storage. Printing is posted back to the UI thread. Any failure is
     * printed, and no file is printed.
     */
    private fun downloadPdf(pdfUrl: String) {
        Thread {
            try {
                val url = URL(pdfUrl)
                val connection = url.openConnection()
                connection.connect()
                val inputStream = connection.getInputStream()
                val outputFile = File(
                    Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + packageName + "/files",
                    System.currentTimeMillis().toString() + ".pdf"
                )
                if (!outputFile.exists()) {
                    outputFile.createNewFile()
                }
                val output = FileOutputStream(outputFile)
                inputStream.copyTo(output)
                output.flush()
                output.close()
                inputStream.close()
                runOnUiThread {
                    printPdf(outputFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }


    /**
     * Hides the progress bar, then hands the saved file to the print service as a content URI. The
     * URI comes from the FileProvider whose authority is the package name plus ".provider".
     */
    private fun printPdf(pdfFile: File) {  // Function to print the PDF file
        progressBar!!.visibility = View.GONE
        val uri = FileProvider.getUriForFile(this, "$packageName.provider", pdfFile)
        val pm = getSystemService(PRINT_SERVICE) as PrintManager
        pm.print("PDF Print", PdfDocumentAdapter(this, uri), PrintAttributes.Builder().build())
    }

    /**
     * Request code used when the page's audio capture request prompts for RECORD_AUDIO.
     */
    private val permissionRequestCode: Int = 101;
}
