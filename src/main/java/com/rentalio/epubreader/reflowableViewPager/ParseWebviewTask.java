/*
 * Fills the html of the first holder passed to execute from the book's spine file on a worker
 * thread. It then passes that same holder to the listener on the main thread. The holder's spine
 * id picks the file, and isbn picks the book.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Reads a spine file for the reader's measuring web view, off the main thread, the same way
 * BookContentLoadTask reads it for a page (so both lay out alike), and hands the filled holder
 * to ChapterParseListener.onParsed.
 */
public class ParseWebviewTask extends AsyncTask<AudioBookMarksAdapterBinding, Void, AudioBookMarksAdapterBinding> {

    private final Context context;
    private final ChapterParseListener listener;
    private final String isbn;

    public ParseWebviewTask(Context context, ChapterParseListener listener, String isbn) {
        this.context = context;
        this.listener = listener;
        this.isbn = isbn;
    }

    @Override
    protected AudioBookMarksAdapterBinding doInBackground(AudioBookMarksAdapterBinding... holders) {
        AudioBookMarksAdapterBinding holder = holders[0];
        // The holder is filled in place, so the listener gets the very object the caller passed
        // in.
        holder.setHtml(BookContentLoadTask.readSpine(context, holder.getSpineId(), isbn));
        return holder;
    }

    @Override
    protected void onPostExecute(AudioBookMarksAdapterBinding holder) {
        // With no listener, the html that was read stays only on the holder.
        if (listener != null) {
            listener.onParsed(holder);
        }
    }
}
