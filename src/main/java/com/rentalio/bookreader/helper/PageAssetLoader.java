/*
 * Builds and clears the views that sit over one rendered page: link assets, activity-injection
 * answer fields, audio controls, custom annotations and text annotations. Most public starters
 * cancel or replace a task, then run a PageTask on GlobalThreadPool's executor with
 * pageView.getData() as its single PDFPage. The background step fills that page's link collection,
 * highlights, pens or annotations from the SDKManager singleton or the book's LinkDatabase. The
 * post step adds or removes children of the page's assets view group and invalidates the page.
 * Starters pass extra input to their tasks through fields (pendingLinks, loadAudioLinks,
 * targetLink), and the tasks read those fields only when they run, so a later call can change what
 * an earlier task does.
 */
package com.rentalio.bookreader.helper;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.rentalio.bookreader.factory.LinkFactory;
import com.rentalio.bookreader.renderer.PageTask;
import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.views.link.InlineAudioView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.InlineWebViewDialog;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkVideoView;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.datamodel.UserPageVO;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.epubreader.database.DatabaseManager;

import db.LinkDatabase;
import annotation.AnnotationOverlay;
import session.AppSession;
import app.highlight.CustomAssetView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageAssetLoader {

    /**
     * Page whose data object and assets view group every task reads and changes; all tasks share
     * this one PDFPage.
     */
    private final PageView pageView;
    /**
     * Supplies the database path and book ID for every LinkDatabase and annotation query below.
     */
    KitabooFixedBook book;
    /**
     * Holds only the most recently created LinkVideoView, because the link loops overwrite it once
     * per link.
     */
    private LinkVideoView videoView;
    /**
     * Set by loadLinkCollection and copied into the page by LinkCollectionTask in the background;
     * a second call before that task runs replaces it.
     */
    private ArrayList<LinkVO> pendingLinks;
    private VideoLinkLoadTask videoLinkTask;
    private boolean autoPlayFlag;
    /**
     * Read in AudioLinkLoadTask.onPostExecute to choose between adding audio views (true) and
     * removing them (false).
     */
    private boolean loadAudioLinks;
    private AudioLinkLoadTask audioLinkTask;
    private AudioLinkForVoTask audioVoTask;
    /**
     * Set by loadAudioLinkFor; AudioLinkForVoTask compares each audio link's ID with this link's
     * ID when it finishes.
     */
    private LinkVO targetLink;
    private AudioAutoPlayTask audioAutoPlayTask;
    private AudioSyncRefreshTask audioSyncTask;
    private ReadAloudLinkTask readAloudTask;
    /**
     * Like editFibView, this holds only the last viewer made, because each activity-injection link
     * gets a new one.
     */
    private LinkDropDownViewer dropDownViewer;
    private LinkEditFIBView editFibView;
    /**
     * Cancelled by cancelRunningTasks and startPageDataLoad when it is RUNNING, and replaced on
     * each startPageDataLoad.
     */
    PageDataLoadTask pageDataTask;
    /**
     * Stays null until the first loadLinkCollection; startPageDataLoad uses that null to detect
     * the first load.
     */
    private LinkCollectionTask linkCollectionTask;
    private PageLinksLoadTask pageLinksTask;

    /**
     * Starts no task; the page's data is read only when a start method runs, so it may be set on
     * the view after construction.
     */
    public PageAssetLoader(PageView view,KitabooFixedBook book ) {
        pageView = view;
        this.book=book;
        GlobalDataManager.getInstance().setView(view);
    }

    /**
     * Runs on the calling thread, not on the pool. The word collection is read for the page ID
     * only when it is null or empty, so a filled collection is kept; the database is opened and
     * closed even when nothing is read.
     */
    public void loadWordCollection() {
        LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
        if (pageView.getData().getWordColl() == null || pageView.getData().getWordColl().size() == 0) {
            pageView.getData().setWordColl(linkDatabase.getWordCollection(pageView.getData().getPageID()));
        }
        linkDatabase.close();
    }

    /**
     * Creates a new AudioAutoPlayTask every call, even when the condition below is false and the
     * task never runs.
     */
    public void startAudioAutoPlay() {
        cancelRunningTasks();
        audioAutoPlayTask = new AudioAutoPlayTask();

        // Because && binds tighter than ||, the task runs when page data exists and either global
        // auto-play is on with the current page ID equal to this page's, or read-aloud auto-play
        // is set, or read-to-me is set. Example: auto-play off, read-to-me on, any page ID: it
        // runs.
        if (pageView.getData() != null && (GlobalDataManager.getInstance().isAutoPlay() && GlobalDataManager.getInstance().getLocalBookData().getCurrentPageID() == pageView.getData().getPageID() || GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() || GlobalDataManager.getInstance().getLocalBookData().isReadToMe()))
            audioAutoPlayTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());

    }

    /**
     * Removes activity-injection views and views whose link type is null. Every child is cast to
     * app.reader.PageView, so the group must hold only app.reader.PageView children when this runs.
     */
    private void removeInjectedAssets() {
        if (pageView.getAssetsViewGroup() != null) {
            // Walking from the last index down keeps the indexes of children not yet visited
            // unchanged when one is removed.
            for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                View v = pageView.getAssetsViewGroup().getChildAt(j);
                app.reader.PageView assetView = (app.reader.PageView) v;

                if (assetView.getData().getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                    pageView.getAssetsViewGroup().removeView(v);
                }
                if (assetView.getData().getType()==null){
                    if (v!=null){
                        pageView.getAssetsViewGroup().removeView(v);
                    }else {
                        if (v.getParent()!=null&&v.getParent()!=null){
                            ((AnnotationOverlay)v.getParent()).removeView(v);
                        }
                    }

                }

            }

        }
        ArrayList<String> mFragmentJarJsonList = new ArrayList<>();
        mFragmentJarJsonList.add("YouTubePlayerSupportFragment");
    }
    /**
     * Removes only the activity-injection children, with the same backward walk as
     * removeInjectedAssets.
     */
    private void removeActivityInjectionViews() {
        if (pageView.getAssetsViewGroup() != null) {
            for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                View v = pageView.getAssetsViewGroup().getChildAt(j);
                // Every child is cast to app.reader.PageView, so a child of another class throws here.
                if (((app.reader.PageView) v).getData().getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                    pageView.getAssetsViewGroup().removeView(v);
                }

            }

        }

    }
    /**
     * getClass().equals matches the exact class, so a subclass of CustomAssetView is kept.
     */
    private void removeCustomAssetViews() {
        if (pageView.getAssetsViewGroup() != null) {
            for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                View v = pageView.getAssetsViewGroup().getChildAt(j);

                // A child of any class is allowed here, since nothing is cast.
                if (v.getClass().equals(CustomAssetView.class)) {
                    pageView.getAssetsViewGroup().removeView(v);
                }

            }

        }

    }

    /**
     * Exact-class matching for three types; a child's class equals at most one of them, so each
     * child is removed at most once.
     */
    private void removeTextAnnotationViews() {
        if (pageView.getAssetsViewGroup() != null) {
            for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                View v = pageView.getAssetsViewGroup().getChildAt(j);

                if (v.getClass().equals(ScalableEditText.class)) {
                    pageView.getAssetsViewGroup().removeView(v);
                }
                if (v.getClass().equals(CustomFloatingActionButton.class)) {
                    pageView.getAssetsViewGroup().removeView(v);
                }
                if (v.getClass().equals(CustomAnnotationsView.class)) {
                    pageView.getAssetsViewGroup().removeView(v);
                }
            }

        }

    }


    /**
     * Cancels only the audio auto-play and page-data tasks, and only while their status is
     * RUNNING; a task still PENDING in the executor queue, and every other task kind, keeps going.
     * cancel(true) interrupts the worker thread, and AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    public void cancelRunningTasks() {

        if (audioAutoPlayTask != null && audioAutoPlayTask.getStatus() == AsyncTask.Status.RUNNING) {
            audioAutoPlayTask.cancel(true);
        }
        if (pageDataTask != null && pageDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            pageDataTask.cancel(true);
        }

    }

    /**
     * Runs the refresh only when the SDK's current audio-playing folio ID equals this page's folio
     * ID; that SDK value is the receiver of equals, so it must be non-null here.
     */
    public void startAudioSyncTask() {
        cancelRunningTasks();
        audioSyncTask = new AudioSyncRefreshTask();

        if (pageView.getData() != null && SDKManager.getInstance().getCurrentAudioPlayingFolioID().equals(pageView.getData().getFolioID()))
            audioSyncTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
    }


    /**
     * Has no body, so reloadPage does only the links reload.
     */
    public void onPageHidden() {
    }


    /**
     * Cancels a running page-data task first, so at most one of these tasks is running once this
     * returns.
     */
    public void startPageDataLoad() {
        if (pageDataTask != null && pageDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            pageDataTask.cancel(true);
        }
        pageDataTask = new PageDataLoadTask();
        // PageDataLoadTask reads pdfPages[0] and checks it for null before it reads the folio ID.
        pageDataTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
        // the first load also shows the links read with the page
        if (linkCollectionTask == null && pageView.getData() != null) {
            loadLinkCollection(pageView.getData().getLinkCollection());
        }
    }

    /**
     * Re-reads every link of the folio from the database through PageLinksLoadTask, which blanks
     * saved answers and in review mode applies the assessment's answers.
     */
    public void reloadPage() {
        onPageHidden();
        startPageLinksLoad(pageView.getData());
    }

    /**
     * Unlike startAudioAutoPlay this runs with no condition. Page data may be null, since
     * AudioAutoPlayTask never reads its argument.
     */
    public void startAudioAutoPlayTask() {
        cancelRunningTasks();
        audioAutoPlayTask = new AudioAutoPlayTask();
        audioAutoPlayTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
    }

    /**
     * loadAudioLinks is stored before the task starts and read only when it finishes. The folio
     * comparison ignores case, so "p12" matches a page folio of "P12"; folioID must be non-null.
     */
    public void loadAudioLinksForFolio(String folioID, boolean loadAudio) {
        loadAudioLinks = loadAudio;
        cancelRunningTasks();
        audioLinkTask = new AudioLinkLoadTask();
        if (pageView.getData() != null && folioID.equalsIgnoreCase(pageView.getData().getFolioID()))
            audioLinkTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());

    }
    /**
     * link and its folio ID must be non-null; the task starts only when that folio matches this
     * page's, ignoring case.
     */
    public void loadAudioLinkFor(LinkVO link) {
        targetLink = link;
        cancelRunningTasks();
        audioVoTask = new AudioLinkForVoTask();
        if (pageView.getData() != null && link.getFolioID().equalsIgnoreCase(pageView.getData().getFolioID()))
            audioVoTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());

    }

    /**
     * Running tasks are cancelled even when SDK auto-play is off, in which case no new task
     * starts. Otherwise the video task starts only when the SDK's current audio folio ID equals
     * this page's.
     */
    public void startVideoLoad(boolean autoPlay) {
        cancelRunningTasks();
        autoPlayFlag = autoPlay;
        if (SDKManager.getInstance().isAutoPlay()) {
            videoLinkTask = new VideoLinkLoadTask();
            if (pageView.getData() != null && SDKManager.getInstance().getCurrentAudioPlayingFolioID().equals(pageView.getData().getFolioID()))
                videoLinkTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
        }
    }

    /**
     * Same folio check as startAudioSyncTask; the SDK's current folio ID must be non-null.
     */
    public void startReadAloudTask() {
        cancelRunningTasks();
        readAloudTask = new ReadAloudLinkTask();
        if (pageView.getData() != null && SDKManager.getInstance().getCurrentAudioPlayingFolioID().equals(pageView.getData().getFolioID()))
            readAloudTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
    }

    /**
     * The list reference is stored in pendingLinks, and LinkCollectionTask later passes that same
     * reference to setLinkCollection. A running collection task is cancelled before the new one
     * starts.
     */
    public void loadLinkCollection(ArrayList<LinkVO> linkVOArrayList) {
        pendingLinks = linkVOArrayList;
        if (linkCollectionTask != null && linkCollectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            linkCollectionTask.cancel(true);
        }
        linkCollectionTask = new LinkCollectionTask();
        linkCollectionTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
    }


    /**
     * Unlike the other starters, nothing is cancelled before a new PageLinksLoadTask is launched,
     * and the task is given pageView.getData().
     */
    private void startPageLinksLoad(PDFPage data) {
        pageLinksTask = new PageLinksLoadTask();
        pageLinksTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, pageView.getData());
    }

    /**
     * Does its work on the main thread: onPreExecute clears activity-injection and null-typed
     * asset views, and onPostExecute redraws. The background step only returns true.
     */
    private class AudioAutoPlayTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            return true;
        }

        @Override
        protected void onPreExecute() {

            removeInjectedAssets();
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            pageView.postInvalidate();
        }

        /**
         * Every task in this loader returns 4 here, so none differs from another by this value.
         */
        @Override
        public int getPriority() {
            return 4;
        }
    }

    /**
     * Fills the page's links in the background like the other audio tasks, then adds at most the
     * views of audio links whose ID matches the SDK's TOC-selected link.
     */
    private class VideoLinkLoadTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            // The argument is the same PDFPage that pageView.getData() returns, so folioID is this
            // page's folio.
            PDFPage page = pdfPages[0];
            String folioID = page.getFolioID();

            if (pageView.getData() != null) {
                // A non-empty SDK audio-sync list always replaces the page's links. The database
                // is read only when the collection is still null, and then by this page's folio ID.
                if (SDKManager.getInstance().getCurrentPageAudioSyncList() != null && SDKManager.getInstance().getCurrentPageAudioSyncList().size() > 0) {
                    pageView.getData().setLinkCollection(SDKManager.getInstance().getCurrentPageAudioSyncList());
                }
                if (pageView.getData().getLinkCollection() == null) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkVOs = linkDatabase.getLinksByFolio(folioID);
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkVOs);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            if (pageView.getData() != null) {

                // Runs on the main thread, after the background step has set the collection.
                for (LinkVO link : pageView.getData().getLinkCollection()) {
                    app.reader.PageView assetView = null;
                    // A link ID of 0 never gets a view. Example: an AUDIO link with ID 57 and a
                    // TOC-selected ID of 57 gets a new LinkVideoView and an asset view built with
                    // true as the fourth argument; an AUDIO link with ID 58 gets nothing.
                    if (link.getType() == LinkVO.LinkType.AUDIO && link.getLinkID() != 0) {
                        if (link.getLinkID() == SDKManager.getInstance().getTocSelectLinkId()) {
                            videoView = new LinkVideoView(pageView.getContext(), false);
                            link.setLinkView(videoView, null, null, null, null, null, null, null, null);
                            assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), true,book);
                            // Logs the local sequence number of each link that was given a view.
                            Log.d("AssetLoader", "" + link.getLocalSequenceNumber());

                        }
                    }
                    if (assetView != null && pageView.getAssetsViewGroup() != null)
                        pageView.getAssetsViewGroup().addView((View) assetView);
                }
            }
            pageView.postInvalidate();
        }

        @Override
        public int getPriority() {
            return 4;
        }

    }

    /**
     * The background step only moves pendingLinks into the page; onPostExecute then gives each
     * link a view by type and inline flag and adds the asset views that LinkFactory returns.
     */
    private class LinkCollectionTask extends PageTask<PDFPage, Void, Boolean> {


        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            // Runs on a pool thread, so the page's collection is replaced off the main thread
            // before onPostExecute reads it.
            if (pageView != null && pageView.getData() != null && pageView.getData() != null) {
                pageView.getData().setLinkCollection(pendingLinks);
            }
            return true;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            // A null or empty collection adds nothing, but the page is still invalidated below.
            if (pageView.getData() != null && pageView.getData().getLinkCollection() != null && pageView.getData().getLinkCollection().size() > 0) {

                if (pageView != null && pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                    for (LinkVO link : pageView.getData().getLinkCollection()) {
                        // A fresh LinkVideoView is made for every link, including links that end
                        // up with another view or with none.
                        videoView = new LinkVideoView(pageView.getContext(), false);
                        // Inline links get the view that plays them in their box (the classes
                        // LinkFactory casts them to); the others get the link icon.
                        if (link.getType() == LinkVO.LinkType.VIDEO || link.getType() == LinkVO.LinkType.KALTURASTREAMING || link.getType() == LinkVO.LinkType.HTML_WRAP || link.getType() == LinkVO.LinkType.WEB_ADDRESSES) {
                            if (!link.isInline()) {
                                link.setLinkView(videoView, null, null, null, null, null, null, null, null);
                            } else if (link.getType() == LinkVO.LinkType.VIDEO || link.getType() == LinkVO.LinkType.KALTURASTREAMING) {
                                link.setLinkView(null, null, new InlineVideoPlayer(pageView.getContext(), false), null, null, null, null, null, null);
                            } else {
                                link.setLinkView(null, null, null, null, null, null, null, new InlineWebViewDialog(pageView.getContext()), null);
                            }
                        } else if (link.getType() == LinkVO.LinkType.AUDIO) {
                            if (!link.isInline()) {
                                link.setLinkView(videoView, null, null, null, null, null, null, null, null);
                            } else {
                                link.setLinkView(null, null, null, null, null, null, null, null, new InlineAudioView(pageView.getContext()));
                            }
                        } else if (!link.isInline() && link.getType() != LinkVO.LinkType.ACTIVITY_INJECTION && link.getType() != LinkVO.LinkType.GLOSSARY) {
                            link.setLinkView(videoView, null, null, null, null, null, null, null, null);
                        }
                        // Called for every link, including links with no view set here; a null
                        // result is skipped.
                        app.reader.PageView assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                        if (assetView != null && pageView.getAssetsViewGroup() != null) {
                            // ViewGroup.addView throws IllegalStateException when the view already
                            // has a parent; catching it lets the loop go on to the next link.
                            try {
                                pageView.getAssetsViewGroup().addView((View) assetView);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }
            pageView.postInvalidate();

        }

        @Override
        public int getPriority() {
            return 4;
        }

    }

    /**
     * Fills the page's links in the background, then on the main thread may re-read them and adds
     * views for AUDIO and AUDIO_SYNC links only.
     */
    private class ReadAloudLinkTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            PDFPage page = pdfPages[0];
            String folioID = page.getFolioID();


            if (pageView.getData() != null) {
                // A non-empty SDK audio-sync list replaces the links; the database is read by
                // folio only when the collection is still null.
                if (SDKManager.getInstance().getCurrentPageAudioSyncList() != null && SDKManager.getInstance().getCurrentPageAudioSyncList().size() > 0) {
                    pageView.getData().setLinkCollection(SDKManager.getInstance().getCurrentPageAudioSyncList());
                }
                if (pageView.getData().getLinkCollection() == null) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkVOs = linkDatabase.getLinksByFolio(folioID);
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkVOs);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successLink) {
            if (pageView.getData() != null) {
                // When GlobalDataManager asks for link data, the links are read again here on the
                // main thread and replace whatever the background step set.
                if (GlobalDataManager.getInstance().isLinkDataNeeded()) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkCollection = linkDatabase.getLinks(pageView.getData().getFolioID(), false, "", book.getBookID());
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkCollection);
                }

                if (pageView.getData().getLinkCollection() != null && pageView.getData().getLinkCollection().size() > 0) {

                    if (pageView != null && pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                        for (LinkVO link : pageView.getData().getLinkCollection()) {
                            // Only audio and audio-sync links get views; all other types are
                            // skipped without change.
                            if (link.getType() == LinkVO.LinkType.AUDIO || link.getType() == LinkVO.LinkType.AUDIO_SYNC) {
                                app.reader.PageView assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                                if (assetView != null && pageView.getAssetsViewGroup() != null) {
                                    try {
                                        pageView.getAssetsViewGroup().addView((View) assetView);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                }

            }
            pageView.postInvalidate();
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }

    /**
     * Refreshes the page's links in the background, then removes every audio and audio-sync view;
     * it adds none.
     */
    private class AudioSyncRefreshTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            PDFPage page = pdfPages[0];
            String folioID = page.getFolioID();

            if (pageView.getData() != null) {
                if (SDKManager.getInstance().getCurrentPageAudioSyncList() != null && SDKManager.getInstance().getCurrentPageAudioSyncList().size() > 0) {
                    pageView.getData().setLinkCollection(SDKManager.getInstance().getCurrentPageAudioSyncList());
                }

                if (pageView.getData().getLinkCollection() == null) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkVOs = linkDatabase.getLinksByFolio(folioID);
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkVOs);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            if (pageView.getAssetsViewGroup() != null) {
                for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                    View v = pageView.getAssetsViewGroup().getChildAt(j);
                    // Every child of the assets group must be an app.reader.PageView here, or the
                    // cast throws.
                    app.reader.PageView assetView = (app.reader.PageView) v;
                    if (assetView.getData().getType() == LinkVO.LinkType.AUDIO_SYNC || assetView.getData().getType() == LinkVO.LinkType.AUDIO)
                        pageView.getAssetsViewGroup().removeView(v);
                }
            }
            pageView.postInvalidate();

        }

        @Override
        public int getPriority() {
            return 4;
        }
    }

    /**
     * Same background fill as the other audio tasks; the post step adds or removes audio views
     * depending on loadAudioLinks.
     */
    private class AudioLinkLoadTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            PDFPage page = pdfPages[0];
            String folioID = page.getFolioID();

            if (pageView.getData() != null) {
                if (SDKManager.getInstance().getCurrentPageAudioSyncList() != null && SDKManager.getInstance().getCurrentPageAudioSyncList().size() > 0) {
                    pageView.getData().setLinkCollection(SDKManager.getInstance().getCurrentPageAudioSyncList());
                }

                if (pageView.getData().getLinkCollection() == null) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkVOs = linkDatabase.getLinksByFolio(folioID);
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkVOs);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successLink) {


            // loadAudioLinks is read now, not when the task started, so a later
            // loadAudioLinksForFolio call before this finishes decides the branch.
            if (loadAudioLinks) {
                if (pageView.getData() != null) {

                    if (pageView.getData().getLinkCollection() != null && pageView.getData().getLinkCollection().size() > 0) {

                        if (pageView != null && pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                            for (LinkVO link : pageView.getData().getLinkCollection()) {
                                // Example: links of types AUDIO, AUDIO_SYNC and VIDEO give two
                                // added views; the VIDEO link is skipped.
                                if (link.getType() == LinkVO.LinkType.AUDIO || link.getType() == LinkVO.LinkType.AUDIO_SYNC) {
                                    app.reader.PageView assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                                    if (assetView != null && pageView.getAssetsViewGroup() != null) {
                                        try {
                                            pageView.getAssetsViewGroup().addView((View) assetView);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                    }
                }
            } else {
                // This else pairs with loadAudioLinks. With loadAudioLinks false, audio views are
                // removed and nothing is added.
                if (pageView.getAssetsViewGroup() != null) {
                    for (int j = pageView.getAssetsViewGroup().getChildCount() - 1; j >= 0; j--) {
                        View v = pageView.getAssetsViewGroup().getChildAt(j);
                        // The same cast rule holds: each child must be an app.reader.PageView.
                        app.reader.PageView assetView = (app.reader.PageView) v;
                        if (assetView.getData().getType() == LinkVO.LinkType.AUDIO_SYNC || assetView.getData().getType() == LinkVO.LinkType.AUDIO) {
                            pageView.getAssetsViewGroup().removeView(v);
                        }
                    }
                }
            }
            pageView.postInvalidate();
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }
    /**
     * Adds the view of one requested audio link. Example: targetLink ID 12 with page links AUDIO
     * 12 and AUDIO_SYNC 13 adds only link 12's view.
     */
    private class AudioLinkForVoTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            PDFPage page = pdfPages[0];
            String folioID = page.getFolioID();

            if (pageView.getData() != null) {
                // The SDK list replaces the page's links before the match, so targetLink is looked
                // up in that list when it is non-empty.
                if (SDKManager.getInstance().getCurrentPageAudioSyncList() != null && SDKManager.getInstance().getCurrentPageAudioSyncList().size() > 0) {
                    pageView.getData().setLinkCollection(SDKManager.getInstance().getCurrentPageAudioSyncList());
                }

                if (pageView.getData().getLinkCollection() == null) {
                    LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
                    ArrayList<LinkVO> linkVOs = linkDatabase.getLinksByFolio(folioID);
                    linkDatabase.close();
                    pageView.getData().setLinkCollection(linkVOs);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            if (pageView.getData() != null) {

                if (pageView.getData().getLinkCollection() != null && pageView.getData().getLinkCollection().size() > 0) {

                    if (pageView != null && pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                        for (LinkVO link : pageView.getData().getLinkCollection()) {
                            // targetLink is read at finish time, so a later loadAudioLinkFor call
                            // changes which link is matched.
                            if (link.getType() == LinkVO.LinkType.AUDIO || link.getType() == LinkVO.LinkType.AUDIO_SYNC) {
                                // only the requested link gets its view
                                if (targetLink.getLinkID()==link.getLinkID()) {
                                    app.reader.PageView assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                                    if (assetView != null && pageView.getAssetsViewGroup() != null) {
                                        try {
                                            pageView.getAssetsViewGroup().addView((View) assetView);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        }
                }

            }
            pageView.postInvalidate();
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }

    /**
     * Merges the SDK's highlights, pen marks, protractor data and saved text annotations into the
     * page off the main thread, then on the main thread adds the activity-injection,
     * custom-annotation and text-annotation views.
     */
    private class PageDataLoadTask extends PageTask<PDFPage, Void, Boolean> {

        /**
         * Opened in onPreExecute and closed in either onCancelled or onPostExecute; AsyncTask
         * calls only one of those, so it is closed once.
         */
        LinkDatabase linkDatabase;

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {

            PDFPage page = pdfPages[0];
            // A null page or an empty folio ID skips all loading, but the task still returns true
            // and reaches onPostExecute.
            if (page != null && !page.getFolioID().isEmpty()) {
                if (pdfPages[0].getFolioID().equals(pdfPages[0].getFolioID())) {
                    int colSize = pdfPages[0].getWordColl().size(); // result unused

                    // SDK highlights replace the page's highlights only when the SDK returns a
                    // list; otherwise the page's own list is kept.
                    if (SDKManager.getInstance().getAllHighlightVO(pdfPages[0].getFolioID()) != null)
                        pdfPages[0].setHighlightColl(SDKManager.getInstance().getAllHighlightVO(pdfPages[0].getFolioID()));
                    // A saved highlight keeps only its word range; its words are the page's.
                    for (HighlightVO highlight : pdfPages[0].getHighlightColl()) {
                        // Only highlights with no words yet are filled, so calling this again does
                        // not add the same words twice. The range is inclusive: start 5 and end 8
                        // over word IDs 4 to 9 adds words 5, 6, 7 and 8.
                        if (highlight.getWordRectVos().isEmpty()) {
                            for (WordRectVO word : pdfPages[0].getWordColl()) {
                                if (word.getWordID() >= highlight.getStartWordId() && word.getWordID() <= highlight.getEndWordId()) {
                                    highlight.getWordRectVos().add(word);
                                }
                            }
                        }
                    }

                    // Pen marks and protractor data follow the same rule: replaced only when the
                    // SDK returns a non-null value.
                    if (SDKManager.getInstance().getAllPenMarkerVO(pdfPages[0].getFolioID()) != null)
                        pdfPages[0].setPenColl(SDKManager.getInstance().getAllPenMarkerVO(pdfPages[0].getFolioID()));

                    if (SDKManager.getInstance().getAllProtractorData(pdfPages[0].getFolioID()) != null)
                        pdfPages[0].setProtractorCollection(SDKManager.getInstance().getAllProtractorData(pdfPages[0].getFolioID()));

                    // Saved text annotations are always replaced, read by book ID, current user ID
                    // and folio ID.
                    pdfPages[0].setAnnotationsList(DatabaseManager.getInstance(pageView.getContext()).getTextAnnotations(book.getBookID(), KitabooSDKModel.getInstance().getUserID(), pdfPages[0].getFolioID()));

                    // The per-folio annotation list changes only when text annotations are enabled
                    // and the SDK map has an entry for this folio; otherwise the earlier list
                    // stays.
                    if (SDKManager.getInstance().isTextAnnotationEnable()) {
                        if (SDKManager.getInstance().getAnnotationVOByFolioID().get(pdfPages[0].getFolioID()) != null)
                            pdfPages[0].setAnnotationListByFolio(SDKManager.getInstance().getAnnotationVOByFolioID().get(pdfPages[0].getFolioID()));
                    }

                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {

            // Old custom, text-annotation and injected views are cleared on the main thread before
            // the background step starts, so the post step adds onto a cleared group.
            removeCustomAssetViews();
            removeTextAnnotationViews();
            removeInjectedAssets();
            linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(Boolean successLink) {
            linkDatabase.close();
            super.onCancelled(successLink);
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            // Closed first, so the database is released even when the assets group is missing and
            // nothing is added.
            linkDatabase.close();
            if (pageView != null && pageView.getAssetsViewGroup() != null) {
                pageView.postInvalidate();
                // View.post queues the block on the main thread's message queue, so the views are
                // added after this callback returns.
                pageView.post(()-> {

                    if (pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                        for (LinkVO link : pageView.getData().getLinkCollection()) {
                            if (link.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                                // Answers are blanked when clear-all was clicked or is waiting,
                                // and only when no class is associated.
                                if ((SDKManager.getInstance().isClearAllClicked() || SDKManager.getInstance().isClearAllWaitReq()) && !SDKManager.getInstance().isClassAssociated()){
                                    link.setUserAnswer("");
                                }
                                // Compared without case to "dropdown"; any other value, empty
                                // included, gets the fill-in-blank edit view, and the type must be
                                // non-null.
                                if (link.getActivityInjectionType().equalsIgnoreCase("dropdown")) {
                                    dropDownViewer = new LinkDropDownViewer(pageView.getContext());
                                    link.setLinkView(null, null, null, dropDownViewer, null, null, null, null, null);
                                } else {
                                    editFibView = new LinkEditFIBView(pageView.getContext());
                                    link.setLinkView(null, null, null, null, editFibView, null, null, null, null);
                                }
                                app.reader.PageView assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                                if (assetView != null && pageView.getAssetsViewGroup() != null)
                                    pageView.getAssetsViewGroup().addView((View) assetView);

                            }
                        }

                    // One CustomAnnotationsView is made per saved annotation; a failing one is
                    // printed and skipped, and the rest are still added.
                    if (pageView.getData() != null && pageView.getData().getAnnotationsList() != null)
                        for (CustomAnnotationsVO annotationsVO : pageView.getData().getAnnotationsList()) {

                            try {
                                CustomAnnotationsView customAnnotationsView = new CustomAnnotationsView(pageView.getContext(), annotationsVO);
                                pageView.getAssetsViewGroup().addView((View) customAnnotationsView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    // restore the text annotations of this folio and their edit properties
                    if (pageView.getData() != null && pageView.getData().getAnnotationListByFolio() != null)
                        for (ScalableEditText scalableEditText1 : pageView.getData().getAnnotationListByFolio()) {
                            {

                                try {
                                    // Missing frame keys default to 0. Example: {"x":40,"y":100}
                                    // gives x1 40, y1 100, width 0 and height 0. A value that
                                    // getInt can't read throws JSONException, which is caught, and
                                    // the view keeps whatever was set before the failure.
                                    JSONObject jsonObject1 = scalableEditText1.getAnnotationFrame();
                                    scalableEditText1.setX1(jsonObject1.has("x") ? (int) jsonObject1.getInt("x") : 0);
                                    scalableEditText1.setY1(jsonObject1.has("y") ? (int) jsonObject1.getInt("y") : 0);
                                    int width = jsonObject1.has("width") ? jsonObject1.getInt("width") : 0;
                                    int height = jsonObject1.has("height") ? jsonObject1.getInt("height") : 0;
                                    scalableEditText1.setCustomWidth(width);
                                    scalableEditText1.setCustomHeight(height);
                                    scalableEditText1.setEdittextTextColor(scalableEditText1.getEdittextTextColor());
                                    scalableEditText1.setEdittextBackgroundColor(scalableEditText1.getEdittextBackgroundColor());
                                    scalableEditText1.setmEnteredText(scalableEditText1.getmEnteredText());
                                    scalableEditText1.setCustomTextAlignment(scalableEditText1.getCustomTextAlignment());
                                    scalableEditText1.setEnabled(false);
                                    scalableEditText1.curserInvisible();
                                    scalableEditText1.updateData();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            // Sits outside the try, so the view is added even when restoring its
                            // frame failed; an exception from addView here is not caught.
                            pageView.getAssetsViewGroup().addView(scalableEditText1);
                        }

                    // The delete button held by the page data is added whenever it is non-null.
                    if (pageView.getData() != null && pageView.getData().getTextAnnotationDeleteButton() != null)
                        pageView.getAssetsViewGroup().addView(pageView.getData().getTextAnnotationDeleteButton());

                    pageView.postInvalidate();
                });

                // The flag resets below run right after the block is posted, before that block
                // executes.
                super.onPostExecute(successLink);
                if (SDKManager.getInstance().isClearAllClicked()) {
                    SDKManager.getInstance().setClearAllClicked(false);
                }
                if (AppSession.getInstance().isPending()) {
                    AppSession.getInstance().setPending(false);
                }
            }

        }

        @Override
        public int getPriority() {
            return 4;
        }



    }

    /**
     * Reloads the folio's links from the database with answers blanked, and in review mode
     * re-applies the assessment's submitted answers; after a 1.5-second delay it adds the
     * activity-injection views and refreshes pen marks.
     */
    private class PageLinksLoadTask extends PageTask<PDFPage, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PDFPage... pdfPages) {


            PDFPage page = pdfPages[0];
            String folioID = page != null ? page.getFolioID() : null;
            UserPageVO userPageVO;
            // This task opens its own database and closes it at the end of the background step,
            // with no field shared with other tasks.
            final LinkDatabase linkDatabase = LinkDatabase.open(pageView.getContext(), book.getBookDbPath());

            if (pageView.getData() != null) {

                ArrayList<LinkVO> linkCollection = linkDatabase.getLinks(pageView.getData().getFolioID(), false, "", book.getBookID());
                for (LinkVO link : linkCollection) {
                    // Links with ID 0 keep their stored answer; every other link's answer is
                    // blanked.
                    if (link.getLinkID() != 0) {
                        link.setUserAnswer("");
                    }
                }
                pageView.getData().setLinkCollection(linkCollection);

                // Highlights are replaced by what clearHighlightVO returns, only when the SDK has
                // highlights for this folio.
                if (SDKManager.getInstance().getAllHighlightVO(pdfPages[0].getFolioID()) != null) {
                    pageView.getData().setHighlightColl(SDKManager.getInstance().clearHighlightVO(pageView.getData().getFolioID()));
                }

                if (GlobalDataManager.getInstance().isReviewMode()) {
                    if (pageView.getData().getLinkCollection() != null) {
                        for (LinkVO link : pageView.getData().getLinkCollection()) {
                            // Activity-injection answers and submitted flags are cleared first, so
                            // only links in the assessment end up submitted.
                            if (link.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                                link.setUserAnswer("");
                                link.setSubmitted(false);
                            }
                        }

                        // apply the submitted answers of the assessment to the matching links
                        userPageVO = GlobalDataManager.getInstance().getAssessment(folioID);
                        // The assessment for the folio must be non-null. Example: an assessment
                        // link with ID 30 and answer "4" marks page link 30 submitted with answer
                        // "4" and copies its math-view flag.
                        for (int i = 0; i < userPageVO.getLinkCollection().size(); i++) {
                            for (LinkVO link : pageView.getData().getLinkCollection()) {
                                if (link.getLinkID() == userPageVO.getLinkCollection().get(i).getLinkID()) {
                                    link.setSubmitted(true);
                                    link.setUserAnswer(userPageVO.getLinkCollection().get(i).getUserAnswer());
                                    link.setmIsMathView(userPageVO.getLinkCollection().get(i).ismIsMathView());
                                }
                            }
                        }
                        // The rebuilt list keeps every link, in database order.
                        ArrayList<LinkVO> linkCollectionList = new ArrayList<LinkVO>(pageView.getData().getLinkCollection());
                        pageView.getData().setLinkCollection(linkCollectionList);

                    }
                } else {
                    // Outside review mode, the collection set above is replaced by a second read
                    // of the same query, with answers again blanked for nonzero IDs.
                    ArrayList<LinkVO> linkCollection1 = linkDatabase.getLinks(pageView.getData().getFolioID(), false, "", book.getBookID());
                    for (LinkVO link : linkCollection1) {
                        if (link.getLinkID() != 0) {
                            link.setUserAnswer("");
                        }
                    }
                    pageView.getData().setLinkCollection(linkCollection1);
                }

            }
            linkDatabase.close();
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Clears all four kinds of asset view on the main thread before the background step,
            // but only when page data exists with a non-empty folio ID.
            if (pageView.getData() != null && !pageView.getData().getFolioID().isEmpty() && pageView.getData().getFolioID().equals(pageView.getData().getFolioID())) {

                SDKManager.getInstance().getAllHighlightVO(pageView.getData().getFolioID());

                removeTextAnnotationViews();
                removeActivityInjectionViews();
                removeCustomAssetViews();
                removeInjectedAssets();
            }
        }

        @Override
        protected void onPostExecute(Boolean successLink) {

            // The block runs on the main looper 1500 ms after the background step ends.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The if on the next line is this if's only body, so pen marks are refreshed only
                // when the folio ID is non-empty and the SDK has pen marks for it.
                if (pageView.getData() != null && pageView.getData().getFolioID() != null && !"".equalsIgnoreCase(pageView.getData().getFolioID()) && pageView.getData().getFolioID().equals(pageView.getData().getFolioID()))
                    if (SDKManager.getInstance().getAllPenMarkerVO(pageView.getData().getFolioID())!=null) {
                    pageView.getData().setPenColl(SDKManager.getInstance().getAllPenMarkerVO(pageView.getData().getFolioID()));
                }

                if (pageView.getData() != null && pageView.getData().getLinkCollection() != null)
                    for (LinkVO link : pageView.getData().getLinkCollection()) {
                        if (link.getType() == LinkVO.LinkType.ACTIVITY_INJECTION) {
                            // Same view choice as in PageDataLoadTask: "dropdown" in any case gets
                            // the drop-down viewer, and every other type gets the fill-in-blank
                            // view.
                            if (link.getActivityInjectionType().equalsIgnoreCase("dropdown")) {
                                dropDownViewer = new LinkDropDownViewer(pageView.getContext());
                                link.setLinkView(null, null, null, dropDownViewer, null, null, null, null, null);
                            } else {
                                editFibView = new LinkEditFIBView(pageView.getContext());
                                link.setLinkView(null, null, null, null, editFibView, null, null, null, null);
                            }
                            app.reader.PageView assetView;
                            if (link.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()) {
                                assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);
                            } else {
                                assetView = LinkFactory.createAssetView(pageView.getContext(), link, link.getLinkView(), false,book);

                            }
                            if (assetView != null && pageView.getAssetsViewGroup() != null)
                                pageView.getAssetsViewGroup().addView((View) assetView);
                        }

                    }
                // Invalidated after the views are added, so the page redraws with them.
                pageView.postInvalidate();
            }, 1500);

        }

        @Override
        public int getPriority() {
            return 4;
        }

    }
}
