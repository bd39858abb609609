/*
 * Downloads a book preview zip over HTTP on a pooled AsyncTask, unpacks it into a per-book folder
 * under the preview cache and then deletes the zip. The background task does not call the item or
 * the listener itself. It posts the outcome to a Handler on the thread that built the manager,
 * which finds the item by book id, calls the item's own callback, removes its entry from the tasks
 * map and then notifies the listener stored with it. The map is used both by callers and by that
 * handler, so it is a synchronized map. A partial wake lock is taken when a download starts and is
 * released once the map empties, or on cancelAll or destroy.
 */
package com.rentalio.downloadbook.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import download.DownloadPreviewListener;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.datamodel.IPreviewDownloadable;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.epubreader.fixedepubreader.enums.BookState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreviewDownloadManager implements IDestroyable{


    /**
     * Null whenever no lock is held: acquireWakeLock creates and acquires one only if this is
     * null, and releaseWakeLock clears it, so any number of running downloads share a single held
     * lock.
     */
    PowerManager.WakeLock wakeLock;
    private final String wakeLockTag = "WakelockTag";
    private boolean wakeLockEnabled = false;

    /**
     * Keyed by the item passed to downloadPreview; a second call for the same item replaces its
     * entry. Keys are held weakly, so an entry can drop out once nothing else references the item.
     * Iterating keySet needs the map's own monitor, which cancelAll takes.
     */
    private Map<IPreviewDownloadable, PreviewTask> tasks;

    /**
     * Root for preview files: book 42 downloads to preview/42.zip here and unpacks into
     * preview/42/.
     */
    private String thumbnailCachePath = Constants.ALLBOOKROOTPATH
            + "thumbnailcache" + File.separator + "preview";
    private Context context;

    private static Object LOCK = new Object();



    public PreviewDownloadManager(Context context) {
        this.context = context;
        // WeakHashMap alone is not thread-safe, and the map is used both by callers of
        // downloadPreview and by the handler.
        tasks = Collections.synchronizedMap(new WeakHashMap<>());
    }


    /**
     * Cancels every tracked task and forgets them all, releasing the wake lock first. Because the
     * map is emptied, a result message a task has already posted finds no item in findByBookId and
     * does nothing.
     */
    public void cancelAll() {

        synchronized (tasks) {
            setWakeLockEnabled(false);
            for (IPreviewDownloadable task : tasks.keySet()) {
                AsyncTask<Void, Void, Boolean> asyncTask = tasks.get(task).task;
                // cancel(true) may interrupt the download thread; the read loop also checks
                // isCancelled after each chunk.
                asyncTask.cancel(true);
            }
            tasks.clear();
        }
    }

    /**
     * Downloads the item's preview package (a zip) from previewUrl into the preview cache and
     * unpacks it there, into a folder named after the book id. The end reaches the handler as
     * UNZIPPED, DOWNLOAD_ERROR or UNZIP_ERROR, which tells the item and the listener. The wake lock
     * is held while any preview download runs.
     */
    public void downloadPreview(final IPreviewDownloadable item, final String previewUrl, DownloadPreviewListener listener) {
        PreviewTask previewTask = new PreviewTask();
        previewTask.listener = listener;
        previewTask.task = new AsyncTask<Void, Void, Boolean>() {
            // Runs on a pool thread; every outcome except cancellation is reported through
            // sendState rather than through the return value.
            @Override
            protected Boolean doInBackground(Void... voids) {
                File zip = new File(thumbnailCachePath, item.getBookID() + ".zip");
                // Sizes are only carried into the result message; getContentLength gives -1 when
                // the server sends no length, so total can be -1.
                float total = 0;
                float downloaded = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(previewUrl).openConnection();
                    total = connection.getContentLength();
                    // The cache folder may not exist yet, and FileOutputStream fails when the
                    // parent directory is missing.
                    zip.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        // Stops at end of stream or as soon as the task is cancelled; a chunk
                        // already read when cancellation is seen is not written.
                        while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                            out.write(buffer, 0, count);
                            downloaded += count;
                        }
                    }
                } catch (IOException e) {
                    sendState(BookState.DOWNLOAD_ERROR, item.getBookID(), total, downloaded);
                    return false;
                }
                // A cancelled download sends no message, so neither the item nor the listener
                // hears of it; the partial zip is removed.
                if (isCancelled()) {
                    zip.delete();
                    return false;
                }
                try {
                    unzip(zip, new File(thumbnailCachePath, String.valueOf(item.getBookID())));
                } catch (IOException e) {
                    sendState(BookState.UNZIP_ERROR, item.getBookID(), total, downloaded);
                    return false;
                } finally {
                    zip.delete();
                }
                sendState(BookState.UNZIPPED, item.getBookID(), total, downloaded);
                return true;
            }
        };
        // Registered before execution starts so that the handler can find the item when the result
        // arrives.
        tasks.put(item, previewTask);
        setWakeLockEnabled(true);
        // The pool executor lets several previews download in parallel instead of queuing on
        // AsyncTask's serial default.
        previewTask.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendState(BookState state, long bookId, float totalSize, float downloadedSize) {
        // Packs the result as state, Long id, Float total and Float downloaded: the exact order
        // and boxed types that handleMessage casts back. The message runs on the handler's thread,
        // not on the calling pool thread.
        handler.obtainMessage(0, new Object[]{state, bookId, totalSize, downloadedSize}).sendToTarget();
    }

    /** Unpacks the zip into the folder; a zip with no entry, or one pointing outside it, fails. */
    private static void unzip(File zip, File folder) throws IOException {
        // The trailing separator makes the prefix test exact. For folder preview/42, an entry
        // ../42x/a resolves to preview/42x/a, which does not start with preview/42/ and is
        // rejected, as is any entry climbing out with .. segments.
        String folderPath = folder.getCanonicalPath() + File.separator;
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (!file.getCanonicalPath().startsWith(folderPath)) {
                    throw new IOException("Entry outside the preview folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries can arrive without a directory entry for their parent, so the parent
                    // is created here.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int count;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // copies only this entry's bytes.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                // Directory entries count too, so a package holding only a folder is not treated
                // as empty.
                entries++;
            }
        }
        if (entries == 0) {
            // Reaches the caller as UNZIP_ERROR, like any other IOException from unpacking.
            throw new IOException("Empty preview package");
        }
    }

    /**
     * Pairs a running AsyncTask, which cancelAll cancels, with the listener that handleError and
     * handleCompleted notify when the entry is removed.
     */
    private class PreviewTask {

        private AsyncTask<Void, Void, Boolean> task;
        private DownloadPreviewListener listener;

    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the manager. That thread must have a Looper, and all item and listener callbacks
     * run on it.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            try {

                // The casts mirror the array built in sendState; a wrong type throws
                // ClassCastException, which lands in the catch below.
                Object[] params = (Object[]) msg.obj;
                BookState state = (BookState) params[0];

                long bookId = (Long) params[1];

                float totalSize = (Float) params[2];

                float downloadedSize = (Float) params[3];

                // Only the id travels in the message, so the item is found by scanning the map's
                // keys; after cancelAll or an earlier result it is null and nothing happens.
                IPreviewDownloadable task = findByBookId(bookId);

                if (task != null && task.getBookID() == bookId) {

                    // The item's own callback runs before the entry is removed and the listener is
                    // told; BookState values other than these three do nothing.
                    switch (state) {
                        case DOWNLOAD_ERROR:
                            task.downloadPreviewError();
                            handleError(task);
                            break;
                        case UNZIPPED:
                            task.downloadPreviewCompleted();
                            handleCompleted(task);
                            break;
                        case UNZIP_ERROR:
                            task.downloadPreviewError();
                            handleError(task);

                            break;
                    }

                }


            } catch (Exception ex) {
                // Malformed messages are ignored.
            }
        }
    };

    /**
     * Only cancels tasks; the wake lock is released inside cancelAll.
     */
    @Override
    public void destroy() {

        cancelAll();

    }

    /**
     * Removes the entry, calls its listener with the item, and releases the wake lock once no
     * tracked download remains; handleCompleted does the same for success.
     */
    private void handleError(IPreviewDownloadable task) {

        synchronized (tasks) {
            tasks.remove(task).listener.onPreviewDownloadError(task);
        }

        if (tasks.size() == 0) {
            setWakeLockEnabled(false);
        }
    }

    private void handleCompleted(IPreviewDownloadable task) {

        synchronized (tasks) {
            tasks.remove(task).listener.onPreviewDownloadCompleted(task);
        }
        if (tasks.size() == 0) {
            setWakeLockEnabled(false);
        }
    }

    /**
     * Releases the held lock, if any, and clears the field so that the next acquireWakeLock
     * creates a fresh one.
     */
    public void releaseWakeLock() {

        if (wakeLock != null) {
            wakeLock.release();
        }

        wakeLock = null;

    }


    /**
     * true acquires the lock when none is held; false releases it no matter how many downloads are
     * still running.
     */
    public void setWakeLockEnabled(boolean enabled) {

        this.wakeLockEnabled = enabled;

        if(enabled)
            acquireWakeLock();
        else
            releaseWakeLock();
    }


    /**
     * A partial lock keeps the CPU running while the screen may turn off; it is acquired without a
     * timeout, so it stays held until releaseWakeLock.
     */
    public void acquireWakeLock() {
        PowerManager powerManager = null;
        if (wakeLock == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            wakeLock.acquire();
        }
    }


    /**
     * Linear scan over the keys that returns the first item with the given id, or null.
     */
    private IPreviewDownloadable findByBookId(long bookId) {

        IPreviewDownloadable result = null;

        for (IPreviewDownloadable task : tasks.keySet()) {

            if (task.getBookID() == bookId) {
                result = task;
                break;
            }
        }
        return result;
    }



}
