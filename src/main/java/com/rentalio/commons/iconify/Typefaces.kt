/*
 * Hands out font-asset typefaces through one cache keyed by asset path and shared by all callers.
 * The context only supplies the assets and is not part of the key, so later callers get the
 * typeface the first caller loaded. @JvmStatic lets Java call Typefaces.get(context, path)
 * directly.
 */
package com.rentalio.commons.iconify

import android.content.Context
import android.graphics.Typeface
import android.util.Log

/**
 * Typefaces loaded from the application's font assets, each loaded once and then shared. Callers
 * always get a typeface: without a context or an asset name, or when the asset is missing or
 * unreadable, it is Typeface.DEFAULT. Kotlin callers may also write Typefaces[context, name].
 */
object Typefaces {

    private const val TAG = "Typefaces"

    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    operator fun get(context: Context?, assetPath: String?): Typeface {
        if (context == null || assetPath.isNullOrEmpty()) {
            return Typeface.DEFAULT
        }
        synchronized(cache) {
            // getOrPut under the lock loads each asset once, even with concurrent callers. A
            // failed load caches Typeface.DEFAULT, so that asset is not retried or logged again.
            return cache.getOrPut(assetPath) {
                try {
                    Typeface.createFromAsset(context.assets, assetPath)
                } catch (e: Exception) {
                    Log.e(TAG, "Could not load font asset $assetPath", e)
                    Typeface.DEFAULT
                }
            }
        }
    }
}
