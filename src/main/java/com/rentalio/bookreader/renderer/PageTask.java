package com.rentalio.bookreader.renderer;

import android.os.AsyncTask;

/**
 * A background task of the fixed-layout reader (page rendering, page assets, search), run with
 * executeOnExecutor on GlobalThreadPool. doInBackground runs on the pool, onPreExecute and
 * onPostExecute on the UI thread.
 */
public abstract class PageTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Priority of the task among the reader's tasks; the page and asset tasks say 4.
     */
    public abstract int getPriority();
}
