/*
 * Shows a bookmark glyph as a borderless button, styled with a configured font file or a bundled
 * fallback font. setData stores a BookMarkVO and calls updateState, which switches between the
 * added glyph in the bookmark's own color and the default glyph in the SDK default color. Taps go
 * to the listener registered with setlistner. Configuration and window visibility changes dismiss
 * the action handler, first passing a flag that tells it whether a configuration change caused the
 * dismissal.
 */
package com.rentalio.epubreader.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.bookmark.BookmarkActionHandler
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.customui.interfaces.BoomarkActionListner

public class SideBookMarkView : AppCompatButton , View.OnClickListener{

    var bookMarkVO: BookMarkVO? = null
    var mContext: Context? = null
    var mBookmarkActionHandler: BookmarkActionHandler? = null

    var mBoommarkListner : BoomarkActionListner? = null

    var bookmarkavailable: Boolean = true

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initialize(context)
    }

    /**
     * All three constructors route here, and mContext must be set before applyStyle runs, because
     * applyStyle dereferences it with !!.
     */
    private fun initialize(context: Context) {
        mContext = context
        bookMarkVO = BookMarkVO()
        this.setAllCaps(false)

        this.setOnClickListener(this)

        applyStyle()
    }

    private fun applyStyle() {
        var mTypeface: Typeface
        val fontPath = Utils.getFontFilePath()
        // A null or empty font path falls back to the bundled font file.
        if (fontPath == null || fontPath.length == 0) {
            mTypeface = Typefaces.get(mContext!!, "kitabooread.ttf")
        } else {
            mTypeface = Typefaces.get(mContext!!, fontPath)
        }
        this.setAllCaps(false)
        this.setTypeface(mTypeface)
        this.setBackgroundDrawable(null)
        this.setPadding(0, 0, 0, 0)
        this.setText(PlayerUIConstants.BM_IC_TEXT)
        this.setTextColor(Color.parseColor("#707070"))
        this.setBackgroundColor(PlayerUIConstants.BM_IC_UNSELECTED_BGC)
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, PlayerUIConstants.BM_IC_FONT_SIZE)
        this.setZ(1.0f)
    }

    fun getData(): BookMarkVO? {
        return bookMarkVO
    }

    /**
     * Null is accepted, and updateState then shows the default glyph.
     */
    fun setData(pData: BookMarkVO?) {
        this.bookMarkVO = pData
        updateState()
    }

    override fun onClick(view : View) {
        if (mBoommarkListner != null) mBoommarkListner?.onBookmarkTap(view)
    }

    /**
     * The handler receives true here before dismiss, while onWindowVisibilityChanged passes false
     * for the same call, so the handler can tell the two dismissals apart.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mBookmarkActionHandler != null) {
            mBookmarkActionHandler?.setConfigChanged(true)
            mBookmarkActionHandler?.dismiss()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (mBookmarkActionHandler != null) {
            mBookmarkActionHandler?.setConfigChanged(false)
            mBookmarkActionHandler?.dismiss()
        }
    }

    fun setlistner(mBoommarkListner: BoomarkActionListner?) {
        this.mBoommarkListner = mBoommarkListner
    }

    /**
     * The added glyph appears only when the data is non-null, its bookmarkTitle is non-empty and
     * bookmarkavailable is true; any other case falls through to the default glyph below.
     */
    fun updateState() {
        if (getData() != null) {
            if (!TextUtils.isEmpty(getData()?.bookmarkTitle) && bookmarkavailable) {
                setText(PlayerUIConstants.BM_IC_ADDED_TEXT)
                // Color.parseColor throws on a missing or malformed color string, so the catch
                // applies a fixed fallback color instead.
                try {
                    setTextColor(Color.parseColor(getData()?.bookmarkColor))
                } catch (ex : Exception) {
                    setTextColor(Color.parseColor("#E94E87"))
                }

                // Returning here keeps the default glyph and color below from overwriting the
                // added state.
                return
            }
        }
        this.setText(PlayerUIConstants.BM_IC_TEXT)
        var mColor = SDKManager.getInstance().defaultBookmarkIconColor
        // An empty SDK default color falls back to the same fixed color that applyStyle sets.
        if (mColor.length==0) setTextColor(Color.parseColor("#707070")) else setTextColor(Color.parseColor(SDKManager.getInstance().defaultBookmarkIconColor))
    }
}
