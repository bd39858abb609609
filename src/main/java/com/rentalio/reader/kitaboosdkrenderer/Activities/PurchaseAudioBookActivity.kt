/*
 * Shows a purchase prompt for an audio book that is set up entirely from the launching intent's
 * extras: an action flag, two button labels and an accept URL. onCreate connects the three
 * clickable views to one click handler. It hides the continue button when no URL is given. onClick
 * then closes the screen, or opens the URL in an external viewer and closes. When the action flag
 * is set, the close button first hands back-button handling to the audio-book controller.
 */
package com.rentalio.reader.kitaboosdkrenderer.Activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.reader.kitaboosdkrenderer.R

class PurchaseAudioBookActivity : Activity(), View.OnClickListener {
    private lateinit var mCloseIcon: TextView
    private lateinit var mButtonContinue: TextView
    private lateinit var mButtonClose: TextView
    private lateinit var messageText: TextView
    private var mCloseButtonString: String? = null
    private var mContinueButtonString: String? = null
    private var mAcceptURL: String? = null
    private var mActionType: Boolean? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.purchase_audio_book_layout)
        mCloseIcon = findViewById(R.id.close)
        mButtonContinue = findViewById(R.id.button_continue)
        mButtonClose = findViewById(R.id.button_close)
        messageText = findViewById(R.id.message)

        mCloseIcon.setOnClickListener(this)
        mButtonContinue.setOnClickListener(this)
        mButtonClose.setOnClickListener(this)

        val bundle = intent.extras

        // The extras must be present or the !! throws. A missing ActionType reads as false, so the
        // close button then only finishes.
        mActionType = bundle!!.getBoolean("ActionType")
        mContinueButtonString = bundle.getString("actionTextContinue")
        mCloseButtonString = bundle.getString("actionTextClose")
        mAcceptURL = bundle.getString("acceptURL")

        mButtonContinue.text = mContinueButtonString
        mButtonClose.text = mCloseButtonString

        // A non-empty URL swaps in the accept-URL message. A null or empty URL keeps the layout's
        // message and removes the continue button, so its Uri.parse branch cannot be reached
        // without a URL.
        if (mAcceptURL != null && mAcceptURL!!.isNotEmpty()) {
            messageText.text =
                resources.getString(R.string.purchase_audio_book_message_acceptURL)
        } else {
            mButtonContinue.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        if (view === mCloseIcon) {
            finish()
        } else if (view === mButtonClose) {
            if (mActionType!!) {
                HDKitabooAudioBookController.backButtonPressed()
                finish()
            } else
                finish()
        } else if (view === mButtonContinue) {
            val intentURL = Intent(Intent.ACTION_VIEW)
            intentURL.data = Uri.parse(mAcceptURL)
            startActivity(intentURL)
            finish()
        }
    }
}
