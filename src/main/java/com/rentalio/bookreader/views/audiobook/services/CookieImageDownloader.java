/*
 * Hooks into how Picasso sets up a connection: the parent opens the HttpURLConnection, and this
 * class adds a Cookie header before Picasso sends the request.
 */
package com.rentalio.bookreader.views.audiobook.services;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Picasso downloader for images on the content server: each request carries the cookies the
 * reader's session holds for that address (the web views' cookie store).
 */
public class CookieImageDownloader extends UrlConnectionDownloader {

    public CookieImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection connection = super.openConnection(uri);
        // The cookies are looked up for the full image address, so the usual domain and path
        // matching of the cookie store applies.
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        // CookieManager returns null when no cookie matches, and the request then goes out with no
        // Cookie header.
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        return connection;
    }
}
