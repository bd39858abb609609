/*
 * Builds a player view that loads a given URL into a JavaScript-enabled WebView and surrounds it
 * with close, back and fullscreen controls. The constructor does all setup: it inflates the layout
 * and picks which controls show. That choice depends on the SDK's selected language ("ar" switches
 * to the right-side back button and left-side fullscreen button), the bottom-close flag and the
 * inline flag. It then sizes the play area through fullScreen(). Taps on the WebView toggle the
 * controls using mIsControllerShowing. onClick either flips mIsFullScreenClicked and resizes the
 * play area, or resets SDK and player-mode state and ends the hosting activity.
 */
package com.rentalio.bookreader.views.audiobook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import util.DeviceUtils
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R

/**
 * The context passed in must be a CustomMarkupBookPlayerActivity, because every close and back
 * path casts mContext to that activity to finish it, and any other context throws
 * ClassCastException.
 */
class CustomWebViewBookPlayer : RelativeLayout, View.OnClickListener {

    private lateinit var webView: WebView
    lateinit var mContext: Context
    var typeFace: Typeface
    var isInline: Boolean = false
    private lateinit var btnClose: TextView
    private lateinit var videoPlayArea: RelativeLayout
    private lateinit var fullscreen: TextView
    private lateinit var fullscreenLeft: TextView
    private lateinit var backButtonTextView: TextView
    private lateinit var backButtonTextViewRight: TextView
    var url: String
    /**
     * False gives the play area a fixed, density-scaled size; true makes it fill its parent. It is
     * seeded from isInline just before the first fullScreen() call.
     */
    private var mIsFullScreenClicked = false

    /**
     * The fields are assigned before initWebViewLayoutView runs because setup reads typeFace,
     * isInline and url. Property initializers such as mIsControllerShowing = true have already run
     * at this point, so the touch toggle starts in the "showing" state.
     */
    constructor(mContext: Context, typeFace: Typeface, isInline: Boolean, url: String) : super(mContext) {
        this.mContext = mContext
        this.typeFace = typeFace
        this.isInline = isInline
        this.url = url
        initWebViewLayoutView()
    }

