/*
 * Bundles the context, page listener, fixed EPUB web view, book path, viewport size and a result
 * string into one value.
 */
package app.bookopen

import android.content.Context
import com.rentalio.epubreader.fixedepubreader.Views.FixedEpubWebView
import listeners.PageListener

/**
 * As a data class, equals, hashCode, toString and copy use only these seven constructor
 * properties, not the private fields below.
 */
data class BookOpenAsyncData(
    val context: Context,
    val pageListener: PageListener,
    val fixedEpubWebView: FixedEpubWebView,
    val path: String,
    var mviewportHeight: Float,
    var mviewportWidth: Float,
    var result: String
) {
    private val mContext: Context = context
    private val mPageListener: PageListener = pageListener
    private val mFixedEpubWebView: FixedEpubWebView = fixedEpubWebView
    private val mPath: String = path
    /**
     * These copies take the constructor values once, so later assignments to mviewportHeight,
     * mviewportWidth or result do not reach them.
     */
    private var mViewportHeight: Float = mviewportHeight
    private var mViewportWidth: Float = mviewportWidth
    private var mResult: String = result
}
