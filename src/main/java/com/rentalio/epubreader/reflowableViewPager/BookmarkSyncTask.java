/*
 * An empty background step whose only effect is its onPostExecute on the main thread, which makes
 * the fragment read the page position again through its engine.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.os.AsyncTask;

/**
 * Runs after a page's bookmark list changed, behind the other serial tasks, and then asks the
 * page for its current position again, so the bookmark icon shows the new state.
 */
public class BookmarkSyncTask extends AsyncTask<Void, Void, Void> {

    private final ReflowableFragment fragment;

    public BookmarkSyncTask(ReflowableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Does no work, so the refresh happens only once the task's turn comes.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // fragment must be non-null, as nothing here checks it.
        fragment.refreshPageState(fragment.getEngine());
    }
}
