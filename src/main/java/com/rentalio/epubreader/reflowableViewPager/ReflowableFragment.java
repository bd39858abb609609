/*
 * Runs one page of a reflowable book reader. The fragment owns one web view that shows one spine
 * item, loads that item's HTML through a background task, and links the page script to the host
 * reader fragment. Commands go to the page through a ReflowableEngine built from the web view. The
 * script answers through the @JavascriptInterface methods, which mostly repost their work to the
 * main looper. State is kept partly in instance fields (selection, highlight, search position) and
 * partly in the shared SDKManager, GlobalDataManager and AppSession singletons and the static
 * accessors of ReflowableReaderFragment. The order is fixed: onAttach sets the context and layout
 * flags, onCreate reads the arguments and subscribes to the event bus, and onViewCreated binds the
 * views, creates the engine and posts the content load; the client's onPageFinished then restores
 * position, highlights, search and bookmarks through delayed posts.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.EngineFactory;
import com.rentalio.epubreader.ImagePopupView;
import com.rentalio.epubreader.JsMessageBuilder;
import com.rentalio.epubreader.LinkWebViewPlayerepub;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.ReflowableEngine;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.views.PageDataDispatcher;
import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.reader.state.AnnotationEvent;
import app.reader.state.AudioWordEvent;
import app.reader.state.BookmarkEvent;
import app.reader.state.DocumentUpdateEvent;
import app.reader.state.HighlightEvent;
import app.reader.state.HighlightHolder;
import app.reader.state.HighlightReference;
import app.reader.state.NavigationEvent;
import app.reader.state.PageChangeEvent;
import app.reader.state.PageFlag;
import app.reader.state.PageLoadEvent;
import app.reader.state.SearchHighlightState;
import app.reader.state.SearchEvent;
import app.reader.state.SelectionChangeEvent;
import app.reader.state.WatermarkPrintView;

public class ReflowableFragment extends Fragment implements ReaderPageCallback, ScrollStopListener, AudioSyncListener, ChapterLoadCallback, DialogInterface.OnDismissListener, callbacks.PageEventListener, app.callbacks.ScrollStatusListener, HighlightListener {

    /**
     * Static, so every page fragment shares one value. setDocDetails writes it from the page
     * script. Scroll reports add it to the scroll top once that passes a quarter of the document
     * height.
     */
    public static int pageScrollOffset;
    /**
     * The watermark printed across the page, as the last WatermarkPrintView event gave it.
     */
    static String printWatermark = "";
    public final String tagName = "n";
    private final float defaultScale = 1.0f;
    private final Timer timer = new Timer();
    private final int requestCode = 1003;
    private final HashMap<String, Integer> pageCache = new HashMap<>();
    private final String hrModeKey = "Hrmode;";
    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the fragment.
     * The highlight code sends it empty messages by code: 400 adds a highlight, 403 edits one and
     * resets the selection, 407 and 408 request the selection range, and 409 shows or moves the
     * highlight menu popup.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Adds a highlight over selectionRangeJson. selectionRange and
                // sendSelectionRangeMessage always store the range before they send this code.
                case 400:
                    Log.d("DEV_Highlight", selectionRangeJson);
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("addHighlight", selectionRangeJson));
                    }
                    break;
                case 403:
                    // The edit command gets the range as "start_end". For example, word ids 12 and
                    // 40 give "12_40". The note flag is true whenever noteText is non-empty.
                    String rangeStr = startWordId + "_" + endWordId;
                    Log.d("DEV_Highlight", rangeStr);
                    boolean note = !noteText.isEmpty();
                    boolean importantStatus = importantHighlight;
                    boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                    boolean mobile = SDKManager.getInstance().ismobile();
                    boolean horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("editHighlight", rangeStr, note, selectedHighlight.getColor(), horizontal, mobile, portrait));
                    }
                    // Clears the whole selection after the edit command is queued, so the next tap
                    // starts from nothing. The value -1 means "no word", which is the same
                    // sentinel that applyHighlightSelection and selectHighlight test.
                    selectedHighlight = null;
                    startWordId = -1;
                    endWordId = -1;
                    noteText = "";
                    selectionRangeJson = "";
                    importantHighlight = false;

                    break;

                // Asks the script for the current selection range in its note form. The answer
                // comes back through selectionRangeForNote.
                case 407:
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("getSelectionRangeForNote"));
                    }
                    break;
                // Asks for the plain selection range. The answer comes back through
                // selectionRange, which then sends code 400 to add the highlight.
                case 408:
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("getSelectionRange"));
                    }
                    break;
                // Opens the highlight menu at popupX/popupY, or moves it there if it is already
                // open. The pen state is marked only for an existing highlight flagged important.
                // Any exception here is printed and dropped.
                case 409:
                    try {
                        highlightPopupView.setOnEditMode(false);
                        highlightPopupView.updateMenu(true, selectedHighlight == null);
                        if (!highlightPopup.isShowing()) {
                            highlightPopup.showAtLocation(parentLayout, Gravity.NO_GRAVITY, popupX, popupY);
                            highlightPopupView.setPenUISelection(selectedHighlight != null && selectedHighlight.isImportant());
                        } else {
                            // In PopupWindow.update, a width and height of -1 keep the popup's
                            // current size, so only its position changes.
                            highlightPopup.update(popupX / 1, popupY / 1, -1, -1);
                            highlightPopupView.setPenUISelection(selectedHighlight != null && selectedHighlight.isImportant());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Web view client shared by this fragment's web view. It tracks the load state of each file,
     * restores the reading position when a load finishes, and serves encrypted book resources.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");

            if (readerHost != null) {
                if (!horizontal) {
                    readerHost.scheduleScrollCheck(view);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("TAG", "CheckResponse: " + ReflowableReaderFragment.isConfigFlag());
            // After a configuration change or a table-of-contents jump, the pager stays hidden
            // behind the progress bar for 4 s and the config flag is then cleared. Otherwise the
            // pager is shown on the next pass of the main loop.
            if (ReflowableReaderFragment.isConfigFlag() || GlobalDataManager.getInstance().isClickedFromTOCItem()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ReflowableReaderFragment.getProgressBar().setVisibility(View.GONE);
                    ReflowableReaderFragment.getViewPager().setVisibility(View.VISIBLE);
                    ReflowableReaderFragment.setConfigFlag(false);
                }, 4000);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ReflowableReaderFragment.getProgressBar().setVisibility(View.GONE);
                    ReflowableReaderFragment.getViewPager().setVisibility(View.VISIBLE);
                }, 0);
            }
            // The cast holds because this client is set only on the ReflowableWebView bound in
            // bindViews.
            ReflowableWebView webView = (ReflowableWebView) view;

            if (webView.getEngine() != null) {
                Log.e("Dev_updateImage", "Dev_updateImage");
                // Sends the image layout update and the selection colour to the engine of the view
                // that finished loading. That engine is the view's own and may differ from this
                // fragment's engine field.
                webView.getEngine().execute(JsMessageBuilder.build("updateimages", webView.isCoverPage(), portrait, mobile, horizontal));
                webView.getEngine().execute(JsMessageBuilder.build("updateSelectionRule", SDKManager.getInstance().getmSelectionRangeColor()));
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;

            horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
            // Horizontal pages lay their text out in columns, so the content extent is the
            // document's scroll width. Vertical pages use the body scroll height.
            String heightJS = "";
            if (horizontal) {
                heightJS = "document.documentElement.scrollWidth";
            } else {
                heightJS = "document.body.scrollHeight";
            }

            // Reads window.innerWidth from this fragment's web view after the current layout pass
            // and stores the parsed integer in SDKManager.
            if (ReflowableFragment.this.webView != null) {
                try {
                    ReflowableFragment.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            ReflowableFragment.this.webView.evaluateJavascript("window.innerWidth", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    innerWidthPx = Integer.parseInt(value);
                                    SDKManager.getInstance().setInnerwidth(innerWidthPx);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            view.evaluateJavascript(heightJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript hands back the JSON form of the result, so a missing
                    // value arrives as the text "null". That text is skipped along with empty
                    // strings. A measured value is stored under the view's tag, which
                    // onContentLoaded set to the file name.
                    if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                        if (horizontal) {
                            SDKManager.getInstance().getUpdatedPageHeightHoriZontal().put(view.getTag().toString(), Float.parseFloat(value));
                        } else {
                            SDKManager.getInstance().getUpdatedPageHeightVert().put(view.getTag().toString(), Float.parseFloat(value));
                        }
                    }
                }
            });
            // In vertical mode the body scroll height is also stored in the horizontal height map.
            // In horizontal mode the current window.scrollX is saved as text instead.
            if (!SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL")) {

                view.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                            SDKManager.getInstance().getUpdatedPageHeightHoriZontal().put(view.getTag().toString(), Float.parseFloat(value));
                        }
                    }
                });
            } else {

                view.evaluateJavascript("window.scrollX", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                            SDKManager.getInstance().setScrollX(value);
                        }
                    }
                });
            }

            // When the host listener and the page list exist, the page at the pager's current
            // index becomes the current page VO and the listener hears that it finished. The
            // page-scroll feature is switched on only for vertical books. If either is missing,
            // the scroll bar is just made visible.
            if (playerEventsListener != null && session.AppSession.getInstance().getPages() != null) {
                if (!SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL")) {
                    SDKManager.getInstance().setPageScrollFeatureOn(true);
                }
                SDKManager.getInstance().setCurrentPageVO((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem()));
                playerEventsListener.onPageFinished((IPage) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem()));
            } else {
                GlobalDataManager.getInstance().makeScrollBarVisible();
            }
            // Makes this fragment track the view if it is the one shown at the pager's current
            // index.
            updateCurrentWebView(webView);

            // A page counts as a cover when its chapter entry's href contains cover.xhtml,
            // cover.html or title.html. The size check keeps the lookup inside the chapter list.
            boolean isFirstChapter = chapterIndex == 0;
            boolean isCoverPage = false;
            if (tableOfContent.getChapterList().size() > chapterIndex && ((((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.xhtml")) || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.html") || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("title.html"))) {
                isCoverPage = true;
            }

            String pageMargin;
            // Reader settings live in the "setting_panel_pref" preferences under keys of the form
            // userId_bookId_suffix. For example, user 7 and book 42 give "7_42_page_margin". A
            // missing margin reads as "0".
            String pageMarginKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_page_margin";
            if (context != null) {
                pageMargin = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", pageMarginKey, "0");
            } else {
                pageMargin = "";
            }

            // In horizontal mode a null or empty margin becomes "25" before
            // initHorizontalDirectionUpdate gets it as an integer.
            if (horizontal && webView.getEngine() != null) {
                if (pageMargin == null) {
                    pageMargin = "";
                }
                if (pageMargin.isEmpty()) {
                    pageMargin = "25";
                }

                Log.e("Dev_Values", portrait + "");
                Log.e("Dev_Values", mobile + "");
                Log.e("Dev_Values", isFirstChapter + "");
                Log.e("Dev_Values", isCoverPage + "");
                Log.e("Dev_Values", Integer.parseInt(pageMargin) + "");
                Log.e("Dev_Values", webView.getLoadedFileName() + "");
                Log.e("Dev_Values", webView.isCoverPage() + "");
                Log.e("Dev_Values", SDKManager.getInstance().isTwoPageLineEnabled() + "");
                Log.e("Dev_Values", horizontal + "");

                webView.getEngine().execute(JsMessageBuilder.build("initHorizontalDirectionUpdate", portrait, mobile, isFirstChapter, isCoverPage, Integer.parseInt(pageMargin), webView.getLoadedFileName(), webView.isCoverPage(), SDKManager.getInstance().isTwoPageLineEnabled(), horizontal));
            }
            view.requestLayout();
            view.setVisibility(View.VISIBLE);
            webView.getProgressBar().setVisibility(View.GONE);
            webView.getProducLogo().setVisibility(View.GONE);

            String dayNightKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_day_night_mode";
            String mode = "Day";
            mode = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", dayNightKey, mode);
            String fontSizeKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
            String fontSizeName = "textSizeOne";
            fontSizeName = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", fontSizeKey, fontSizeName);

            // A seek-bar offset other than the -1 sentinel is restored here. The value is copied
            // into a final local because the field is reset to -1 straight after.
            // pauseScrollBriefly stops scroll callbacks from reporting positions for 1 s, so the
            // programmatic scroll is not passed to the host as a user scroll.
            if (SDKManager.getInstance().isPageScrollFeatureOn() && ReflowableReaderFragment.seekBarOffset != -1 && ReflowableFragment.this.webView != null) {
                // The saved position is reset below, so it is captured before the delayed scroll runs
                final float scrollY = ReflowableReaderFragment.seekBarOffset;
                pauseScrollBriefly();
                ReflowableFragment.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ReflowableFragment.this.webView.evaluateJavascript("document.scrollingElement.scrollTo(0," + scrollY + ")", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
                ReflowableReaderFragment.seekBarOffset = -1;
            }

            // Tells the listener that the page at this fragment's chapter index finished loading,
            // which may differ from the pager's current page.
            if (playerEventsListener != null && session.AppSession.getInstance().getPages() != null && session.AppSession.getInstance().getPages().get(chapterIndex) != null)
                playerEventsListener.onPageLoadingCompleted((IPage) session.AppSession.getInstance().getPages().get(chapterIndex));

            // Horizontal mode sends the stored margin plus 25, matching applyPageMargin. For
            // example, stored "10" becomes 35 and an empty value becomes 50. Vertical mode sends
            // the stored margin unchanged.
            if (horizontal && webView.getEngine() != null) {
                String marginValue = "25";
                if (!pageMargin.isEmpty()) {
                    marginValue = pageMargin;
                }
                engine.execute(JsMessageBuilder.build("setMargin", Integer.parseInt(marginValue) + 25));

            } else if (webView.getEngine() != null) {

                engine.execute(JsMessageBuilder.build("setMargin", Integer.parseInt(pageMargin)));
            }
            // Asks the script for the page count of the loaded file in the current direction and
            // layout.
            if (webView.getEngine() != null) {
                webView.getEngine().execute(JsMessageBuilder.build("getLoadedFilePageCount", horizontal, mobile, webView.getLoadedFileName()));
            }

            // Position restoring runs only in the fragment whose spine item matches the chapter
            // name of the pager's current page. Neighbouring preloaded fragments skip it.
            if ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter() != null) {
                if (session.AppSession.getInstance().getPages() != null && ((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName().equalsIgnoreCase(spineItem)) {
                    lastEngine = webView.getEngine();
                    // The saved last page is the JSON written by lastVisitedPageData or
                    // onConfigurationChanged, holding chapter_id, page and positionIdentifier.
                    String lastPageKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
                    String lastPage = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", lastPageKey, "");
                    try {

                        // A saved local position or a successful server last-visited fetch, with
                        // no table-of-contents or link navigation pending, selects one of four
                        // restores. With elastic search active at orientation start, it jumps to
                        // the last page and then redraws the search hit. With elastic search
                        // active only, it redraws the hit. After a link click, it consumes the
                        // flag. Otherwise it jumps to the last page after 500 ms.
                        if ((!lastPage.isEmpty() || SDKManager.getInstance().isBookLastVisitedSuccess()) && !SDKManager.getInstance().isOnTobitemclick() && !GlobalDataManager.getInstance().isClickedFromTOCItem() && session.AppSession.getInstance().getTocAnchor().isEmpty()) {
                            if (GlobalDataManager.getInstance().isElasticSearchActive() && GlobalDataManager.getInstance().isStartOrientation()) {
                                jumpToLastVisitedPage(lastPage, lastPageKey, webView.getEngine());
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreElasticSearchHighlight();
                                        GlobalDataManager.getInstance().setStartOrientation(false);
                                    }
                                }, 500);
                            } else if (GlobalDataManager.getInstance().isElasticSearchActive()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreElasticSearchHighlight();
                                    }
                                }, 500);

                            } else if (SDKManager.getInstance().onLinkClick()) {

                                // Clears the link flag so the next load does not take this branch
                                // again.
                                SDKManager.getInstance().setOnLinkClick(false);
                                if (!session.AppSession.getInstance().getTocAnchor().isEmpty()) {
                                    jumpToAnchorDelayed(session.AppSession.getInstance().getTocAnchor());
                                    session.AppSession.getInstance().setTocAnchor("");
                                }

                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        jumpToLastVisitedPage(lastPage, lastPageKey, webView.getEngine());
                                    }
                                }, 500);
                            }
                        } else if (!GlobalDataManager.getInstance().isClickedFromTOCItem() || SDKManager.getInstance().onLinkClick() || session.AppSession.getInstance().getTocAnchor().isEmpty()) {

                            // A bookmark picked elsewhere is consumed here once. A bookmark with a
                            // CFI path jumps by CFI after 1500 ms, but only if this chapter is
                            // still current. A horizontal range bookmark goes through
                            // jumpToBookmarkPosition, and a vertical one sends its raw path.
                            if (session.AppSession.getInstance().getSelectedBookmark() != null) {
                                if (session.AppSession.getInstance().getSelectedBookmark().getCFIBookMarkPath() != null && !session.AppSession.getInstance().getSelectedBookmark().getCFIBookMarkPath().isEmpty()) {
                                    SDKManager.getInstance().setOnTobitemclick(false);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName().equalsIgnoreCase(spineItem)) {
                                                if (engine != null) {
                                                    engine.execute(JsMessageBuilder.build("jumpToBookmarkWithCFI", session.AppSession.getInstance().getSelectedBookmark().getCFIBookMarkPath(), horizontal, landscapeTablet, mobile, portrait));
                                                    session.AppSession.getInstance().setSelectedBookmark((BookMarkVO) null);
                                                    SDKManager.getInstance().setOnTobitemclick(false);
                                                }
                                            }
                                        }
                                    }, 1500);
                                } else {
                                    if (horizontal) {
                                        jumpToBookmarkPosition(session.AppSession.getInstance().getSelectedBookmark().getBookmarkPath());
                                    } else {
                                        if (engine != null) {
                                            engine.execute(JsMessageBuilder.build("jumptobookmark", session.AppSession.getInstance().getSelectedBookmark().getBookmarkPath()));
                                        }
                                    }
                                    // Clears the selection at once so a later page load does not
                                    // jump to the same bookmark again.
                                    session.AppSession.getInstance().setSelectedBookmark((BookMarkVO) null);
                                    SDKManager.getInstance().setOnTobitemclick(false);

                                }
                            }

                            // A pending range is used only when its folio index equals the pager's
                            // current index as text. It is cleared after one jump.
                            if (!session.AppSession.getInstance().getPendingRange().isEmpty() && session.AppSession.getInstance().getPendingFolioIndex().equalsIgnoreCase(String.valueOf(ReflowableReaderFragment.getViewPager().getCurrentItem()))) {
                                jumpToPageRange(session.AppSession.getInstance().getPendingRange(), "");
                                session.AppSession.getInstance().setPendingRange("");
                            }
                        }

                        // After 1500 ms, a search text left in GlobalDataManager is run on this
                        // page. searchInPage clears that text, so the search runs only once.
                        Handler onVisbleListHandler = new Handler(Looper.getMainLooper());
                        onVisbleListHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!GlobalDataManager.getInstance().getSearchText().isEmpty()) {
                                    searchInPage("", GlobalDataManager.getInstance().getSearchInput(), GlobalDataManager.getInstance().getSearchText());
                                }
                            }
                        }, 1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After 500 ms, asks the script for the position strings and the bookmark
                    // position of the page now shown.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (engine != null) {
                                engine.execute(JsMessageBuilder.build("stringRet", horizontal));
                                engine.execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                            }
                        }
                    }, 500);

                    // Page requests go to the fragment at the pager's current index. With the
                    // pager preloading neighbours, that can be a different fragment from the one
                    // whose view just loaded.
                    final ReflowableFragment fragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.getEngine() != null) {
                                fragment.getEngine().execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
                            }
                        }
                    }, 500);

                }

            }
            if ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter() != null) {
                if (session.AppSession.getInstance().getPages() != null && ((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName().equalsIgnoreCase(spineItem)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (engine != null) {
                                engine.execute(JsMessageBuilder.build("stringRet", horizontal));
                                engine.execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                            }
                        }
                    }, 500);
                }

            }
            // After 500 ms, loads this chapter's stored highlights on the thread pool. With append
            // false, renderHighlights draws them after a further 500 ms. The current page is also
            // asked again for its position and page number.
            if (ReflowableReaderFragment.getViewPager() != null && (ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter() != null) {
                final ReflowableFragment fragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getEngine() != null) {
                            new BookmarkLoadTask(false, context, new ChapterLoadCallback() {
                                @Override
                                public void onLoaded(String s, boolean append) {
                                    renderHighlights(s, append);
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(chapterIndex));
                            fragment.getEngine().execute(JsMessageBuilder.build("stringRet", horizontal));
                            fragment.getEngine().execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                            fragment.getEngine().execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
                        }
                    }
                }, 500);
            }

            // Cover pages get alignment code "2". Their images are then resized for a portrait
            // tablet, or laid out again for a vertical phone.
            if (isCoverPage) {
                setTextAlignment("2");
                if (portrait && !mobile) {
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("updateimages"));
                        engine.execute(JsMessageBuilder.build("updateimageWidth"));
                    }
                } else if (!horizontal && mobile) {
                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("updateimages", isCoverPage, portrait, mobile, horizontal));
                    }
                }


            }
            // Old search hits are cleared unless an elastic search is active. If a search is still
            // active 3 s later, its stored position is highlighted again.
            if (!GlobalDataManager.getInstance().isElasticSearchActive()) {
                clearElasticSearchResults();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GlobalDataManager.getInstance().isElasticSearchActive()) {
                        elasticSearchPosition = GlobalDataManager.getInstance().getCurrentElasticSearchPositionReflow();
                        setSearchIndex(elasticSearchPosition);
                    }
                }
            }, 3000);

            // The document details are requested only when the page-scroll feature is on.
            if (SDKManager.getInstance().isPageScrollFeatureOn() && engine != null) {
                engine.execute(JsMessageBuilder.build("getDocumentDetails"));
            }
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("setClickEventForElementModal", mode));
            }

            // Marks this file as finished. onPageStarted set it to false, and updateAllFilesLoaded
            // reads these flags.
            SDKManager.getInstance().getWebviewMap().put(webView.getLoadedFileName(), true);

            // Debounces the all-files check. Each finished load cancels the pending task and
            // starts a new 2 s one, so the check runs once, 2 s after the last load in a burst.
            if (pageLoadTimer != null) {
                pageLoadTimer.cancel();
            }
            pageLoadTimer = new DelayedTask(() -> {
                updateAllFilesLoaded();
            }, 2000);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Adds the file to the shared list and marks it unfinished. The list may hold the same
            // name more than once after reloads.
            ArrayList<String> webList = SDKManager.getInstance().getWebviewList();
            ReflowableWebView webView = (ReflowableWebView) view;
            webList.add(webView.getLoadedFileName());
            SDKManager.getInstance().getWebviewMap().put(webView.getLoadedFileName(), false);
            horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");

            // Hides the pager behind the global progress bar until onPageFinished shows it again.
            webView.getProgressBar().setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            ReflowableReaderFragment.getProgressBar().setVisibility(View.VISIBLE);
            ReflowableReaderFragment.getViewPager().setVisibility(View.GONE);
            view.requestLayout();
            if (playerEventsListener != null && session.AppSession.getInstance().getPages() != null)
                playerEventsListener.onPageLoadingStart((IPage) session.AppSession.getInstance().getPages().get(chapterIndex));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null, as super also does by default, lets the web view load the resource
            // itself.
            if (URLUtil.isValidUrl(url)) {
                // For an encrypted book with a known manifest, only manifest files and URLs
                // containing "cover" are read through ResourceInterceptor. Any other URL loads as
                // usual.
                if (session.AppSession.getInstance().getBookVO().isEncrypt() && url != null && context != null && SDKManager.getInstance().getManifestIDsList() != null && SDKManager.getInstance().getManifestIDsList().size() > 0) {
                    if (!isManifestFile(url) && !url.contains("cover")) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    // Encrypted book content is served decrypted
                    return ResourceInterceptor.Companion.interceptRequest(url, getContext());
                }
                return super.shouldInterceptRequest(view, url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the web view from navigating. Only file URLs under the app's
            // external data folder that contain "htm" (which also matches "html") load in place.
            // An empty URL and any other URL are blocked.
            if (url.isEmpty()) {
                return true;

            }
            if (!url.isEmpty() && url.contains("file://" + "/storage/emulated/0/Android/data") && url.contains("html")) {
                return false;

            } else if (url.contains("file://" + "/storage/emulated/0/Android/data") && url.contains("htm")) {
                return false;

            } else {
                return true;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Applies the same encrypted-content rule as the string-URL overload, taking the URL
            // from the request object.
            if (URLUtil.isValidUrl(request.getUrl().toString())) {
                if (session.AppSession.getInstance().getBookVO().isEncrypt() && request.getUrl() != null && context != null && SDKManager.getInstance().getManifestIDsList() != null && SDKManager.getInstance().getManifestIDsList().size() > 0) {
                    if (!isManifestFile(request.getUrl().toString()) && !request.getUrl().toString().contains("cover")) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    return ResourceInterceptor.Companion.interceptRequest(request.getUrl().toString(), context);
                }
                return super.shouldInterceptRequest(view, request);
            }
            return null;
        }

    };

    OnPlayerEventsListener playerEventsListener;
    private Bundle savedBundle;
    private int popupX;
    private int popupY;
    private View rootView;
    /**
     * A JSON object with the start and end word ids of the current selection. It must be set
     * before message 400 is sent.
     */
    private String selectionRangeJson;
    private CompositeDisposable disposables;
    private bus.RxBus rxBus;
    private ReflowableWebView webView;
    private ReflowableWebViewPager viewPager;
    private String bookTitle;
    private String spineItem;
    private int orientation;
    private TextView productLogo;
    private boolean portrait;
    private boolean mobile;
    private boolean horizontal;
    private ArrayList<BookMarkVO> bookmarks;
    private String alignment;
    /**
     * Set when a search highlight state brings a non-empty search text. onStop uses it to decide
     * whether the global elastic search flag stays on.
     */
    private boolean elasticSearchPending;
    private int searchCount;
    /**
     * The document height reported by setDocDetails. A quarter of it becomes scrollThreshold. For
     * example, a height of 4000 gives a threshold of 1000.
     */
    private int docHeight;
    private int scrollThreshold;
    RelativeLayout parentLayout;
    private boolean configChanged;
    private ImagePopupView imageLayoutPopup;
    /**
     * True while a bookmark position request is waiting. It is set by callForBookMark1 and
     * refreshPageState and cleared by onCFIBookMarkPageData. While it is set, a scroll stop does
     * not ask for the visible CFIs.
     */
    private boolean bookmarkRequested;
    private ImagePopupView imagePopupView;
    private FetchBookLastVisitedFolioResponce lastVisitedPage;
    private Dialog imageDialog;
    private ReflowableWebView printWebView;
    private Typeface iconTypeface;
    private String[] linkParts;
    private BookVO bookVO;
    private AsyncTask<String, Void, String> loadTask;
    private ReflowableEngine engine;
    private TouchImageView touchImage;
    private ReflowableEngine lastEngine;
    /**
     * The last page number and page count the script reported. totalPages is never below 1.
     */
    private int currentPage;
    private int totalPages;
    private PopupWindow highlightPopup;
    /**
     * Each DelayedTask field debounces one kind of callback. A new call cancels the pending task
     * before it posts its own.
     */
    private DelayedTask scrollStopTimer;
    private DelayedTask pageLoadTimer;
    private popup.HighlightMenuView highlightPopupView;
    private DelayedTask audioElementTimer;
    private long bookId;
    private DelayedTask wordSelectTimer;
    private DelayedTask audioSyncTimer;
    private Context context;
    private boolean printPending;
    private ProgressBar progressBar;
    /**
     * True after selectHighlight, which makes clearSelection keep selectedHighlight when the menu
     * closes. applyHighlightSelection sets it back to false.
     */
    private boolean keepHighlight = false;
    private boolean importantHighlight = false;
    private String noteText = "";
    /**
     * Word ids of the selection, with -1 meaning none.
     */
    private int startWordId = -1;
    private int endWordId = -1;
    private HighlightVO selectedHighlight = null;
    private TableOfContent tableOfContent = new TableOfContent();
    /**
     * The spine position from the POSITION argument. Highlight loading and the cover check use it,
     * and the search and bookmark events compare it with the pager's current index.
     */
    private int chapterIndex = -1;
    private String highlightedText = "";
    private String searchText = "";
    private String searchChapterTitle = "";
    private String searchFolioId = "";
    /**
     * The search hit the script should highlight. It starts at 1, and a bus SearchEvent turns the
     * item's index into this value by adding one.
     */
    private int elasticSearchPosition = 1;
    /**
     * False for 1 s after a programmatic scroll. While it is false, scroll callbacks do not report
     * positions to the host.
     */
    private boolean pageScrollReady = true;
    /**
     * True only for a horizontal book in landscape on a tablet. It is worked out once in onAttach.
     */
    private boolean landscapeTablet = false;
    private float density = 0.0f;
    private boolean modalPopupOpen = false;
    /**
     * Width of the page in script pixels. It stays 0 until setCurrentPageNumber first reads
     * window.innerWidth.
     */
    private int webViewWidth = 0;
    private int innerWidthPx = 0;

    private final ReflowableReaderFragment readerHost;

    public ReflowableFragment(ReflowableReaderFragment readerHost) {
        this.readerHost = readerHost;
    }

    /**
     * Packs the page's position, book title, book id and spine item into the arguments that
     * onCreate reads back. The spine item goes in as a Serializable and is cast back to String.
     */
    public static ReflowableFragment newInstance(int position, String bookTitle, String spineItem, long bookId, ReflowableReaderFragment readerHost) {
        ReflowableFragment fragment = new ReflowableFragment(readerHost);
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        bundle.putString("BOOK_TITLE", bookTitle);
        bundle.putLong("bookId", bookId);
        bundle.putSerializable("spine_item", spineItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stops the content load of the given fragment, not this one, if its task is still running.
     * cancel(true) also interrupts the worker thread.
     */
    public void setLoadTask(ReflowableFragment fragment) {
        if (fragment != null) {
            if (fragment.loadTask != null && fragment.loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                fragment.loadTask.cancel(true);
            }
        }
    }

    @Override
    public void onAudioWordsRequired() {
        // Debounced: each call replaces the pending task. It waits 700 ms while the page is
        // scrolling, otherwise 500 ms. Both directions take the same path. With no cached audio
        // words, or an empty dummy word set, an AudioWordsTask loads them. Otherwise the cached
        // words go straight to the page.
        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        if (audioSyncTimer != null) audioSyncTimer.cancel();
        int delay = SDKManager.getInstance().isPageInScroll() ? 700 : 500;
        audioSyncTimer = new DelayedTask(() -> {
            if (horizontal) {
                if (SDKManager.getInstance().getAllAudioWord().isEmpty()) {
                    new AudioWordsTask(this).execute();
                } else {
                    if (!SDKManager.getInstance().getDummyAudioWord().isEmpty())
                        onAudioWordsLoaded(SDKManager.getInstance().getAllAudioWord());
                    else {
                        new AudioWordsTask(this).execute();
                    }
                }
            } else {
                if (SDKManager.getInstance().getAllAudioWord().isEmpty()) {
                    new AudioWordsTask(this).execute();
                } else {
                    if (!SDKManager.getInstance().getDummyAudioWord().isEmpty())
                        onAudioWordsLoaded(SDKManager.getInstance().getAllAudioWord());
                    else {
                        new AudioWordsTask(this).execute();
                    }
                }
            }
        }, delay);
    }

    /**
     * The read-aloud word ids of the book, for the page script to find the words it can read.
     */
    @Override
    public void onAudioWordsLoaded(String audioWords) {
        if (engine != null) {
            engine.execute(JsMessageBuilder.build("setAudioWords", audioWords));
        }
    }

    @Override
    public void highlightAudioWord() {
        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        if (!SDKManager.getInstance().getLastWordId().isEmpty() && !SDKManager.getInstance().getWordId().equalsIgnoreCase(SDKManager.getInstance().getLastWordId())) {
            if (reflowablePageFragment.getEngine() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!SDKManager.getInstance().isPageInScroll()) {
                            SDKManager.getInstance().setlastElement(SDKManager.getInstance().getWordId());
                            reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("highlightAudioElm", SDKManager.getInstance().getWordId(), horizontal, mobile, portrait));
                        }
                    }
                });

            }
            SDKManager.getInstance().setLastWordId(SDKManager.getInstance().getWordId());
        } else if (SDKManager.getInstance().getLastWordId().isEmpty() && !SDKManager.getInstance().getWordId().isEmpty() && reflowablePageFragment.getEngine() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!SDKManager.getInstance().isPageInScroll()) {
                        SDKManager.getInstance().setlastElement(SDKManager.getInstance().getWordId());
                        reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("highlightAudioElm", SDKManager.getInstance().getWordId(), horizontal, mobile, portrait));
                    }
                }
            });
        }

    }

    @Override
    public void removeAudioHighlight() {
        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        if (reflowablePageFragment.getEngine() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("removehighlightAudioElm"));
                }
            });
        }

    }

    @Override
    public void scrollToAudioWord() {
        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        if (reflowablePageFragment.getEngine() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("scrollAudioPage", SDKManager.getInstance().getWordId()));
                }
            });
        }
    }

    @Override
    public void highlightFirstVisibleElement(String folioId) {

        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reflowablePageFragment.getEngine() != null) {
                    if (!SDKManager.getInstance().isPageInScroll()) {
                        reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("firstVisibleElement", horizontal, mobile, portrait, folioId));

                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void OnPageJumpComplete(float position) {
        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        if (SDKManager.getInstance().isReadAloudPlaying() && !SDKManager.getInstance().getLastElement().isEmpty() && reflowablePageFragment.getEngine() != null) {
            new Handler(Looper.getMainLooper()).post(() -> reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("isElementInView", SDKManager.getInstance().getLastElement())));
        }
    }

    @JavascriptInterface
    public void OnScrollStopCallback(String scrollTop) {
        boolean isHorizontal = horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        if (readerHost != null) {
            if (webView != null && isHorizontal) {
                readerHost.scheduleScrollCheck(webView);
            }
        }
        SDKManager.getInstance().setPageInScroll(false);
        if (scrollStopTimer != null) {
            scrollStopTimer.cancel();
        }
        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        // Reports the position to the host in scroll mode. For example, with docHeight 4000 the
        // threshold is 1000: scrollTop "1200" is reported as 1200 plus pageScrollOffset, and "800"
        // as 800. A height of 0 gives a threshold of 0, so the raw value is always sent.
        // Non-numeric text would throw from parseFloat.
        if (SDKManager.getInstance().isPageScrollFeatureOn() && readerHost != null && pageScrollReady) {
            ReflowableReaderFragment.pageScrolled = true;
            scrollThreshold = docHeight / 4;
            try {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("window.innerHeight", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                int heightOfScreen = Integer.parseInt(value);
                                SDKManager.getInstance().setInnerheight(heightOfScreen);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scrollTop != null && !scrollTop.isEmpty() && !scrollTop.equalsIgnoreCase("null")) {
                if (scrollThreshold != 0 && Float.parseFloat(scrollTop) > scrollThreshold) {
                    float position = Float.parseFloat(scrollTop) + pageScrollOffset;
                    readerHost.onWebPageScroll(position, webView.getLoadedFileName());
                } else {
                    readerHost.onWebPageScroll(Float.parseFloat(scrollTop), webView.getLoadedFileName());
                }
            }
        }
        // Falls back to this fragment's engine when no last engine was recorded.
        if (lastEngine == null) {
            lastEngine = engine;
        }
        // Unless a bookmark request is waiting, asks after 500 ms for the visible CFIs, the
        // bookmark position and the position strings, and stamps the CFI open time.
        if (!bookmarkRequested) {
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null) {
                            engine.execute(JsMessageBuilder.build("getCurrentVisibleCFIs"));
                            engine.execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                            engine.execute(JsMessageBuilder.build("stringRet", horizontal));
                            SDKManager.getInstance().setOpenTimeStampOfCFID(Utils.getDateTime());
                        }
                    }
                }, 500);
            } catch (Exception e) {
            }
        }
        // The page number request and disabledocumentscroll go to the fragment shown by the pager,
        // 500 ms after the scroll stops.
        final ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reflowablePageFragment.getEngine() != null) {
                    reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
                }
            }
        }, 500);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (reflowablePageFragment.getEngine() != null) {
                    reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("disabledocumentscroll", horizontal));
                }
            }
        }, 500);
    }

    @JavascriptInterface
    public void checkForNextChapter() {
        if (readerHost != null) {
            readerHost.goNextPage();
        }
    }

    @JavascriptInterface
    public void getElementState(boolean state) {
        SDKManager.getInstance().setAudioElemntState(state);
        if (audioElementTimer != null) {
            audioElementTimer.cancel();
        }
        audioElementTimer = new DelayedTask(() -> {
            SDKManager.getInstance().setReadFirstElementReq(true);
            GlobalDataManager.getInstance().resumeAudioSync();
        }, 400);
    }

    @JavascriptInterface
    public void lastVisitedPageData(String page, String positionIdentifier) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String lastPageKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
                if (GlobalDataManager.getInstance().isClickedFromTOCItem()) {
                    Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, "");
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("chapter_id", ReflowableReaderFragment.getViewPager().getCurrentItem());
                        obj.put("page", page);
                        obj.put("positionIdentifier", positionIdentifier);
                        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, obj.toString());
                        Log.e("TAG", "Tracking  Page Save lastVisitedPageData: " + obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();

        rxBus = bus.RxBus.getInstance();

        subscribeToEvents();

        chapterIndex = getArguments().getInt("POSITION");
        bookTitle = getArguments().getString("BOOK_TITLE");
        spineItem = (String) getArguments().getSerializable("spine_item");
        bookId = getArguments().getLong("bookId");
        SDKManager.getInstance().setSetttingPanelClicked(false);
        loadTypeface(context);
    }

    private void subscribeToEvents() {
        // Bus events are delivered on the main thread to handleEvent. An error ends the
        // subscription, because a DisposableObserver stops getting events after onError.
        disposables.add(rxBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribeWith(createEventObserver()));
    }

    public DisposableObserver<Object> createEventObserver() {
        return new DisposableObserver<Object>() {
            @Override
            public void onNext(Object event) {
                handleEvent(event);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    private void restoreElasticSearchHighlight() {
        // Highlights the stored search position again after 500 ms, using the search text, chapter
        // title and folio id kept in the fields.
        elasticSearchPosition = GlobalDataManager.getInstance().getCurrentElasticSearchPositionReflow();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, searchChapterTitle, searchFolioId, elasticSearchPosition));
                }
            }
        }, 500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        setPlayerEventsListener((OnPlayerEventsListener) context);
        orientation = context.getResources().getConfiguration().orientation;
        portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        mobile = SDKManager.getInstance().ismobile();
        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        landscapeTablet = (horizontal && (!portrait) && (!mobile));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "Callingdata : onConfigurationChanged");
        SDKManager.getInstance().setOnTobitemclick(false);
        orientation = newConfig.orientation;
        configChanged = true;
        refreshBookmarkIndicator();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                String lastPageKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
                if (GlobalDataManager.getInstance().isClickedFromTOCItem()) {
                    Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, "");
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("chapter_id", ReflowableReaderFragment.getViewPager().getCurrentItem());
                        obj.put("page", SDKManager.getInstance().getmBookMarkPath());
                        obj.put("positionIdentifier", SDKManager.getInstance().getCFIBookMarkPath());
                        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, obj.toString());
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Elastic search stays active only if this fragment has a pending search and the global
        // flag is still on. Otherwise both are turned off.
        if (elasticSearchPending) {
            if (GlobalDataManager.getInstance().isElasticSearchActive()) {
                elasticSearchPending = true;
                GlobalDataManager.getInstance().setElasticSearchActive(true);
            } else {
                elasticSearchPending = false;
                GlobalDataManager.getInstance().setElasticSearchActive(false);
            }
        } else {
            GlobalDataManager.getInstance().setElasticSearchActive(false);
        }

        Log.e("TAG", "Callingdata : onStop");
        releaseResources();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GlobalDataManager.getInstance().setClickedFromTOCItem(false);
        disposables.clear();
        if (configChanged && ReflowableReaderFragment.getBookMarkView() != null && ReflowableReaderFragment.getBookMarkView().getVisibility() == View.VISIBLE) {
            ReflowableReaderFragment.getBookMarkView().setVisibility(View.GONE);
            configChanged = false;
        }
        SDKManager.getInstance().setOnScrollCalled(false);
        SDKManager.getInstance().setIsModalPopupOpen(false);
        if (imageDialog != null) {
            imageDialog.dismiss();
            imageDialog = null;
        }
        forceGarbageCollection();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onDestroyView() {
        GlobalDataManager.getInstance().setClickedFromTOCItem(false);
        disposables.clear();
        GlobalDataManager.getInstance().removeAudioHighlightListeners(this);
        GlobalDataManager.getInstance().removePageScrollListeners(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        rootView = inflater.inflate(R.layout.reflowable_page_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        createHighlightPopup();
        registerListeners();
    }

    private void bindViews(View view) {
        // The inner pager keeps 4 neighbours in vertical mode and asks for 0 in horizontal mode.
        webView = (ReflowableWebView) view.findViewById(R.id.folioWebView);
        productLogo = (TextView) view.findViewById(R.id.product_logo_reflow);
        webView.setParentFragment(this);
        viewPager = (ReflowableWebViewPager) view.findViewById(R.id.webViewPager);

        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        if (horizontal) {
            viewPager.setOffscreenPageLimit(0);
        } else {
            viewPager.setOffscreenPageLimit(4);
        }

        webView.initialize();
        parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_reflowable);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);

        // The page script reaches this fragment as "ReflowablePageFragment" and the inner pager as
        // "ReflowableViewPager". The web view calls these interface methods on its own background
        // thread, which is why most of them post to the main looper.
        webView.addJavascriptInterface(this, "ReflowablePageFragment");
        webView.addJavascriptInterface(viewPager, "ReflowableViewPager");

        viewPager.setAudioVideoStopCallback(this);
        webView.setAudioVideoStopCallback(this);

        density = getResources().getDisplayMetrics().density;
        // Remote debugging of the page is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        /* Enabling Downloads on WebView*/
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.setMimeType(mimeType);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getContext(), "Downloading File",
                        Toast.LENGTH_LONG).show();
            }
        });

        webView.setScrollListener(new ReflowableWebView.ScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                // On each scroll in scroll mode, the host gets the scroll top without the offset,
                // even past the threshold. Every scroll also stops media and refreshes the
                // bookmark icon.
                if (SDKManager.getInstance().isPageScrollFeatureOn() && readerHost != null && pageScrollReady) {
                    ReflowableReaderFragment.pageScrolled = true;
                    scrollThreshold = docHeight / 4;
                    try {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("window.innerHeight", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        int heightOfScreen = Integer.parseInt(value);
                                        SDKManager.getInstance().setInnerheight(heightOfScreen);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("document.scrollingElement.scrollTop", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                                        if (scrollThreshold != 0 && Float.parseFloat(value) > scrollThreshold) {
                                            readerHost.onWebPageScroll(Float.parseFloat(value), webView.getLoadedFileName());
                                        } else {
                                            readerHost.onWebPageScroll(Float.parseFloat(value), webView.getLoadedFileName());
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

                stopPlayback();
                refreshBookmarkIndicator();
            }
        });
        // The product logo shows one glyph from the icon typeface, which loadTypeface loads in
        // onCreate.
        productLogo.setAllCaps(false);
        productLogo.setText("\u00d8");
        productLogo.setTypeface(iconTypeface);
        productLogo.setTextColor(context.getResources().getColor(R.color.kitaboo_main_color));

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        // Pages may read local files but cannot reach other files or origins from a file URL.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // When highlighting is off, long clicks are consumed, so no text selection menu opens.
        if (!SDKManager.getInstance().isHighlightEnable()) {

            webView.setLongClickable(false);
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The engine is created from the web view and stored both in the view and in this
        // fragment. Commands to the page go through it.
        engine = EngineFactory.create(webView);
        webView.setEngine(engine);

        setEngine(engine);
        bookVO = session.AppSession.getInstance().getBookVO();
        // The table of contents drives the cover check and the last-spine page numbering.
        tableOfContent = loader.TocLoader.getInstance().loadTableOfContent(bookVO, context);

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        webView.setProgressBar(progressBar);
        webView.setProductLogo(productLogo);
        // Posts the content load, so it starts after view setup has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadBookContent();
            }
        });
    }

    public static void forceGarbageCollection() {
        // Only asks the runtime for finalization and collection. The runtime may ignore both.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    private void releaseResources() {
        // Stops media and cancels the page-load and scroll-stop timers.
        stopPlayback();
        if (pageLoadTimer != null) {
            pageLoadTimer.cancel();
        }
        if (scrollStopTimer != null) {
            scrollStopTimer.cancel();
        }
    }

    /**
     * Pauses the audio and video playing in the page.
     */
    public void stopPlayback() {
        if (engine != null) {
            engine.execute(JsMessageBuilder.build("stopMedia"));
        }
    }

    void loadBookContent() {
        // Loads the spine item's content on the thread pool, with this fragment as the callback.
        // The task is kept so setLoadTask can cancel it.
        loadTask = new BookContentLoadTask(context, this, SDKManager.getInstance().getCurrentBookISBN())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, spineItem);
    }

    // To Highlight First Visible Word in Page in Scroll At Audio Play.
    @JavascriptInterface
    public void highlightFirstVisibleAudioText(String wordID) {

        // While read-aloud plays and the player is not in highlight mode, the tapped word goes to
        // the listener after 100 ms. Otherwise the audio is paused.
        if (SDKManager.getInstance().isReadAloudPlaying() && GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.HIGHLIGHT) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerEventsListener != null) {
                        SDKManager.getInstance().setTapInProgress(true);
                        if (SDKManager.getInstance().isReadAloudPlaying()) {
                            playerEventsListener.onAudioSyncTap(wordID);
                        }
                    }
                }
            }, 100);

        } else {
            GlobalDataManager.getInstance().pauseAudio(false);

        }
    }

    @JavascriptInterface
    public void heightToMoved(int id, int heightPixel) {
    }

    @JavascriptInterface
    public void selectedWordId(String wordID) {

        // Debounced by 300 ms, and ignored while a tap is already in progress. The flag is set
        // before the tap is forwarded or the audio is paused.
        if (wordSelectTimer != null) wordSelectTimer.cancel();

        wordSelectTimer = new DelayedTask(() -> {
            if (!SDKManager.getInstance().isTapInProgress()) {
                SDKManager.getInstance().setTapInProgress(true);
                if (SDKManager.getInstance().isReadAloudPlaying() && GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.HIGHLIGHT) {
                    new Handler(Looper.getMainLooper()).postDelayed(new AudioSyncTapTask(this, wordID), 100);
                } else {
                    GlobalDataManager.getInstance().pauseAudio(false);
                }
            }
        }, 300);
    }

    public void scrollToLastPosition() {

        if (engine != null) {
            // Asks the page to scroll to its end in the current direction.
            engine.execute(JsMessageBuilder.build("scrollToLast", getDirection()));
        }
    }

    @JavascriptInterface
    public void highlightTaped(String rangeJson, String startWordId, String endWordId, int x, int y) {
        // Tapping a highlight switches the player to highlight mode and stops the audio. The
        // matching highlight is then looked up on the main thread.
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
        GlobalDataManager.getInstance().pauseAudio(false);
        GlobalDataManager.getInstance().closeAudio();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When two or more stored highlights share the tapped range, the second one is
                // taken. An empty chapter name is filled from the TOC map, or if that has no
                // entry, from the chapter map, keyed by the current page's chapter name.
                int size = findHighlights(startWordId, endWordId, session.AppSession.getInstance().getCurrentPage().getFolioID()).size();
                if (size > 0) {
                    if (size > 1) {
                        selectedHighlight = (HighlightVO) findHighlights(startWordId, endWordId, session.AppSession.getInstance().getCurrentPage().getFolioID()).get(1);
                        if (selectedHighlight != null) {
                            if (selectedHighlight.getChapterName() != null && selectedHighlight.getChapterName().isEmpty()) {
                                if (SDKManager.getInstance().getMaptocdata() != null && SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                    selectedHighlight.setChapterName(((TableOfContentVO) SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName())).getTitle());
                                } else if (SDKManager.getInstance().getChapMap() != null && SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                    selectedHighlight.setChapterName((String) SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()));
                                }
                            }
                        }
                    } else {
                        selectedHighlight = (HighlightVO) findHighlights(startWordId, endWordId, session.AppSession.getInstance().getCurrentPage().getFolioID()).get(0);
                        if (selectedHighlight != null) {
                            if (selectedHighlight.getChapterName() != null && selectedHighlight.getChapterName().isEmpty()) {
                                if (SDKManager.getInstance().getMaptocdata() != null && SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                    selectedHighlight.setChapterName(((TableOfContentVO) SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName())).getTitle());
                                } else if (SDKManager.getInstance().getChapMap() != null && SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                    selectedHighlight.setChapterName((String) SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()));
                                }
                            }
                        }
                    }
                }

                // Only the current user's own highlights open the listener callback and the
                // highlight menu.
                if (selectedHighlight != null && selectedHighlight.getCreatedByUserVO().getUserID() == KitabooSDKModel.getInstance().getUserID()) {
                    playerEventsListener.onHighlightTaped(selectedHighlight);
                    if (SDKManager.getInstance().getHighlightView() != null) {
                        SDKManager.getInstance().getHighlightView().setHighlightObj(selectedHighlight);
                        showHighlightPopup(0f, 0f, x, y);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void drawBookmarkAtCurrentPosition(boolean isReflow, String currentPosition) {
        // For a reflow position, the start and end of each folio bookmark's path are compared with
        // the current position, ignoring case. For example, {"start":"12","end":"40"} matches only
        // the same pair. Any match shows that saved bookmark. No match, or a non-reflow call,
        // shows the unsaved bookmark state.
        if (isReflow) {
            boolean isPresentInBookmark = false;
            if (session.AppSession.getInstance() != null && SDKManager.getInstance().getmListOfBookMarkByFolio() != null && session.AppSession.getInstance().getCurrentPage() != null && session.AppSession.getInstance().getCurrentPage().getFolioID() != null && SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID()) != null) {
                for (BookMarkVO item : Objects.requireNonNull((ArrayList<BookMarkVO>) (ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID()))) {
                    try {
                        if (new JSONObject(item.getBookmarkPath()).has("start") && new JSONObject(item.getBookmarkPath()).has("end")) {
                            if ((new JSONObject(item.getBookmarkPath()).getString("start").equalsIgnoreCase(new JSONObject(currentPosition).getString("start")) && new JSONObject(item.getBookmarkPath()).getString("end").equalsIgnoreCase(new JSONObject(currentPosition).getString("end")))) {
                                isPresentInBookmark = true;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ReflowableReaderFragment.getBookMarkView() != null) {
                                                ReflowableReaderFragment.getBookMarkView().setData(item, true);
                                                ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!isPresentInBookmark) {
                showBookmarkPopup();
            }


        } else {
            showBookmarkPopup();
        }
    }

    @JavascriptInterface
    public void isBookMarkInScroll(boolean isCFIBookmark, long localBookmarkId) {
        if (isCFIBookmark) {
            for (BookMarkVO item : (ArrayList<BookMarkVO>) (ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID())) {
                if (localBookmarkId == item.getLocalID()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ReflowableReaderFragment.getBookMarkView() != null) {
                                ReflowableReaderFragment.getBookMarkView().setData(item, true);
                                ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
                            }

                        }
                    });

                }
            }
        } else {
            showBookmarkPopup();
        }
    }

    public void showBookmarkPopup() {

        // Does nothing while a modal popup is open. Otherwise it fills a new, unsaved bookmark
        // from the current page and shows it with setData(item, false).
        if (getActivity() != null && !SDKManager.getInstance().isModalPopupOpen()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ReflowableReaderFragment.getBookMarkView() != null) {
                        BookMarkVO item = new BookMarkVO();
                        item.setFolioID(session.AppSession.getInstance().getCurrentPage().getFolioID());
                        item.setBookMarkPath(session.AppSession.getInstance().getCurrentPage().getBookmarkPath());
                        item.setCFIBookMarkPath(session.AppSession.getInstance().getCurrentPage().getCFIBookMarkPath());
                        item.setChaptername(session.AppSession.getInstance().getCurrentPage().getChaptertittle());
                        item.setChapterID(session.AppSession.getInstance().getCurrentPage().getChapterID());
                        ReflowableReaderFragment.getBookMarkView().setData(item, false);
                        ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    @JavascriptInterface
    public void drawCFIBookmarkAtCurrentPosition(boolean isCFIBookmark, String CFI) {
        // Returns at the first folio bookmark whose CFI equals the given one, ignoring case, and
        // shows it as saved. Each entry that fails to match before that calls showBookmarkPopup,
        // so the unsaved state is shown first and replaced if a later entry matches.
        if (isCFIBookmark) {
            if (session.AppSession.getInstance() != null && SDKManager.getInstance().getmListOfBookMarkByFolio() != null && session.AppSession.getInstance().getCurrentPage() != null && session.AppSession.getInstance().getCurrentPage().getFolioID() != null && SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID()) != null) {
                for (BookMarkVO item : (ArrayList<BookMarkVO>) (ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID())) {
                    try {
                        if ((!item.getCFIBookMarkPath().isEmpty() && item.getCFIBookMarkPath().equalsIgnoreCase(CFI)) && session.AppSession.getInstance().getCurrentPage().getFolioID().equalsIgnoreCase(item.getFolioID())) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ReflowableReaderFragment.getBookMarkView() != null) {
                                            ReflowableReaderFragment.getBookMarkView().setData(item, true);
                                            ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
                                        }

                                    }
                                });
                            }
                            return;
                        } else {
                            showBookmarkPopup();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        } else {
            showBookmarkPopup();
        }
    }

    private HighlightVO createHighlightFromSelection() {
        // Builds a new highlight for the current user from the current page. Its page id, chapter
        // id and folio id all take the page's chapter id. The mode is "N", the sync status is
        // false, and the text is highlightedText.
        HighlightVO selectedHighlight = new HighlightVO();
        selectedHighlight.setPageID(session.AppSession.getInstance().getCurrentPage().getChapterID());
        selectedHighlight.setChapterId(session.AppSession.getInstance().getCurrentPage().getChapterID());
        selectedHighlight.setChapterName(session.AppSession.getInstance().getCurrentPage().getChaptertittle());
        selectedHighlight.setDateTime(Utils.getDateTime());
        selectedHighlight.setFolioID(session.AppSession.getInstance().getCurrentPage().getChapterID() + "");
        selectedHighlight.setMode("N");
        selectedHighlight.setSyncStatus(false);
        selectedHighlight.setCreatedByUserVO(session.AppSession.getInstance().getCurrentUser());
        selectedHighlight.setCommentVos(new ArrayList<>());
        selectedHighlight.setActionTakenStatus("Y");
        selectedHighlight.setSharedDataChanged(false);
        selectedHighlight.setHighlightedText(highlightedText);

        return selectedHighlight;
    }

    public void sendSelectionRangeMessage() {
        // Builds the range JSON with string values. For example, ids 12 and 40 give
        // {"start":"12","end":"40"}. It then sends code 400 so the highlight is added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start", startWordId + "");
            jsonObject.put("end", endWordId + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectionRangeJson = jsonObject.toString();
        messageHandler.sendEmptyMessage(400);
    }

    @JavascriptInterface
    public void selectionRange(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                selectionRangeJson = msg;

                try {
                    JSONObject object = new JSONObject(msg);

                    startWordId = Integer.parseInt(object.getString("start"));
                    endWordId = Integer.parseInt(object.getString("end"));

                    selectedHighlight.setStartWordId(startWordId);
                    selectedHighlight.setEndWordId(endWordId);

                    messageHandler.sendEmptyMessage(400);

                    Log.d("DEV_Highlight", startWordId + "_" + endWordId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void selectionRangeForNote(final String msg, String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                selectionRangeJson = msg;

                try {
                    JSONObject object = new JSONObject(msg);

                    startWordId = Integer.parseInt(object.getString("start"));
                    endWordId = Integer.parseInt(object.getString("end"));

                    selectedHighlight.setStartWordId(startWordId);
                    selectedHighlight.setEndWordId(endWordId);
                    selectedHighlight.setHighlightedText(text);

                    sendSelectionRangeMessage();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void noteTaped(String start, String end) {

        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
        GlobalDataManager.getInstance().pauseAudio(false);
        GlobalDataManager.getInstance().closeAudio();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<HighlightVO> selectedHighlightList = findHighlights(start, end, session.AppSession.getInstance().getCurrentPage().getFolioID());
                if (selectedHighlightList.size() > 0) {
                    selectedHighlight = selectedHighlightList.get(0);
                    if (selectedHighlightList.size() > 1) {

                        selectedHighlight = selectedHighlightList.get(1);
                    }
                    playerEventsListener.onNoteClick(selectedHighlight);
                }
            }
        });
    }

    @JavascriptInterface
    public void textHighlighted(String selectedText) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (selectedHighlight != null) {
                    if (highlightPopupView != null) {
                        highlightPopupView.setHighlightedText(selectedHighlight.getHighlightedText().trim());
                    }
                    messageHandler.sendEmptyMessage(403);
                }
            }
        });
    }

    @JavascriptInterface
    public void onLinkClick(final boolean isRemoteUrl, final String linkUrl) {
        // A playing read-aloud is stopped first, and the link waits 500 ms. Otherwise it is
        // followed at once.
        SDKManager.getInstance().setLinkClicked(true);
        int delay = 0;
        if (SDKManager.getInstance().isReadAloudPlaying()) {
            SDKManager.getInstance().setLastAudioSpeed(1.0f);
            GlobalDataManager.getInstance().pauseAudio(false);
            GlobalDataManager.getInstance().closeAudio();
            SDKManager.getInstance().setlastElement("");
            delay = 500;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().setOnLinkClick(true);
                if (isRemoteUrl) {
                    // Remote PDFs open in an outside viewer, but only when the device is online.
                    // Other http and https links open in the in-app link player.
                    if (linkUrl.endsWith(".pdf")) {
                        if (Utils.isOnline(context)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            startActivity(intent);
                        } else
                            Toast.makeText(context, context.getResources().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT).show();

                    } else if (linkUrl.startsWith("http:") || linkUrl.startsWith("https:")) {
                        try {
                            Intent i = new Intent(context, LinkWebViewPlayerepub.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isOriantationLocked", false);
                            bundle.putString("path", linkUrl);
                            i.putExtras(bundle);
                            startActivity(i);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                } else {
                    String linkPart = linkUrl;
                    // A local link with no "#" that does not end in html or htm opens an image
                    // file, found under the book base path, full screen in a reused dialog. A link
                    // with any other extension is ignored.
                    if (!linkUrl.contains("#") && !linkUrl.endsWith("html") && !linkUrl.endsWith("htm")) {
                        if (linkUrl.contains(".png") || linkUrl.contains(".jpg") || linkUrl.contains(".gif") || linkUrl.contains(".bmp")) {
                            linkPart.split("///");
                            File imageFile = new File(loader.TocLoader.getInstance().getBookData().getBasePath() + linkPart);
                            if (imageFile.exists()) {
                                if (imageDialog == null) {
                                    imageDialog = new Dialog(context, R.style.NewDialog);
                                }
                                imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -1);
                                imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                imageLayoutPopup = new ImagePopupView(context, imageFile.getAbsolutePath(), R.layout.imagelayoutepub, imageDialog, "");
                                imageDialog.setContentView(imageLayoutPopup.getView());
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(imageDialog.getWindow().getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                imageDialog.show();
                                imageDialog.getWindow().setAttributes(lp);
                                imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }

                                });

                            }
                        }
                    } else {
                        // A "#" link whose file part has no "html" jumps to the anchor in this
                        // page. Otherwise the target chapter is matched on the text after the
                        // first "_" of the file part. For example, "x_intro.html#s2" matches
                        // chapters containing "intro.html". Any failure falls back to jumpToLink.
                        linkParts = linkPart.split("#");
                        try {
                            if (!linkParts[0].contains("html") && !linkUrl.endsWith("htm")) {
                                if (linkParts.length > 0) {
                                    jumpToAnchorDelayed(linkParts[1]);
                                }
                            } else {
                                if (linkUrl.contains("#")) {

                                    if (session.AppSession.getInstance().getCurrentPage().getChapterName().toLowerCase().contains(linkParts[0].split("_")[1].toLowerCase())) {
                                        jumpToAnchorDelayed(linkParts[1]);
                                    } else {
                                        // Every matching page stores the anchor and moves the
                                        // pager, so the last match wins.
                                        for (int i = 0; i < session.AppSession.getInstance().getPages().size(); i++) {
                                            if (((model.ChapterItem) session.AppSession.getInstance().getPages().get(i)).getChapterName().toLowerCase().contains(linkParts[0].split("_")[1].toLowerCase())) {
                                                session.AppSession.getInstance().setTocAnchor(linkParts[1]);
                                                ReflowableReaderFragment.getViewPager().setCurrentItem(i);
                                            }
                                        }
                                    }
                                } else {
                                    jumpToLink(linkParts);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            jumpToLink(linkParts);
                        }
                    }
                }
            }
        }, delay);

    }

    private void jumpToLink(String[] linkParts) {
        // The chapter is the last path segment of the file part. For example, "Text/ch03.xhtml"
        // gives "ch03.xhtml". The current chapter jumps straight to the anchor. Otherwise every
        // page whose name equals or contains it stores the anchor (or the whole part when there is
        // no "#") and moves the pager, so the last match wins. File parts containing "tmp_" are
        // ignored.
        try {

            if (!linkParts[0].contains("tmp_")) {
                int chapterLenght = linkParts[0].split("/").length;
                String chapterName = linkParts[0].split("/")[chapterLenght - 1];

                if (session.AppSession.getInstance().getCurrentPage().getChapterName().toLowerCase().equalsIgnoreCase(chapterName.toLowerCase())) {
                    jumpToAnchorDelayed(linkParts[1]);
                } else {
                    for (int i = 0; i < session.AppSession.getInstance().getPages().size(); i++) {
                        if (((model.ChapterItem) session.AppSession.getInstance().getPages().get(i)).getChapterName().toLowerCase().equalsIgnoreCase(chapterName.toLowerCase())) {
                            if (linkParts.length > 1) {
                                session.AppSession.getInstance().setTocAnchor(linkParts[1]);
                            } else {
                                session.AppSession.getInstance().setTocAnchor(linkParts[0]);
                            }
                            ReflowableReaderFragment.getViewPager().setCurrentItem(i);
                        } else if (((model.ChapterItem) session.AppSession.getInstance().getPages().get(i)).getChapterName().toLowerCase().contains(chapterName.toLowerCase())) {
                            if (linkParts.length > 1) {
                                session.AppSession.getInstance().setTocAnchor(linkParts[1]);
                            } else {
                                session.AppSession.getInstance().setTocAnchor(linkParts[0]);
                            }
                            ReflowableReaderFragment.getViewPager().setCurrentItem(i);
                        }
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posts its task on the main looper as soon as it is built. cancel removes the task if it has
     * not run yet, and does nothing after it has run.
     */
    public class DelayedTask {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable task;

        public DelayedTask(Runnable task, long delay) {
            this.task = task;
            handler.postDelayed(task, delay);
        }

        public void cancel() {
            if (handler != null && task != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    // Forwards a tapped word to the audio sync player
    private static class AudioSyncTapTask implements Runnable {
        private final ReflowableFragment fragment;
        private final String wordId;

        /**
         * Static, so it holds only the fragment it is given. Read-aloud is checked again when the
         * task runs, in case it stopped during the delay.
         */
        AudioSyncTapTask(ReflowableFragment fragment, String wordId) {
            this.fragment = fragment;
            this.wordId = wordId;
        }

        @Override
        public void run() {
            if (fragment.playerEventsListener != null && SDKManager.getInstance().isReadAloudPlaying()) {
                fragment.playerEventsListener.onAudioSyncTap(wordId);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @JavascriptInterface
    public void selectionRect(String text, float x, float y, float x1, float y1, float top, float left) {

        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
        GlobalDataManager.getInstance().pauseAudio(false);
        GlobalDataManager.getInstance().closeAudio();
        Rect rect = new Rect();

        rect.left = (int) (x * density);
        rect.top = (int) (y * density);
        rect.right = (int) (x1 * density);

        rect.bottom = (int) (y1 * density);
        if (SDKManager.getInstance().isHighlightEnable()) {
            logging.ErrorLogger.getInstance().info("KitabooSDK", "selectionRect : " + x + " " + y + " " + x1 + " " + y1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (playerEventsListener != null) {
                        selectedHighlight = createHighlightFromSelection();
                        selectedHighlight.setHighlightedText(text);

                        Rect rect = new Rect((int) x, (int) y, (int) x1, (int) y1);
                        if (SDKManager.getInstance().getHighlightView() != null) {

                            SDKManager.getInstance().getHighlightView().setHighlightObj(selectedHighlight);
                        }
                        playerEventsListener.onPageTextSelected(rect, text);
                        showHighlightPopup(left, top, x, y);
                    }
                }
            });
        }
    }

    private void applyHighlightSelection(HighlightVO a) {
        // If the current selection already has word ids, the new colour is applied and code 403
        // sends the edit. Otherwise the given highlight is taken as the selection and code 408
        // asks for the range, and selectionRange then adds it with code 400. Either way the menu
        // enters edit mode.
        keepHighlight = false;
        if (selectedHighlight != null && (selectedHighlight.getStartWordId() != -1 || selectedHighlight.getEndWordId() != -1)) {
            startWordId = a.getStartWordId();
            endWordId = a.getEndWordId();
            noteText = selectedHighlight.getNoteData();
            selectedHighlight.setTextColor(a.getTextColor());
            selectedHighlight.setColor(a.getColor());
            messageHandler.sendEmptyMessage(403);
        } else {
            selectedHighlight = a;
            noteText = a.getNoteData();
            selectedHighlight.setTextColor(a.getTextColor());
            selectedHighlight.setColor(a.getColor());
            SDKManager.getInstance().getHighlightView().setHighlightObj(selectedHighlight);
            messageHandler.sendEmptyMessage(408);
        }

        if (selectedHighlight != null) {
            highlightPopupView.setOnEditMode(true);
        }
    }

    private void prepareHighlightForEdit(HighlightVO a) {

        // Takes the text to highlight from the highlight view before the selection is applied.
        if (SDKManager.getInstance().getHighlightView() != null) {
            highlightedText = SDKManager.getInstance().getHighlightView().getSearchText();
        }

        applyHighlightSelection(a);

    }

    private void registerListeners() {
        // These listeners are removed again in onDestroyView.
        webView.setEpubPageEventListener(this);
        GlobalDataManager.getInstance().addAudioHighlightListeners(this);
        GlobalDataManager.getInstance().addPageScrollListeners(this);
    }

    public void createHighlightPopup() {
        // A transparent background drawable lets an outside-touchable PopupWindow close when the
        // user touches outside it. Closing it clears the page selection.
        highlightPopupView = new popup.HighlightMenuView(getActivity());
        highlightPopup = new PopupWindow(highlightPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        highlightPopup.setOutsideTouchable(true);
        highlightPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        highlightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearSelection();
            }
        });
    }

    protected void updateCurrentPageState() {

        // Asks the page the pager shows, not necessarily this one, to update its current page for
        // the current layout.
        if (ReflowableReaderFragment.getViewPager() != null && ReflowableReaderFragment.getViewPager().getAdapter() != null) {

            final ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (reflowablePageFragment.getEngine() != null) {
                    reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("updateCurrentPage", horizontal, mobile, portrait));

                }
            });

        }

    }

    private void selectHighlight(final HighlightVO a) {
        // Keeps the highlight across the menu closing. With word ids, the stored ids, note and
        // important flag are loaded and code 403 sends the edit. Without them, code 407 asks for
        // the range in note form.
        keepHighlight = true;

        try {
            selectedHighlight = a;
            if (a != null && (a.getStartWordId() != -1 || selectedHighlight.getEndWordId() != -1)) {
                startWordId = selectedHighlight.getStartWordId();
                endWordId = selectedHighlight.getEndWordId();
                importantHighlight = a.isImportant();
                noteText = selectedHighlight.getNoteData();
                if (SDKManager.getInstance().getHighlightView() != null) {
                    SDKManager.getInstance().getHighlightView().setHighlightObj(selectedHighlight);
                }
                messageHandler.sendEmptyMessage(403);
            } else {
                selectedHighlight = a;
                importantHighlight = a.isImportant();
                noteText = selectedHighlight.getNoteData();
                selectedHighlight.setHighlightedText(selectedHighlight.getHighlightedText());
                if (SDKManager.getInstance().getHighlightView() != null) {
                    SDKManager.getInstance().getHighlightView().setHighlightObj(selectedHighlight);
                }
                messageHandler.sendEmptyMessage(407);
            }

            selectedHighlight.setFirstHighlightNote(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        selectedHighlight.setFirstHighlightNote(true);
    }

    @Override
    public void onInteraction() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopPlayback();

            }
        });
    }

    @Override
    public void onPageIdle() {
    }

    public void openPrintActivity(String printText) {
        // The print screen uses the web view and spine item of the page the pager shows.
        // printPending blocks a second launch until resetPrintPending is called.
        ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
        if (reflowablePageFragment != null) {
            printWebView = reflowablePageFragment.webView;
        }
        if (printWebView != null && !printPending) {
            printPending = true;
            Intent printIntent = new Intent(context, WebViewPrintActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOriantationLocked", false);
            bundle.putString("path", reflowablePageFragment.spineItem);
            bundle.putString("readerType", "reflowePub");
            bundle.putString("watermarktext", printText);
            printIntent.putExtras(bundle);
            printIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(printIntent);
        }
    }

    public void resetPrintPending() {

        printPending = false;
    }

    public void clearElasticSearchResults() {

        GlobalDataManager.getInstance().setElasticSearchActive(false);
        elasticSearchPosition = 1;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("clearAllElasticSearchResult"));
                }
            }
        }, 500);
    }

    public void setSearchIndex(int searchIndexValue) {

        elasticSearchPosition = searchIndexValue;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, searchChapterTitle, searchFolioId, elasticSearchPosition));
                }
            }
        }, 500);

    }

    public void incrementSearchPosition() {
        // Moving to the next or previous hit also saves the position in GlobalDataManager, so a
        // reloaded page restores it. The page is asked to highlight it after 500 ms.
        elasticSearchPosition = elasticSearchPosition + 1;
        GlobalDataManager.getInstance().setCurrentElasticSearchPositionReflow(elasticSearchPosition);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, searchChapterTitle, searchFolioId, elasticSearchPosition));
                }
            }
        }, 500);

    }

    public void decrementSearchPosition() {
        elasticSearchPosition = elasticSearchPosition - 1;
        GlobalDataManager.getInstance().setCurrentElasticSearchPositionReflow(elasticSearchPosition);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, searchChapterTitle, searchFolioId, elasticSearchPosition));
                }
            }
        }, 500);

    }

    public void clearSelection() {
        // Does nothing before the engine exists. The selected highlight is dropped unless
        // keepHighlight is set.
        if (engine == null) {
            return;
        }
        engine.execute(JsMessageBuilder.build("clearSelection"));
        if (!keepHighlight) {
            selectedHighlight = null;

        }

    }

    public void destroyWebView() {
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    public void dismissHighlightView() {
        if (SDKManager.getInstance().getHighlightView() != null) {
            SDKManager.getInstance().getHighlightView().dismiss();
        }
    }

    public String getSpineItem() {
        return spineItem;
    }

    public void setSpineItem(String spineItem) {
        this.spineItem = spineItem;
    }

    private void setBookmarkList(ArrayList<BookMarkVO> bookmarkList) {

        bookmarks = bookmarkList;
        addBookmarkAnchors();
    }

    /**
     * Stores the new bookmark list, adds anchors for the bookmarks that have a path, and runs a
     * BookmarkSyncTask on the serial executor.
     */
    private void onBookmarksUpdated(ArrayList<BookMarkVO> bookmarkList) {
        bookmarks = bookmarkList;
        addBookmarkAnchors();
        new BookmarkSyncTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @JavascriptInterface
    public void setChapterWiseTotalPageCount(String url, int pageCount) {
        SDKManager.getInstance().setPageCountDetails(url, pageCount);
    }

    @JavascriptInterface
    public String getDirection() {
        return SDKManager.getInstance().getReflowableEpubDirection();
    }

    public View getRootView() {
        return rootView;
    }

    public int getElasticSearchPosition() {
        return elasticSearchPosition;
    }

    private ArrayList<HighlightVO> findHighlights(String start, String end, String folioID) {
        // start and end must be numeric text; anything else throws NumberFormatException. The
        // result keeps every highlight on the folio with exactly those ids, in stored order.
        ArrayList<HighlightVO> list = new ArrayList<>();
        ArrayList<HighlightVO> highlightVOS = SDKManager.getInstance().getAllHighlightVO(folioID);
        for (HighlightVO item : highlightVOS) {
            if (item.getStartWordId() == Integer.parseInt(start) && item.getEndWordId() == Integer.parseInt(end))
                list.add(item);
        }

        return list;
    }

    @JavascriptInterface
    public void setCurrentPageNumber(int currentPageNumber, int maxPageCount, int valueOfTotalI) {
        // The script's page numbers are stored, with a count of 0 raised to 1, and sent to the
        // host. In horizontal mode the page number across the whole book is then worked out from
        // the stored page offsets.
        if (maxPageCount == 0) {
            maxPageCount = 1;
        }
        currentPage = currentPageNumber;
        totalPages = maxPageCount;
        final ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());

        new Handler(Looper.getMainLooper()).post(() -> readerHost.setPageInfo(currentPageNumber, totalPages, (IPage) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem()), horizontal));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reflowablePageFragment.getEngine() != null && horizontal) {
                    if (webViewWidth == 0) {
                        try {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("window.innerWidth", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            webViewWidth = Integer.parseInt(value);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("window.pageXOffset", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                                        // The page offsets are saved in "fontPrefs" under the book
                                        // id, the font size name and "Hrmode;". For example, book
                                        // 42 at "textSizeOne" gives "42textSizeOneHrmode;".
                                        String fontSizeKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
                                        String fontSize = getContext() != null
                                                ? Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontSizeKey, "textSizeOne") : "";

                                        LinkedHashMap<String, PageOffsetInfo> pageOffsets = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + "Hrmode;");

                                        int widthForDivide;
                                        // Landscape shows two columns per screen, so a page is
                                        // half the view width. For example, a 1200 px landscape
                                        // view gives 600 px pages.
                                        if (!portrait) {
                                            widthForDivide = webViewWidth / 2;
                                        } else {
                                            widthForDivide = webViewWidth;
                                        }

                                        // The last spine is shifted by half a page width
                                        if (tableOfContent != null && tableOfContent.getSpines().size() > 0 && webView != null && webView.currentFileName != null && ((String) tableOfContent.getSpines().get(tableOfContent.getSpines().size() - 1)).equalsIgnoreCase(webView.currentFileName)) {
                                            // On the last spine the horizontal offset is moved
                                            // forward by half the view width.
                                            value = "" + (Float.parseFloat(value) + webViewWidth / 2);
                                        }
                                        int totalPageCount;
                                        // The total is the end offset of the last spine divided by
                                        // the page width. For example, 12000 / 600 gives 20.
                                        // Without a stored offset it is 0.
                                        if (pageOffsets != null && tableOfContent != null && tableOfContent.getSpines() != null && pageOffsets.get(tableOfContent.getSpines().get(tableOfContent.getSpines().size() - 1)) != null) {
                                            totalPageCount = Math.round(pageOffsets.get(tableOfContent.getSpines().get(tableOfContent.getSpines().size() - 1)).getEnd() / widthForDivide);
                                        } else {
                                            totalPageCount = 0;
                                        }
                                        if (pageOffsets != null && webView != null && webView.currentFileName != null && pageOffsets.get(webView.currentFileName) != null) {
                                            // The page number is (file start + horizontal offset)
                                            // / page width, rounded. For example, (3000 + 900) /
                                            // 600 = 6.5 rounds to 7. Phones add 1. The result is
                                            // capped at the total, and a file with no stored
                                            // offset reports 0 of 0.
                                            int pageNo = Math.round((pageOffsets.get(webView.currentFileName).getStart() + Float.parseFloat(value)) / widthForDivide);
                                            if (mobile) {
                                                pageNo = pageNo + 1;
                                            }
                                            if (pageNo > totalPageCount) {
                                                pageNo = totalPageCount;
                                            }

                                            setPageNumber(pageNo, totalPageCount, true);
                                        } else {
                                            setPageNumber(0, 0, false);
                                        }

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    public void setEngine(ReflowableEngine engine) {

        this.engine = engine;

    }

    public ReflowableEngine getEngine() {
        return engine;
    }

    @JavascriptInterface
    public void currentRangeAndCFIstring(String range, String CFI) {
        SDKManager.getInstance().setCurrentPageRange(range);
        SDKManager.getInstance().setCurrentPageCFI(CFI);
    }

    @JavascriptInterface
    public void callForBookMark1() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bookmarkRequested = true;
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                }
            }
        }, 100);
    }

    @JavascriptInterface
    public int getTopDistraction() {
        return 0;
    }

    @JavascriptInterface
    public int getBottomDistraction() {
        return 0;
    }

    public void requestCurrentPage(ReflowableEngine engine) {
        if (engine != null) {
            engine.execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
        }
    }

    private void showHighlightPopup(float left, float top, float x, float y) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int imgWidth = metrics.widthPixels;
                int imgHeight = metrics.heightPixels;

                Rect rect = new Rect();
                rect.left = (int) (x * getResources().getDisplayMetrics().density);
                rect.top = (int) (y * getResources().getDisplayMetrics().density);

                if (left < y) {
                    float topHeight = (y * getResources().getDisplayMetrics().density);
                    if (topHeight < (imgHeight / 4)) {
                        if (horizontal && !mobile && !portrait) {
                            popupY = (int) (y + (imgHeight / 3));
                        } else {
                            popupY = (int) (y + (imgHeight / 4) + left);
                        }
                    } else {
                        float midHeightTop = (y * getResources().getDisplayMetrics().density);
                        if (midHeightTop < (imgHeight / 3)) {
                            popupY = (int) (y + (imgHeight / 3));
                        } else {
                            float midHeightDown = (y * getResources().getDisplayMetrics().density);
                            if (midHeightDown < (imgHeight / 2)) {
                                popupY = (int) (y + (imgHeight / 2));
                            } else {
                                popupY = (int) ((y * getResources().getDisplayMetrics().density) - left);
                            }
                        }
                    }
                } else {
                    float topHeight = (left * getResources().getDisplayMetrics().density);
                    if (topHeight < (imgHeight / 4)) {
                        if (left < y) {
                            popupY = (int) ((left) + (imgHeight / 4));
                        }
                    } else {
                        float midHeightTop = (y * getResources().getDisplayMetrics().density);
                        if (midHeightTop < (imgHeight / 3)) {
                            popupY = (int) ((left) + (imgHeight / 3));
                        } else {
                            float midHeightDown = (left * getResources().getDisplayMetrics().density);
                            if (midHeightDown < (imgHeight / 2)) {
                                popupY = (int) ((left) + (imgHeight / 2));
                            } else {
                                popupY = (int) ((y * getResources().getDisplayMetrics().density) - left);
                            }
                        }
                    }
                }

                // Every layout branch uses the same rule. A selection in the left half goes a
                // quarter width to the right of x; any other goes to the middle. For example, at
                // width 1080, x 200 at density 2 is 400 < 540, so popupX = 200 + 270 = 470.
                if (horizontal && !mobile && portrait) {
                    if (rect.left < (imgWidth / 2)) {
                        popupX = (int) ((x) + (imgWidth / 4));
                    } else {
                        popupX = (imgWidth / 2);
                    }
                } else {
                    if (rect.left < (imgWidth / 2)) {
                        popupX = (int) ((x) + (imgWidth / 4));
                    } else {
                        popupX = (imgWidth / 2);
                    }
                }

                if (SDKManager.getInstance().getHighlightView() != null) {
                    HighlightActionView highlightView = SDKManager.getInstance().getHighlightView();
                    highlightView.showPopup(parentLayout, popupX, popupY, (int) left, (int) top);
                }
            }
        });

    }

    public void refreshBookmarkIndicator() {
        showBookmarkPopup();
    }

    public void setPageNumber(int currentPage, int maxPageCount, boolean unidentified) {
        // A count of 0 is raised to 1. The host gets both this pair and the last pair the script
        // reported, provided the pager index is inside the page list.
        if (maxPageCount == 0) {
            maxPageCount = 1;
        }
        final ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());

        if (session.AppSession.getInstance().getPages() != null && ReflowableReaderFragment.getViewPager() != null && session.AppSession.getInstance().getPages().size() > 0 && session.AppSession.getInstance().getPages().size() > ReflowableReaderFragment.getViewPager().getCurrentItem())
            readerHost.updatePageInfo(currentPage, maxPageCount, (IPage) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem()), horizontal, mobile, portrait, this.currentPage, this.totalPages, unidentified);

    }

    public void setSearchIndexValue(final int position) {
        elasticSearchPosition = position;
        if (engine != null) {
            engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, searchChapterTitle, searchFolioId, position));
        }
    }

    @JavascriptInterface
    public void searchCount(int element) {
        searchCount = element;
    }

    @JavascriptInterface
    public void setDocDetails(int height, int width, int offset) {
        this.docHeight = height;
        pageScrollOffset = offset;
    }

    public void pauseScrollBriefly() {

        pageScrollReady = false;

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        pageScrollReady = true;
                    }
                },
                1000);
    }

    @JavascriptInterface
    public void getVisibleCfidForPage(String cfiList) {
        String[] mArray = cfiList.split(",");
        ArrayList<String> mList = new ArrayList<>(Arrays.asList(mArray));
        if (mList.size() > 0) {
            readerHost.notifyFirstCfi(mList.get(mList.size() - 1));
            readerHost.onCfiReceived(mList, Utils.getDateTime());
        }
    }

    @JavascriptInterface
    public void updatePageNumber(int currentPageNumber, int maxPageCount, int valueOfTotalI) {
        if (maxPageCount == 0) {
            maxPageCount = 1;
        }
        currentPage = currentPageNumber;
        totalPages = maxPageCount;
    }

    @JavascriptInterface
    public void onCFIBookMarkPageData(String CFI, String bookmarkPath) {
        try {
            bookmarkRequested = false;
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (session.AppSession.getInstance().getCurrentPage() != null) {
                        session.AppSession.getInstance().getCurrentPage().setCFIBookMarkPath(CFI);
                        session.AppSession.getInstance().getCurrentPage().setBookmarkPath(bookmarkPath);
                        SDKManager.getInstance().setCFIBookMarkPath(CFI);
                    }
                    JSONArray jsonArray = new JSONArray();
                    if (session.AppSession.getInstance().getCurrentPage() != null && SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID()) != null && ((ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID())).size() > 0) {
                        for (BookMarkVO item : (ArrayList<BookMarkVO>) (ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID())) {
                            if (!item.getCFIBookMarkPath().isEmpty()) {
                                jsonArray.put(item.getCFIBookMarkPath());
                            }
                        }
                        if (jsonArray.length() > 0) {
                            try {
                                final JSONArray finalJsonArray = jsonArray;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (engine != null) {
                                            engine.execute(JsMessageBuilder.build("isCFIAvailableAtCurrentRange", finalJsonArray, horizontal, landscapeTablet, mobile, portrait));

                                        }
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            showBookmarkPopup();
                        }
                    } else {
                        showBookmarkPopup();
                    }
                    PageDataDispatcher.dispatch(new app.callbacks.PageCallback() {
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onBookMarkPageData(String bookmarkPath) {
        try {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    if (session.AppSession.getInstance().getCurrentPage() != null) {
                        session.AppSession.getInstance().getCurrentPage().setBookmarkPath(bookmarkPath);
                    }
                    if (engine != null) {

                        engine.execute(JsMessageBuilder.build("isBookmarkAvailableAtCurrentRange", bookmarkPath));
                    }
                    PageDataDispatcher.dispatch(new app.callbacks.PageCallback() {
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onContentLoaded(final String content, String fileName) {

        if (!content.isEmpty()) {

            if (fileName != null && !fileName.isEmpty()) {
                webView.setLoadedFileName(fileName);
            }
            SDKManager.getInstance().setLoadedFileMap(fileName, content);

            webView.setTag(fileName);
            webView.setCoverPage(fileName != null && !fileName.isEmpty() && (fileName.toLowerCase().contains("cover.xhtml")
                    || fileName.toLowerCase().contains("cover.html") || fileName.toLowerCase().contains("title.html") || fileName.toLowerCase().contains("cover.htm")));

            // The loaded content carries its base path after the BASE_PATH marker
            if (webView != null && content.contains("BASE_PATH")) {
                webView.loadDataWithBaseURL("file://" + content.split("BASE_PATH")[1], content.split("BASE_PATH")[0], "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onLoaded(String s, boolean append) {
    }

    @JavascriptInterface
    public void setPageCount(int count, String fileName) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("Dev_PageCount", "" + count);
                // The view stores one less than the count the script sends.
                webView.setPageCount(count - 1, fileName);

            }
        });

    }

    @JavascriptInterface
    public void setHorizontalPageCount(int count, String chapName) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.setHorizontalPageCount(count, chapName);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                productLogo.setVisibility(View.GONE);

            }
        });

    }

    @JavascriptInterface
    public void onImageDoublerClick(final boolean isRemoteUrl, final String linkUrl, final String altText) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SDKManager.getInstance().setOnLinkClick(true);
                String linkPart = linkUrl;
                linkPart = linkPart.replace("file://", "");
                linkPart = linkPart.replace("../", "");
                if (linkPart.contains(".png") || linkPart.contains(".jpg") || linkPart.contains(".gif") || linkPart.contains(".bmp")) {
                    linkPart.split("///");
                    File imageFile = new File(linkPart);
                    if (imageFile.exists()) {

                        imageDialog = new Dialog(context, R.style.NewDialog);
                        imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -1);
                        imageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        imagePopupView = new ImagePopupView(context, imageFile.getAbsolutePath(), R.layout.image_popup_view, imageDialog, altText);
                        imageDialog.setContentView(imagePopupView.getView());
                        touchImage = (TouchImageView) imageDialog.findViewById(R.id.imagelayoutepubreflow);
                        touchImage.setBackgroundColor(Color.WHITE);
                        touchImage.setMaxZoom(4f);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(imageDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        imageDialog.show();
                        imageDialog.getWindow().setAttributes(lp);
                        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }

                        });

                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void setPageIndex(final int index) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.setPageIndex(index);
                }
            }
        });
    }

    @JavascriptInterface
    public void updateNotesPosition() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // After 1 s, asks the page to place its notes again for the current direction.
            @Override
            public void run() {
                if (horizontal) {
                    engine.execute(JsMessageBuilder.build("updateNotesPosition", portrait, mobile));
                } else {
                    engine.execute(JsMessageBuilder.build("updateNotesPositionVr"));
                }
            }
        }, 1000);
    }

    @JavascriptInterface
    public void modalPopupOpened(boolean isModalopened) {

        modalPopupOpen = isModalopened;
        SDKManager.getInstance().setIsModalPopupOpen(modalPopupOpen);
        playerEventsListener.onImageTablePopupEvent(modalPopupOpen);
        if (modalPopupOpen) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ReflowableReaderFragment.getBookMarkView() != null) {
                            ReflowableReaderFragment.getBookMarkView().setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ReflowableReaderFragment.getBookMarkView() != null) {
                            ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void highlightDrawCompleted() {
        // Takes the selection from the highlight view, fills an empty chapter name the same way
        // highlightTaped does, and hands the highlight to the listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SDKManager.getInstance().getHighlightView() != null) {
                    selectedHighlight = SDKManager.getInstance().getHighlightView().getHighlightObj();
                }
                if (playerEventsListener != null) {
                    if (selectedHighlight != null) {
                        if (selectedHighlight.getChapterName() != null && selectedHighlight.getChapterName().isEmpty()) {
                            if (SDKManager.getInstance().getMaptocdata() != null && SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                selectedHighlight.setChapterName(((TableOfContentVO) SDKManager.getInstance().getMaptocdata().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName())).getTitle());
                            } else if (SDKManager.getInstance().getChapMap() != null && SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()) != null) {
                                selectedHighlight.setChapterName((String) SDKManager.getInstance().getChapMap().get(((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChapterName()));
                            }
                        }
                    }
                    playerEventsListener.onHighlightDrawComplete(selectedHighlight);
                }
            }
        });
    }

    @JavascriptInterface
    public void loadPopup(String title, String id, String imageURL) {
        String path = bookTitle;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String imgPath = imageURL.contains("http") ? imageURL : "file://" + path + imageURL;
                Intent i = new Intent(context, LinkWebViewPlayerepub.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOriantationLocked", false);
                bundle.putString("path", imgPath);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }

    public void applyReaderMode(ReflowableEngine engine, String mode) {
        // Saves the mode under the day/night key, sets it in SDKManager and applies it.
        String dayNightKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_day_night_mode";
        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", dayNightKey, mode);
        SDKManager.getInstance().setCurrentReaderMode(mode);
        changeMode(engine, mode);
    }

    public void changeMode(final ReflowableEngine modeEngine, final String mode) {
        // The mode change goes to the given engine, while the background colour always goes to
        // this fragment's engine.
        dismissHighlightView();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (modeEngine != null) {
                    modeEngine.execute(JsMessageBuilder.build("changeMode", mode));
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("setReaderModeBackgroundColor", mode));
                }
            }
        });
    }

    public void setTextAlignment(String direction) {
        // Records the alignment and sends it when an engine exists.
        if (direction != null && engine != null) {
            alignment = direction;
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("setAlignment", direction));
            }
        }
    }

    public void applyAlignment(ReflowableEngine alignEngine, String direction, String fileName) {
        // Alignment changes the layout, so the file's page count is requested again when a file
        // name is given.
        if (direction != null && engine != null && alignEngine != null) {
            alignEngine.execute(JsMessageBuilder.build("setAlignment", direction));
        }
        if (alignEngine != null && !TextUtils.isEmpty(fileName)) {
            alignEngine.execute(JsMessageBuilder.build("getLoadedFilePageCount", horizontal, mobile, fileName));
        }
    }

    public synchronized void applyPageMargin(final ReflowableEngine marginEngine, String margin) {
        // The raw margin is saved; horizontal pages get it plus 25. For example, "10" becomes
        // "35". In horizontal mode, timers are cancelled, the margin is sent after 300 ms, and 1 s
        // later the last page is restored and the reset flag cleared. Vertical pages get the raw
        // margin at once.
        final String marginValue = "" + (Integer.parseInt(margin) + 25);
        String pageMarginKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_page_margin";
        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", pageMarginKey, margin);
        if ((horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL")) && marginEngine != null) {
            releaseResources();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isCoverPage = tableOfContent.getChapterList().size() > chapterIndex && chapterIndex != -1
                            && (((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.xhtml")
                            || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.html")
                            || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("title.html"));
                    if (marginEngine != null) {
                        if (marginValue != null && !marginValue.isEmpty()) {
                            marginEngine.execute(JsMessageBuilder.build("setMargin", marginValue));
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String lastPageKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
                                String lastPage = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", lastPageKey, "");
                                jumpToLastVisitedPage(lastPage, lastPageKey, marginEngine);
                                SDKManager.getInstance().setResetPressed(false);
                            }
                        }, 1000);
                    }
                }
            }, 300);
        } else if (margin != null && !margin.isEmpty() && marginEngine != null) {
            marginEngine.execute(JsMessageBuilder.build("setMargin", margin));
        }
    }

    public synchronized void applyLineSpacing(final ReflowableEngine spacingEngine, String lineSpacing) {
        // Saves the spacing and maps 1.4, 1.6 and 1.8 to levels 1 to 3; any other value sends an
        // empty level. In horizontal mode, unless a reset is running, the last page is restored
        // after 1 s.
        horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
        String lineSpacingKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_line_spacing";
        if (context != null) {
            Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lineSpacingKey, lineSpacing);
        }
        if (lineSpacing.equals("1.4")) {
            if (spacingEngine != null) {
                spacingEngine.execute(JsMessageBuilder.build("setLineHeight", "heightLevel1"));
            }
        } else if (lineSpacing.equals("1.6")) {
            if (spacingEngine != null) {
                spacingEngine.execute(JsMessageBuilder.build("setLineHeight", "heightLevel2"));
            }
        } else if (lineSpacing.equals("1.8")) {
            if (spacingEngine != null) {
                spacingEngine.execute(JsMessageBuilder.build("setLineHeight", "heightLevel3"));
            }
        } else if (spacingEngine != null) {
            spacingEngine.execute(JsMessageBuilder.build("setLineHeight", ""));
        }
        if (horizontal && spacingEngine != null && !SDKManager.getInstance().isResetPressed()) {
            releaseResources();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String lastPageKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
                    String lastPage = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", lastPageKey, "");
                    jumpToLastVisitedPage(lastPage, lastPageKey, spacingEngine);
                }
            }, 1000);
        }
    }

    /**
     * Line spacing by level: 1, 2 and 3 are the spacings 1.4, 1.6 and 1.8, any other level the
     * book's own.
     */
    public void applySpacing(int spacing) {
        applyLineSpacing(engine, spacing == 1 ? "1.4" : spacing == 2 ? "1.6" : spacing == 3 ? "1.8" : "");
    }

    /**
     * Turns the page, "next" or "previous": a column in horizontal mode, a screen in vertical
     * mode; past the end of the chapter the next chapter opens.
     */
    public void handlePageAction(String action) {
        if (engine != null) {
            engine.execute(JsMessageBuilder.build("turnPage", action));
        }
    }

    public void applyFontFamily(ReflowableEngine fontEngine, String fontFamily) {
        // The choice is always saved, but only noto, sans, opendyslexic, notoserif, notosans and
        // the empty default are sent.
        String fontFamilyKey = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_family";
        if (context != null) {
            Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", fontFamilyKey, fontFamily);
        }
        if (fontFamily.equals("noto")) {
            if (fontEngine != null) {
                fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", "noto"));
            }
        } else if (fontFamily.equals("sans")) {
            if (fontEngine != null) {
                fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", "sans"));
            }
        } else if (fontFamily.equals("opendyslexic")) {
            if (fontEngine != null) {
                fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", "opendyslexic"));
            }
        } else if (fontFamily.equals("notoserif")) {
            if (fontEngine != null) {
                fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", "notoserif"));
            }
        } else if (fontFamily.equals("notosans")) {
            if (fontEngine != null) {
                fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", "notosans"));
            }
        } else if (fontFamily.equals("") && fontEngine != null) {
            fontEngine.execute(JsMessageBuilder.build("changeReaderFontFamily", ""));
        }
    }

    public void applyFontSize(ReflowableEngine fontEngine, String fontSize, String fileName) {
        // Font size changes the layout, so the file's page count is requested again when a file
        // name is given.
        boolean isCoverPage = tableOfContent.getChapterList().size() > chapterIndex && chapterIndex != -1
                && (((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.xhtml")
                || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("cover.html")
                || ((TableOfContent.ChapterEntry) tableOfContent.getChapterList().get(chapterIndex)).getHref().contains("title.html"));
        if (fontEngine != null) {
            fontEngine.execute(JsMessageBuilder.build("setFontSize", fontSize));
        }
        if (fontEngine != null && !TextUtils.isEmpty(fileName)) {
            fontEngine.execute(JsMessageBuilder.build("getLoadedFilePageCount", horizontal, mobile, fileName));
        }
    }

    public void refreshPageState(ReflowableEngine pageEngine) {
        // After 500 ms, marks a bookmark request as waiting and asks this fragment's engine for
        // the page number, position strings and bookmark position.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bookmarkRequested = true;
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
                    engine.execute(JsMessageBuilder.build("stringRet", horizontal));
                    engine.execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                }
            }
        }, 500);
    }

    @JavascriptInterface
    public void updateBookMarkWhileScroll() {
        ReflowableReaderFragment.getBookMarkView().setmBookmarkUnavailable();

    }

    private void handleEvent(Object event) {
        // Every page fragment receives every bus event. Search and bookmark events act only in the
        // fragment whose chapter index matches the pager's current index.
        if (event instanceof PageFlag) {
            GlobalDataManager.getInstance().setElasticSearchActive(((PageFlag) event).isEnabled());
        } else if (event instanceof SearchEvent) {
            try {
                SearchEvent requestToReflow = (SearchEvent) event;
                if (!requestToReflow.isFromElasticSearch()) {
                    if (!requestToReflow.getSearchText().isEmpty() && chapterIndex == ReflowableReaderFragment.getViewPager().getCurrentItem()) {
                        GlobalDataManager.getInstance().setSearchText(requestToReflow.getSearchText());
                        onSearchItemSelected(requestToReflow.getSearchItem());
                    }
                } else {
                    searchText = requestToReflow.getSearchText();
                    // An elastic hit's index is zero-based and the page position is one-based. For
                    // example, index 0 highlights position 1.
                    setSearchIndex(requestToReflow.getSearchItem().getSearchIndex() + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event instanceof HighlightEvent) {
            HighlightEvent hEvent = (HighlightEvent) event;
            if (hEvent.getHighlight() != null) {
                prepareHighlightForEdit(hEvent.getHighlight());
            }
        } else if (event instanceof HighlightHolder) {
            HighlightHolder holder = (HighlightHolder) event;
            selectHighlight(holder.getHighlight());
        } else if (event instanceof WatermarkPrintView) {
            printWatermark = ((WatermarkPrintView) event).getText();
        } else if (event instanceof PageLoadEvent) {
            // handled elsewhere
        } else if (event instanceof PageChangeEvent) {
            PageChangeEvent pgEvent = (PageChangeEvent) event;
            removeHighlight(pgEvent.getHighlight());
        } else if (event instanceof HighlightReference) {
            // handled elsewhere
        } else if (event instanceof BookmarkEvent) {
            if (chapterIndex == ReflowableReaderFragment.getViewPager().getCurrentItem()) {
                jumpToBookmark((BookmarkEvent) event, true);
            }
        } else if (event instanceof DocumentUpdateEvent) {
            // handled elsewhere
        } else if (event instanceof AnnotationEvent) {
            AnnotationEvent aEvent = (AnnotationEvent) event;
            onBookmarksUpdated(aEvent.getBookmarks());
        } else if (event instanceof AudioWordEvent) {
            requestPageState();
        } else if (event instanceof SelectionChangeEvent) {
            SelectionChangeEvent sEvent = (SelectionChangeEvent) event;
            setSearchIndexValue(sEvent.getPosition());
        } else if (event instanceof SearchHighlightState) {
            // A non-empty search text marks the search as pending and active; an empty one turns
            // both off. The hit is highlighted after 500 ms.
            final SearchHighlightState state = (SearchHighlightState) event;
            searchText = state.getSearchText();

            if (!searchText.isEmpty()) {
                elasticSearchPending = true;
                GlobalDataManager.getInstance().setElasticSearchActive(true);

            } else {
                GlobalDataManager.getInstance().setElasticSearchActive(false);
                elasticSearchPending = false;
            }
            searchChapterTitle = state.getChapterTitle();
            searchFolioId = state.getFolioId();
            elasticSearchPosition = state.getPosition();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {

                        engine.execute(JsMessageBuilder.build("highlightSearchResult", searchText, state.getChapterTitle(), state.getFolioId(), state.getPosition()));
                    }
                }
            }, 500);
        } else if (event instanceof NavigationEvent) {
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        }
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void onSearchItemSelected(final SearchItemVO searchItem) {
        searchInPage(searchItem.getTocTitle(), searchItem.get_pageTextData(), GlobalDataManager.getInstance().getSearchText());
    }

    private void searchInPage(String tocTitle, final String pageTextData, final String query) {
        // The clear runs after 500 ms and the search after 1500 ms, so old hits are removed first.
        // A colour without "#" gets one added, so "FFEB3B" becomes "#FFEB3B". The global search
        // text and input are emptied so the search is not run again.
        clearSearchHighlights();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String searchColor = context != null && context.getResources().getString(R.string.search_color).contains("#")
                        ? context.getResources().getString(R.string.search_color)
                        : "#" + context.getResources().getString(R.string.search_color);
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("doSearch", pageTextData, query, horizontal, portrait, mobile, searchColor));
                }
                GlobalDataManager.getInstance().setSearchText("");
                GlobalDataManager.getInstance().setSearchInput("");
            }
        }, 1500);
    }

    private void clearSearchHighlights() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("clearSearch"));
                }
            }
        }, 500);
    }

    public void loadChapterBookmarks() {
        // Loads this chapter's highlights. With append true, renderAllHighlights clears the page
        // before drawing.
        new BookmarkLoadTask(true, context, new ChapterLoadCallback() {
            @Override
            public void onLoaded(String s, boolean append) {
                renderAllHighlights(s, append);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(chapterIndex));
    }

    private void renderHighlights(final String highlights, boolean clear) {
        // An empty string does nothing. With clear true the page's highlights are only cleared.
        // Otherwise they are drawn after 500 ms.
        if (webView != null && !highlights.isEmpty()) {
            if (clear) {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("clearAllHighlight"));
                }
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null) {
                            engine.execute(JsMessageBuilder.build("renderAllHighlight", highlights, horizontal, mobile, portrait));
                        }
                    }
                }, 500);
            }
        }
    }

    private void renderAllHighlights(String highlights, boolean clear) {
        if (webView != null && !highlights.isEmpty()) {
            if (clear) {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("clearAllHighlight"));
                }
            }
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("renderAllHighlight", highlights, horizontal, mobile, portrait));
            }
        }
    }

    private void syncScrollPosition() {
        // In scroll mode, reads the inner height and reports the scroll top. Past the threshold
        // the shared offset is added, as in OnScrollStopCallback.
        if (SDKManager.getInstance().isPageScrollFeatureOn() && readerHost != null && pageScrollReady) {
            ReflowableReaderFragment.pageScrolled = true;
            scrollThreshold = docHeight / 4;
            try {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("window.innerHeight", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                int heightOfScreen = Integer.parseInt(value);
                                SDKManager.getInstance().setInnerheight(heightOfScreen);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("document.scrollingElement.scrollTop", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                                if (scrollThreshold != 0 && Float.parseFloat(value) > scrollThreshold) {
                                    float position = Float.parseFloat(value) + pageScrollOffset;
                                    readerHost.onWebPageScroll(position, webView.getLoadedFileName());
                                } else {
                                    readerHost.onWebPageScroll(Float.parseFloat(value), webView.getLoadedFileName());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public void jumpToBookmark(BookmarkEvent bookmarkEvent, boolean isCfi) {
        // Jumps by CFI only when the bookmark's folio id equals the pager's current index as text.
        // In scroll mode the scroll top is then reported twice in a row.
        if (bookmarkEvent.getBookmark().getFolioID().equalsIgnoreCase(String.valueOf(ReflowableReaderFragment.getViewPager().getCurrentItem()))
                && bookmarkEvent.getBookmark().getCFIBookMarkPath() != null && !bookmarkEvent.getBookmark().getCFIBookMarkPath().isEmpty()) {
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("jumpToBookmarkWithCFI", bookmarkEvent.getBookmark().getCFIBookMarkPath(), horizontal, landscapeTablet, mobile, portrait));
            }
        }
        if (SDKManager.getInstance().isPageScrollFeatureOn() && readerHost != null && pageScrollReady) {
            ReflowableReaderFragment.pageScrolled = true;
            scrollThreshold = docHeight / 4;
            try {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("window.innerHeight", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                int heightOfScreen = Integer.parseInt(value);
                                SDKManager.getInstance().setInnerheight(heightOfScreen);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 2; i++) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("document.scrollingElement.scrollTop", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
                                    if (scrollThreshold != 0 && Float.parseFloat(value) > scrollThreshold) {
                                        float position = Float.parseFloat(value) + pageScrollOffset;
                                        readerHost.onWebPageScroll(position, webView.getLoadedFileName());
                                    } else {
                                        readerHost.onWebPageScroll(Float.parseFloat(value), webView.getLoadedFileName());
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    public void requestVisibleCfis(final boolean requested) {
        // After 1500 ms, sets the waiting flag as given, asks for the visible CFIs and stamps the
        // open time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bookmarkRequested = requested;
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("getCurrentVisibleCFIs"));
                    SDKManager.getInstance().setOpenTimeStampOfCFID(Utils.getDateTime());
                }
            }
        }, 1500);
    }

    private void addBookmarkAnchors() {
        // Adds an anchor only for folio bookmarks that have a range path and no CFI path.
        if (SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID()) != null) {
            for (BookMarkVO item : (ArrayList<BookMarkVO>) (ArrayList) SDKManager.getInstance().getmListOfBookMarkByFolio().get(session.AppSession.getInstance().getCurrentPage().getFolioID())) {
                if (!item.getBookmarkPath().isEmpty() && item.getCFIBookMarkPath().isEmpty()) {

                    if (engine != null) {
                        engine.execute(JsMessageBuilder.build("addBookMarkAnchor", "" + item.getBookmarkPath()));
                    }

                }
            }
        }
    }

    private void updateAllFilesLoaded() {

        if (SDKManager.getInstance().getWebviewList() != null && SDKManager.getInstance().getWebviewList().size() > 0 && SDKManager.getInstance().getWebviewMap() != null && SDKManager.getInstance().getWebviewMap().size() > 0) {
            for (String item : SDKManager.getInstance().getWebviewList()) {
                if (!(Boolean) SDKManager.getInstance().getWebviewMap().get(item)) {
                    SDKManager.getInstance().setAllFileLoadedForAudioSync(false);
                    return;
                }
                SDKManager.getInstance().setAllFileLoadedForAudioSync(true);
            }
        }
    }

    private void requestPageState() {

        if (ReflowableReaderFragment.getViewPager() != null && (ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter() != null) {
            final ReflowableFragment reflowablePageFragment = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reflowablePageFragment.getEngine() != null) {
                        reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("stringRet", horizontal));
                        reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("currentPositionForBookMark", horizontal));
                        reflowablePageFragment.getEngine().execute(JsMessageBuilder.build("getCurrentPage", horizontal, mobile, portrait));
                    }
                }
            }, 1500);

        }
    }

    private void jumpToAnchorDelayed(final String anchor) {
        // Waits 1 s before the jump, giving the page time to lay out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("jumpToTOCAnchor", anchor, horizontal, portrait, mobile));
                }
            }
        }, 1000);
    }

    public void jumpToTocAnchor(String anchor, ReflowableEngine anchorEngine) {
        // Uses the given engine, or this fragment's engine when it is null. The pager is shown
        // after 100 ms in horizontal mode with no pending anchor, otherwise after 4 s.
        Log.e("TAG", "Called viewpager.getEngine(): " + anchorEngine + " &engine: " + engine);
        if (anchorEngine != null) {
            anchorEngine.execute(JsMessageBuilder.build("jumpToTOCAnchor", anchor, horizontal, portrait, mobile));
        } else {
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("jumpToTOCAnchor", anchor, horizontal, portrait, mobile));
            }
        }
        int delay = horizontal && TextUtils.isEmpty(session.AppSession.getInstance().getTocAnchor()) ? 100 : 4000;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ReflowableReaderFragment.getProgressBar().setVisibility(View.GONE);
            ReflowableReaderFragment.getViewPager().setVisibility(View.VISIBLE);
        }, delay);
    }

    public void navigateToTocAnchor(final String anchor, final ReflowableEngine anchorEngine) {
        // Jumps after 100 ms in horizontal mode and at once in vertical mode. The pager is shown
        // after 500 ms.
        int delay = horizontal ? 100 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anchorEngine != null) {
                    anchorEngine.execute(JsMessageBuilder.build("jumpToTOCAnchor", anchor, horizontal, portrait, mobile));
                } else if (engine != null) {
                    engine.execute(JsMessageBuilder.build("jumpToTOCAnchor", anchor, horizontal, portrait, mobile));
                }
            }
        }, delay);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (ReflowableReaderFragment.getProgressBar() != null) {
                ReflowableReaderFragment.getProgressBar().setVisibility(View.GONE);
                ReflowableReaderFragment.getViewPager().setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    // Range is given as "start_end" word ids
    public void jumpToPageRange(String range, String chapterTitle) {
        // "12_40" becomes {"start":12,"end":40}. Text without "_" throws. The jump waits 1500 ms
        // when the title differs from the current chapter's, otherwise 100 ms.
        final String pageRange = "{\"start\":" + range.split("_")[0] + ",\"end\":" + range.split("_")[1] + "}";
        int delay = !((model.ChapterItem) session.AppSession.getInstance().getPages().get(ReflowableReaderFragment.getViewPager().getCurrentItem())).getChaptertittle().equals(chapterTitle) ? 1500 : 100;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("jumpToPage", pageRange, horizontal, portrait, mobile));
                }
            }
        }, delay);
    }

    private void jumpToBookmarkPosition(String bookmarkPath) {
        String end = "";
        int startOffset;
        int endOffset;
        // The offsets are added to both ids. For example, in portrait start "100" and end "150"
        // become 360 and 420. Bad JSON leaves both empty.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            startOffset = 260;
            endOffset = 270;
        } else {
            startOffset = 160;
            endOffset = 165;
        }
        String start = "";
        try {
            start = String.valueOf(Integer.parseInt(new JSONObject(bookmarkPath).getString("start")) + startOffset);
            end = String.valueOf(Integer.parseInt(new JSONObject(bookmarkPath).getString("end")) + endOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String pageRange = "{\"start\":" + start + ",\"end\":" + end + "}";
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("jumpToPage", pageRange, horizontal, portrait, mobile));
                }
            }
        }, 1000);
    }

    private boolean isManifestFile(String url) {
        String path = url.replace("file:/", "");
        File file = new File(path);
        return file.exists() && SDKManager.getInstance().getManifestIDsMap() != null
                && SDKManager.getInstance().getManifestIDsMap().size() > 0
                && SDKManager.getInstance().getManifestIDsMap().get(file.getName()) != null;
    }

    public void scrollToPosition(final float scrollY, float unused) {
        // Only the vertical offset is applied. Scroll reporting pauses for 1 s so the jump is not
        // reported as a user scroll.
        if (webView != null) {
            pauseScrollBriefly();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("document.scrollingElement.scrollTo(0," + scrollY + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        }
    }

    private void loadTypeface(Context context) {
        iconTypeface = Typefaces.get(context, "kitabooread_new_design.ttf");
    }

    public void setPlayerEventsListener(OnPlayerEventsListener listener) {
        playerEventsListener = listener;
    }

    private void removeHighlight(HighlightVO highlight) {
        // Removes the drawn range "start_end" from the page and resets the selection. The
        // highlight view is dismissed even when the highlight is null.
        selectedHighlight = highlight;
        if (highlight != null) {
            startWordId = highlight.getStartWordId();
            endWordId = selectedHighlight.getEndWordId();
            String rangeStr = startWordId + "_" + endWordId;
            Log.d("DEV_Highlight", rangeStr);
            if (engine != null) {
                engine.execute(JsMessageBuilder.build("clearHighlight", rangeStr));
            }
            selectedHighlight = null;
            startWordId = -1;
            endWordId = -1;
            selectionRangeJson = "";
        }
        dismissHighlightView();
    }

    private void jumpToLastVisitedPage(String lastPage, String lastPageKey, ReflowableEngine pageEngine) {
        // Order: the server's CFI when the last-visited fetch succeeded, then the saved
        // positionIdentifier, then a saved range for this chapter. For example, page
        // {"start":"100","end":"150"} jumps to {"start":100,"end":170} and the key is emptied. An
        // empty save with neither CFI throws while being parsed, so the server flag is then left
        // unchanged.
        try {
            lastVisitedPage = GlobalDataManager.getInstance().getLastVisitedPageVO();
            final JSONObject lastPageObj = new JSONObject(lastPage.isEmpty() ? "{}" : lastPage);
            if (lastVisitedPage != null && !lastVisitedPage.getmPositionIdentifier().isEmpty()
                    && SDKManager.getInstance().isBookLastVisitedSuccess()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null) {
                            engine.execute(JsMessageBuilder.build("jumpToBookmarkWithCFI", lastVisitedPage.getmPositionIdentifier(), horizontal, landscapeTablet, mobile, portrait));
                        }
                    }
                }, 200);
            } else if (lastPageObj.has("positionIdentifier") && !lastPageObj.get("positionIdentifier").toString().isEmpty()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (engine != null) {
                            try {
                                engine.execute(JsMessageBuilder.build("jumpToBookmarkWithCFI", lastPageObj.get("positionIdentifier").toString(), horizontal, landscapeTablet, mobile, portrait));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 200);
            } else if (String.valueOf(chapterIndex).equalsIgnoreCase(new JSONObject(lastPage).getString("chapter_id"))) {
                String pageRange = "{\"start\":" + new JSONObject(new JSONObject(lastPage).getString("page")).getString("start")
                        + ",\"end\":"
                        + (Integer.parseInt(new JSONObject(new JSONObject(lastPage).getString("page")).getString("end")) + 20)
                        + "}";
                if (engine != null) {
                    engine.execute(JsMessageBuilder.build("jumpToPage", pageRange, horizontal, portrait, mobile));
                }
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, "");
            }
            SDKManager.getInstance().setBookLastVisitedSuccess(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateCurrentWebView(ReflowableWebView view) {
        // Acts only when the pager's current fragment has this view's file loaded. This fragment
        // then tracks the view and reports its scroll. In vertical mode the view is revealed and
        // the logo and spinner hidden.
        if (view != null && ReflowableReaderFragment.getViewPager() != null && (ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter() != null) {
            ReflowableFragment item = (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(ReflowableReaderFragment.getViewPager().getCurrentItem());
            if (item != null) {
                ReflowableWebView itemWebView = item.webView;
                if (itemWebView != null && view.currentFileName != null && itemWebView.getLoadedFileName() != null
                        && item.webView.getLoadedFileName().equals(view.currentFileName)) {
                    webView = view;
                    syncScrollPosition();
                    if (!horizontal) {
                        if (item.webView.getProducLogo() != null) {
                            item.webView.getProducLogo().setVisibility(View.GONE);
                        }
                        item.webView.forceLayout();
                        item.webView.setVisibility(View.VISIBLE);
                        if (item.webView.getProgressBar() != null) {
                            item.webView.getProgressBar().setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showDummyBookmark(String data) {
        Log.d("Dev_Bookmark", "Dev");
        if (ReflowableReaderFragment.getBookMarkView() != null) {
            BookMarkVO item = new BookMarkVO();
            item.setFolioID(session.AppSession.getInstance().getCurrentPage().getFolioID());
            item.setBookMarkPath(session.AppSession.getInstance().getCurrentPage().getBookmarkPath());
            item.setCFIBookMarkPath(session.AppSession.getInstance().getCurrentPage().getCFIBookMarkPath());
            item.setChaptername(session.AppSession.getInstance().getCurrentPage().getChaptertittle());
            item.setChapterID(session.AppSession.getInstance().getCurrentPage().getChapterID());
            ReflowableReaderFragment.getBookMarkView().setDataDummy(item, false);
            ReflowableReaderFragment.getBookMarkView().setVisibility(View.VISIBLE);
            Log.d("Dev_Bookmark", item.getBookmarkPath());
        }
    }

    @Override
    public void onRendererTap() {
        if (playerEventsListener != null && !SDKManager.getInstance().isModalPopupOpen()) {
            horizontal = SDKManager.getInstance().getReflowableEpubDirection().equalsIgnoreCase("HORIZONTAL");
            SDKManager.getInstance().setPageScrollFeatureOn(!horizontal);
            playerEventsListener.onTapofBookRenderer(null);
        }
    }

}
