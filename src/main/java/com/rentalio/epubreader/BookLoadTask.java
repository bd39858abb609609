/*
 * Runs in three steps. The constructor keeps the book's id, folder and encryption flag.
 * doInBackground parses the book and writes the results into the AppSession and SDKManager
 * singletons. onPostExecute then tells the listener. Those singletons are shared with the rest of
 * the reader, so each list and map here is cleared before it is refilled, leaving nothing from a
 * book opened earlier. The result is true only when every step ran without an exception; on false,
 * openBook is not called and the singletons may be left half filled.
 */
package com.rentalio.epubreader;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.datamodel.AudioVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import loader.TocLoader;
import logging.ErrorLogger;
import session.AppSession;
import types.EpubType;

/**
 * Opens an unpacked reflowable EPUB (the folder holding META-INF/container.xml) off the main
 * thread: TocLoader reads its OPF and navigation, and the session's book, the session and the SDK
 * manager get what the reader needs (book id, path, encryption, title, spine and manifest, table
 * of contents, the OPF folder as the base URL of the pages, the media overlays read aloud). Then
 * the listener's openBook runs on the main thread. A book that cannot be read is logged and not
 * opened.
 */
public class BookLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Told on the main thread once the book has been read.
     */
    public interface BookLoadListener {
        void openBook();
    }

    private final Context context;
    private final BookLoadListener listener;
    private final long bookId;
    private final String bookPath;
    private final boolean isEncrypt;

    public BookLoadTask(Context context, BookLoadListener listener, long bookId, String bookPath, boolean isEncrypt) {
        this.context = context;
        this.listener = listener;
        this.bookId = bookId;
        this.bookPath = bookPath;
        this.isEncrypt = isEncrypt;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            TocLoader tocLoader = TocLoader.getInstance();
            // load parses the book first; getBookData and getTocEntries then read what that same
            // TocLoader instance parsed, so they must come after it.
            TableOfContent toc = tocLoader.load(bookPath);
            TocLoader.BookData data = tocLoader.getBookData();
            ArrayList<TableOfContentVO> tocEntries = tocLoader.getTocEntries();

            // The session's existing book is changed in place, not replaced, so any field not set
            // below keeps its earlier value.
            BookVO book = AppSession.getInstance().getBook();
            book.setBookID(bookId);
            book.setBookFilePath(bookPath);
            book.setEncrypt(isEncrypt);
            book.setBookType(BOOK_TYPE.EPUB);
            book.seteBooktype(EBookType.REFLOWEPUB);
            book.setEpubType(EpubType.REFLOWABLE);
            book.setmIsFixedLayout(false);
            // A book whose OPF has no title keeps the title it had before.
            if (data.getTitle() != null) {
                book.setBookTitle(data.getTitle());
            }
            // An ISBN already on the book wins; only a missing one is taken from SDKManager.
            if (book.getBookISBN() == null) {
                book.setBookISBN(SDKManager.getInstance().getCurrentBookISBN());
            }
            // Author, publisher and language are set even when null, replacing any earlier values.
            book.setAuthorName(data.getAuthor());
            book.setPublisher(data.getPublisher());
            book.setLanguage(data.getLanguage());
            book.setSpineList(data.getSpineIds());
            book.setManifestList(data.getManifestList());
            book.setManifestIDs(data.getManifest());
            book.setTocdata(tocEntries);

            AppSession.getInstance().setBasePath(bookPath);
            AppSession.getInstance().setOpfDirectory(data.getOpfDirectory());
            AppSession.getInstance().setTocList(tocEntries);

            SDKManager sdk = SDKManager.getInstance();
            sdk.setBaseUrlReflowableEpub(data.getBasePath());
            sdk.getManifestIDsList().clear();
            sdk.getManifestIDsList().addAll(data.getManifestList());
            sdk.getManifestIDsMap().clear();
            for (BookVO.Manifest manifest : data.getManifestList()) {
                // Keyed by the file name alone: an href "Text/ch1.xhtml" gives the key
                // "ch1.xhtml". Two items with the same file name in different folders share one
                // key, and the later one in the manifest list wins.
                sdk.getManifestIDsMap().put(new File(manifest.href).getName(), manifest.href);
            }
            sdk.setTocdata(tocEntries);
            HashMap<String, TableOfContentVO> tocByFile = sdk.getMaptocdata();
            tocByFile.clear();
            for (TableOfContentVO entry : tocEntries) {
                // Only the first TOC entry for each base URL is kept, so a file with several
                // entries maps to the one listed first.
                if (!tocByFile.containsKey(entry.getmBaseUrl())) {
                    tocByFile.put(entry.getmBaseUrl(), entry);
                }
            }
            readMediaOverlays(sdk, data, toc);
            return true;
        } catch (Exception e) {
            // Any failure lands here, including a null from data the book lacks or a failed cast
            // in readMediaOverlays. It is logged with the path and gives false, so the book is not
            // opened.
            ErrorLogger.getInstance().log("KitabooSDK", "reflowable book not read: " + bookPath, e);
            return false;
        }
    }

    /**
     * The chapters' media overlays: mediaOverlayMap gives a chapter's SMIL item, audioVOS the
     * words read aloud in book order, audioSyncSrcMap the words of each audio file (by its full
     * path, in allaudioSrcList). The pages' word list made from the last book's audioVOS goes.
     */
    private void readMediaOverlays(SDKManager sdk, TocLoader.BookData data, TableOfContent toc) {
        // All audio state is reset first, so a book without media overlays leaves every one of
        // these empty.
        sdk.setAllAudioWord("");
        sdk.getMediaOverlayMap().clear();
        sdk.getAudioVOS().clear();
        sdk.getAudioSyncWordInfosList().clear();
        sdk.getAudioSyncSrcMap().clear();
        sdk.getAllaudioSrcList().clear();
        for (TableOfContent.ChapterEntry chapter : toc.getChapterList()) {
            for (BookVO.Manifest manifest : data.getManifestList()) {
                // If several manifest items match the chapter's overlay path, the last one stays
                // in the map.
                if (manifest.href.equals(chapter.getOverlayPath())) {
                    sdk.getMediaOverlayMap().put(chapter.getHref(), manifest);
                }
            }
            for (String id : chapter.overlayIds) {
                // overlayIds gives the order of the words. Each id is looked up in overlayMap; a
                // missing id or a value of another type throws here or on the next line, which
                // fails the whole load.
                AudioSyncWordInfo word = (AudioSyncWordInfo) chapter.overlayMap.get(id);
                AudioVO audioVO = new AudioVO();
                audioVO.setWordId(word.getWordId());
                sdk.getAudioVOS().add(audioVO);
                sdk.getAudioSyncWordInfosList().add(word);
                // The key is the book's base path followed by the word's audio path. For example
                // "/books/7/OEBPS/" and "audio/c1.mp3" give "/books/7/OEBPS/audio/c1.mp3".
                String src = data.getBasePath() + word.getAudio();
                // The first word of a source creates its list and records the source once, so
                // allaudioSrcList holds each audio file once, in the order first used.
                if (!sdk.getAudioSyncSrcMap().containsKey(src)) {
                    sdk.getAudioSyncSrcMap().put(src, new LinkedList<AudioSyncWordInfo>());
                    sdk.getAllaudioSrcList().add(src);
                }
                sdk.getAudioSyncSrcMap().get(src).add(word);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // Runs on the main thread; with no listener the book is read but nothing opens it.
        if (loaded && listener != null) {
            listener.openBook();
        }
    }
}
