/*
 * Runs the callback directly when already on the main thread and posts it there otherwise, so
 * callers on any thread get exactly one call on the main thread.
 */
package com.rentalio.epubreader.views;

import android.os.Handler;
import android.os.Looper;

import app.callbacks.PageCallback;

/**
 * Hands a change of the current page's bookmark or position data to its callback, on the main
 * thread.
 */
public class PageDataDispatcher {

    private PageDataDispatcher() {
    }

    public static void dispatch(final PageCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onPageDataChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(callback::onPageDataChanged);
        }
    }
}
