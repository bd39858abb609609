/*
 * A Runnable that asks the given web view's page script to report its document height, but only
 * while the reader still has a measuring web view.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.WebView;

import com.rentalio.epubreader.JsMessageBuilder;

/**
 * Runs once a spine has been laid out in the measuring web view (vertical mode): the page
 * script reports the spine's height through the "AndroidFunction" bridge (resize), which moves
 * the measuring chain on.
 */
public class PageFinishedTask implements Runnable {

    private final ReflowableReaderFragment reader;
    private final WebView view;

    public PageFinishedTask(ReflowableReaderFragment reader, WebView view) {
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void run() {
        // Once the measuring view is null the request is skipped, and no height report follows to
        // move the chain on.
        if (reader.dummyWebView != null) {
            view.evaluateJavascript(JsMessageBuilder.build("reportDocumentHeight"), null);
        }
    }
}
