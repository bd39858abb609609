/*
 * Shows a note image in a full-screen web view, fetched from a proxy URL with the user's auth
 * token sent as a request header. onCreate turns the incoming image id into that URL, inflates the
 * layout and sets up the views, and onResume starts the load after a one-second delay. The inner
 * web view client swaps a progress bar and the web view while each page loads. The Done button and
 * Back both just finish the activity, and onDestroy tears down the shared web view field and sets
 * it to null.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.KitabooSDKModel
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.utils.Utils
import com.rentalio.reader.kitaboosdkrenderer.R

class NoteImageViewer : Activity(), View.OnClickListener {

    private var mainLayout: RelativeLayout? = null
    private var typeFace: Typeface? = null
    private var mDoneBtn: TextView? = null
    private var mWebView: WebView? = null
    private var mTopButtonContainer: RelativeLayout? = null
    private var mWebViewContainer: RelativeLayout? = null
    private var mProgressBar: ProgressBar? = null
    /**
     * Holds the raw image id from the intent until onCreate replaces it with the full URL. It
     * stays empty when the intent has no extras or no "image_id" string.
     */
    private var path: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null)
            path = intent.extras!!.getString("image_id") ?: ""
        // path is replaced by the full request URL on the proxy that initKitaboo set. %1$s takes
        // the book ID, %2$s the image id, %3$s the proxy URL and %4$s its acid, so book ID 12 and
        // image id "a.png" give ".../kitabooId/12/fetchnoteimage?img=a.png".
        path = String.format(
            "%3\$s/reading/acid/%4\$s/sid/4/kitabooId/%1\$s/fetchnoteimage?img=%2\$s",
            KitabooSDKModel.getInstance().bookID, path,
            pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeProxyBaseUrl(), pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid());
        // The layout must be set before initialization, whose casts of the looked-up views would
        // fail on null results.
        setContentView(R.layout.note_image_viewer)
        initialization()
        // setListner dereferences mDoneBtn, so it has to run after initialization assigns it.
        setListner()
    }

    /**
     * Posts the load to the current thread's looper after 1000 ms, sending the auth user token in
     * an "x-at" header. Nothing is posted when the web view has not been set up.
     */
    private fun playdefault(internetUrl: String?) {
        if (mWebView != null) {
            Handler(Looper.myLooper()!!).postDelayed({
                // The web view may already be destroyed in onDestroy before the delay ends
                mWebView?.loadUrl(internetUrl!!, mapOf("x-at" to KitabooSDKModel.getInstance().authUserToken))
                Log.e("TAG", "handleClickByType URl : $internetUrl")

            }, 1000)
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the activity loads the image again.
        playdefault(path)
    }

    private fun initialization() {
        // A missing or empty font path falls back to the bundled kitabooread.ttf font.
        val fontName = Utils.getFontFilePath()
        if (fontName != null && fontName.isNotEmpty()) {
            typeFace = Typefaces.get(this, fontName)
        } else {
            typeFace = Typefaces.get(this, "kitabooread.ttf")
        }
        mWebView = this.findViewById<WebView>(R.id.linkwebviewID)
        mTopButtonContainer =
            this.findViewById<View>(R.id.buttonContainerID) as RelativeLayout
        mDoneBtn = findViewById<View>(R.id.buttonDone) as TextView
        mWebViewContainer =
            findViewById<View>(R.id.webViewContainerID) as RelativeLayout
        mProgressBar = findViewById(R.id.webVIewProgressBar)

        mainLayout = findViewById<View>(R.id.top_linkwebviewID) as RelativeLayout

        mDoneBtn!!.typeface = typeFace
        mDoneBtn!!.setTextColor(resources.getColor(R.color.black))
        mDoneBtn!!.isAllCaps = false
        mDoneBtn!!.text = PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION


        // JavaScript, file, content and DOM storage access are enabled here.
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.settings.loadWithOverviewMode = true
        mWebView!!.isFocusable = true
        mWebView!!.isFocusableInTouchMode = true
        mWebView!!.settings.allowFileAccessFromFileURLs = true
        mWebView!!.settings.allowUniversalAccessFromFileURLs = true
        mWebView!!.settings.allowContentAccess = true;
        mWebView!!.settings.allowFileAccess = true;
        mWebView!!.settings.pluginState = WebSettings.PluginState.ON;
        mWebView!!.settings.javaScriptCanOpenWindowsAutomatically

        mWebView!!.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // With caching off, each load fetches the image from the server again.
        mWebView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView!!.settings.loadsImagesAutomatically = true
        mWebView!!.settings.domStorageEnabled = true
        mWebView!!.settings.databaseEnabled = true

        mWebView!!.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mWebView!!.isScrollbarFadingEnabled = false

        mWebView!!.settings.setSupportMultipleWindows(true)
        mWebView!!.settings.mediaPlaybackRequiresUserGesture = false

        // The client below keeps the web view hidden behind the progress bar until the page has
        // finished.
        mWebView!!.webViewClient = SampleWebViewClient()
    }

    /**
     * Only toggles visibility. While a page loads, the progress bar shows and the web view is
     * INVISIBLE, so it keeps its layout space. Once the page finishes, the reverse applies.
     */
    private inner class SampleWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            mProgressBar!!.visibility = View.GONE
            mWebView!!.visibility = View.VISIBLE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            mProgressBar!!.visibility = View.VISIBLE
            mWebView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * The web view is destroyed and set to null when the activity is destroyed. Any exception is
     * only logged, so destruction still completes.
     */
    override fun onDestroy() {
        try {
            super.onDestroy()
            // Child views and the cache are cleared before destroy, because a web view must not be
            // used after destroy.
            mWebView!!.removeAllViews()
            mWebView!!.clearCache(true)
            mWebView!!.destroy()
            mWebView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListner() {
        mDoneBtn!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the Done button is handled; clicks with any other view id do nothing.
        when (v.id) {
            R.id.buttonDone -> {
                closeMarkup()
            }

        }
    }

    override fun onBackPressed() {
        // closeMarkup finishes the activity before the default back handling runs, and that
        // handling would finish it too.
        closeMarkup()
        super.onBackPressed()
    }

    private fun closeMarkup() {
        finish()
    }
}