    private fun initWebViewLayoutView() {
        val mInflater = mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the root attaches the layout to this RelativeLayout, so the
        // findViewById lookups below search its children.
        val mMainView = mInflater.inflate(R.layout.custom_markup_webview_player, this)

        webView = mMainView.findViewById(R.id.webView) as WebView
        btnClose = mMainView.findViewById(R.id.btnclose) as TextView
        btnClose.text = "2"
        btnClose.typeface = typeFace
        webView.loadUrl(url)

        videoPlayArea = mMainView.findViewById(R.id.videoPlayArea) as RelativeLayout
        fullscreen = mMainView.findViewById(R.id.fullscreen) as TextView
        fullscreenLeft = mMainView.findViewById(R.id.fullscreenLeft) as TextView
        backButtonTextView = mMainView.findViewById(R.id.backButtonTextView) as TextView
        backButtonTextViewRight = mMainView.findViewById(R.id.backButtonTextViewRight) as TextView

        fullscreen.setOnClickListener(this)
        fullscreenLeft.setOnClickListener(this)
        btnClose.setOnClickListener(this)
        // This block sets the initial controls for the non-inline case. Under "ar" only the
        // mirrored back and fullscreen buttons show. Otherwise isAnimationBottomCloseEnable
        // decides whether btnClose or the plain back button shows, and the right-side fullscreen
        // button always shows.
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
            backButtonTextViewRight.visibility = View.VISIBLE
            fullscreenLeft.visibility = View.VISIBLE
            backButtonTextView.visibility = View.GONE
            fullscreen.visibility = View.GONE
            btnClose.visibility = View.GONE
        } else {
            backButtonTextViewRight.visibility = View.GONE
            fullscreenLeft.visibility = View.GONE
            if (SDKManager.getInstance().isAnimationBottomCloseEnable) {
                backButtonTextView.visibility = View.GONE
                btnClose.visibility = View.VISIBLE
            } else {
                backButtonTextView.visibility = View.VISIBLE
                btnClose.visibility = View.GONE
            }
            fullscreen.visibility = View.VISIBLE
        }
        // This inline pass runs after the block above and overrides it: back or close follow the
        // same language and flag rules, but both fullscreen buttons are always hidden.
        if (isInline) {
            if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
                backButtonTextView.visibility = View.GONE
                backButtonTextViewRight.visibility = View.VISIBLE
                btnClose.visibility = View.GONE
            } else {
                if (SDKManager.getInstance().isAnimationBottomCloseEnable) {
                    backButtonTextView.visibility = View.GONE
                    backButtonTextViewRight.visibility = View.GONE
                    btnClose.visibility = View.VISIBLE
                } else {
                    backButtonTextView.visibility = View.VISIBLE
                    backButtonTextViewRight.visibility = View.GONE
                    btnClose.visibility = View.GONE
                }
            }
            fullscreen.visibility = View.GONE
            fullscreenLeft.visibility = View.GONE
            // This anchors the fullscreen button to the parent's right edge and swaps its glyph
            // text while it stays hidden.
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            fullscreen.layoutParams = params
            fullscreen.text = ")"
        }
        backButtonTextView.setOnClickListener(this)
        backButtonTextViewRight.setOnClickListener(this)
        fullscreen.typeface = typeFace
        fullscreenLeft.typeface = typeFace
        backButtonTextView.typeface = typeFace
        backButtonTextViewRight.typeface = typeFace
        webView.clearCache(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.setBackgroundColor(Color.BLACK)
        webView.webViewClient = WebViewClient()
        // On each ACTION_DOWN the controls flip between shown and hidden, and mIsControllerShowing
        // records the new state. Other actions and a null event leave the controls unchanged.
        webView.setOnTouchListener { view, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // When hiding, only the buttons for the current language are cleared. Inline
                    // mode then clears both back buttons and btnClose whatever the language.
                    if (mIsControllerShowing) {

                        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
                            backButtonTextViewRight.visibility = View.GONE
                            fullscreenLeft.visibility = View.GONE
                            btnClose.visibility = View.GONE
                        } else {
                            backButtonTextView.visibility = View.GONE
                            fullscreen.visibility = View.GONE
                            btnClose.visibility = View.GONE
                        }
                        mIsControllerShowing = false
                        if (isInline) {
                            backButtonTextView.visibility = View.GONE
                            backButtonTextViewRight.visibility = View.GONE
                            btnClose.visibility = View.GONE
                        }
                    } else {
                        // The fullscreen buttons come back only outside inline mode, matching
                        // their forced-hidden state set during setup.
                        if (!isInline) {
                            if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
                                fullscreenLeft.visibility = View.VISIBLE
                            } else {
                                fullscreen.visibility = View.VISIBLE
                            }
                        }

                        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
                            backButtonTextViewRight.visibility = View.VISIBLE
                            btnClose.visibility = View.GONE
                        } else {
                            if (SDKManager.getInstance().isAnimationBottomCloseEnable) {
                                backButtonTextView.visibility = View.GONE
                                btnClose.visibility = View.VISIBLE
                            } else {
                                backButtonTextView.visibility = View.VISIBLE
                                btnClose.visibility = View.GONE
                            }
                        }
                        mIsControllerShowing = true
                        // This inline pass repeats the setup rules so the back and close buttons
                        // shown after a tap match the initial inline layout.
                        if (isInline) {
                            if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
                                backButtonTextView.visibility = View.GONE
                                backButtonTextViewRight.visibility = View.VISIBLE
                                btnClose.visibility = View.GONE
                            } else {
                                if (SDKManager.getInstance().isAnimationBottomCloseEnable) {
                                    backButtonTextView.visibility = View.GONE
                                    backButtonTextViewRight.visibility = View.GONE
                                    btnClose.visibility = View.VISIBLE
                                } else {
                                    backButtonTextView.visibility = View.VISIBLE
                                    backButtonTextViewRight.visibility = View.GONE
                                    btnClose.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still receives the touch
            // for scrolling and page interaction.
            false
        }

        webView.isFocusable = false
        webView.isFocusableInTouchMode = false
        webView.requestFocus(View.FOCUS_DOWN)
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        // Inline players start at full size; others start in the fixed-size box until fullscreen
        // is clicked.
        mIsFullScreenClicked = isInline
        fullScreen()
    }

    /**
     * This starts true, so the first tap on the WebView hides the controls.
     */
    private var mIsControllerShowing = true
    /**
     * This resizes videoPlayArea according to mIsFullScreenClicked: false gives a fixed height
     * chosen by device type and orientation, and true gives match-parent in both dimensions. It
     * must run after initWebViewLayoutView has bound videoPlayArea.
     */
    fun fullScreen() {
        if (!mIsFullScreenClicked) {
            val params = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            var orientation = resources.configuration.orientation
            val display = (mContext
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the width
            // becomes the default display's height in pixels instead of match-parent.
            if (orientation == 2) {
                params.width = (mContext
                        .getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                        .height
            }
            // Heights are dp values scaled by density. For example, a phone at density 2.0 gets
            // 400*2 = 800 px in landscape and 350*2 = 700 px in portrait, while a tablet gets
            // 300*2 = 600 px in either orientation.
            val flag = DeviceUtils.isTablet(mContext)
                    // this means it is a tablet
            if (flag) {
                if (orientation == 2) {
                    params.height = (300 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    params.height = (300 * mContext.resources.displayMetrics.density).toInt()
                }
            } else {
                // phone
                if (orientation == 2) {
                    params.height = (400 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    params.height = (350 * mContext.resources.displayMetrics.density).toInt()
                }
            }
            videoPlayArea.layoutParams = params
        } else {
            // In full-size mode the orientation is not consulted; the area simply fills its
            // parent.
            val params = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            val orientation = resources.configuration.orientation
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            videoPlayArea.layoutParams = params
        }
    }

    /**
     * The mirrored right/left buttons forward to the standard ones through performClick, so each
     * action is handled in one place whatever the language.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.fullscreen) {
            // In inline mode the fullscreen button closes the player instead of toggling size.
            // Otherwise, each click flips between the fixed box and full size.
            if (isInline) {
                (mContext as CustomMarkupBookPlayerActivity).finish()
            } else {
                //toggle boolean value
                mIsFullScreenClicked = !mIsFullScreenClicked
                fullScreen()
            }
        } else if (v.id == R.id.backButtonTextView) {
            // The video-markup flag is cleared and the player mode returns to NAVIGATION before
            // the activity is finished.
            SDKManager.getInstance().setmIsVideoMarkupClicked(false)
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
            (mContext as CustomMarkupBookPlayerActivity).finish()
        } else if (v.id == R.id.btnclose) {
            SDKManager.getInstance().setmIsVideoMarkupClicked(false)
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
            // Only an inline close returns RESULT_OK with a "close" extra of true. A non-inline
            // close, and the back button in any mode, finish without setting a result here.
            if (isInline) {
                val intent = Intent()
                intent.putExtra("close", true)
                (mContext as CustomMarkupBookPlayerActivity).setResult(Activity.RESULT_OK, intent)
            }
            (mContext as CustomMarkupBookPlayerActivity).finish()
        } else if (v.id == R.id.backButtonTextViewRight) {
            // The right-side back button shares the left one's handler, including the state reset
            // and finish.
            backButtonTextView.performClick()
        } else if (v.id == R.id.fullscreenLeft) {
            // The left-side fullscreen button reuses the main fullscreen handler, so it follows
            // the same inline-finish or size-toggle rule.
            fullscreen.performClick()
        }
    }
}
