/*
 * Shows one note image fetched over the network in a plain Activity, with a progress bar until
 * Glide reports success or failure. onCreate builds the request URL from the "image_id" extra and
 * values held by other singletons, then inflates the layout. It wires the views and starts the
 * load, in that order, because the Glide callbacks touch progressBar, which only initViews
 * assigns. onStop drops the image view reference and onRestart looks it up again, reloading only
 * when the view shows nothing. Both the done button and back finish the activity.
 */
package com.rentalio.imageCropper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.KitabooSDKModel
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import pt.pelbelix.ebooks.reader.GpeServicesClient

class MyDataImageViewer : Activity(), View.OnClickListener  {

    private lateinit var doneButton: TextView
    /**
     * Empty until onCreate formats it, so loadNoteImage must not run before onCreate has built it.
     */
    private var pageUrl = ""
    private  var imageId = ""

    private lateinit var buttonContainer: RelativeLayout
    private lateinit var webViewContainer: RelativeLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var typeface: Typeface
    private lateinit var topLinkContainer: RelativeLayout
    
    /**
     * Nullable because onStop clears it and onRestart restores it; while it is null the safe calls
     * in the Glide callbacks skip setting the image.
     */
    private var noteImageView: AppCompatImageView? = null

    private fun closeViewer() {
        finish()
    }

    private fun loadNoteImage() {

        // Glide.with(activity) ties the request to this activity's lifecycle, and the no-argument
        // CustomTarget asks for the bitmap at its original size.
        Glide.with(this) // Use 'this' for activity
            .asBitmap()
            .load(CustomGlideUrl(pageUrl))
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    // Called once the image has been loaded
                    progressBar.visibility = View.GONE
                    noteImageView?.setImageBitmap(bitmap)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // No error drawable is set on this request, so errorDrawable is normally null and
                // the view is simply cleared.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    progressBar.visibility = View.GONE
                    noteImageView?.setImageDrawable(errorDrawable)
                }
            })
    }

    private fun initViews() {

        // A null or empty path falls back to a font file name bundled with the app.
        var fontPath = Utils.getFontFilePath()
        if (fontPath != null && fontPath.isNotEmpty()) {
            typeface = Typefaces.get(this, fontPath)
        } else {
            fontPath = "kitabooread.ttf"
            typeface = Typefaces.get(this, fontPath)
        }

        // These lookups only work after setContentView in onCreate has inflated the layout.
        noteImageView = findViewById<AppCompatImageView>(R.id.note_image_view)
        buttonContainer = findViewById<RelativeLayout>(R.id.buttonContainerID)
        doneButton = findViewById<TextView>(R.id.buttonDone)
        webViewContainer = findViewById<RelativeLayout>(R.id.webViewContainerID)
        progressBar = findViewById<ProgressBar>(R.id.webVIewProgressBar)
        topLinkContainer = findViewById<RelativeLayout>(R.id.top_linkwebviewID)

        doneButton.setTypeface(typeface)
        doneButton.setTextColor(resources.getColor(R.color.black))
        doneButton.isAllCaps = false
        doneButton.text = PlayerUIConstants.TEXT_CLEAR_TEXT_ANNOTATION
    }

    private fun setDoneClickListener() {
        doneButton.setOnClickListener(this)
    }

    override fun onBackPressed() {
        closeViewer()
        super.onBackPressed()
    }

        /**
         * Only the done button is registered with this listener, but the id is still checked
         * before closing.
         */
        override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.buttonDone) {
            closeViewer()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = getIntent().getExtras()
        imageId = b?.getString("image_id") ?: ""
        // %1$s is the current book ID, %2$s the image ID, %3$s the proxy URL that initKitaboo set
        // and %4$s its acid. A missing "image_id" extra leaves the img parameter empty instead of
        // failing here.
        pageUrl = String.format("%3\$s/reading/acid/%4\$s/sid/4/kitabooId/%1\$s/fetchnoteimage?img=%2\$s",
            KitabooSDKModel.getInstance().bookID, imageId,
            GpeServicesClient.getGpeProxyBaseUrl(), GpeServicesClient.getGpeAcid())

        setContentView(R.layout.mydata_image_viewer)

        initViews()
        setDoneClickListener()
        loadNoteImage()

    }

    /**
     * Pairs with onRestart; an exception here is printed and not rethrown.
     */
    override fun onStop() {
        try {
            super.onStop()
            noteImageView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRestart() {
        super.onRestart()
        noteImageView = findViewById<AppCompatImageView>(R.id.note_image_view)
        // An empty drawable means the image never arrived, for example because the load finished
        // while the reference was null, so the spinner is shown again and the request repeats.
        if (noteImageView?.drawable == null) {
            progressBar.visibility = View.VISIBLE
            loadNoteImage()
        }
    }


}
