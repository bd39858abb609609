/*
 * Shows a book purchase prompt whose close label, action flag and accept URL come from the
 * launching intent's extras. The continue button is hidden unless a non-empty URL is given, and
 * pressing it opens that URL with an ACTION_VIEW intent and closes the screen. The close button
 * also finishes, but first sets RESULT_OK when the action flag is true, so a caller waiting for a
 * result can tell the two close paths apart. The corner close icon only finishes.
 */
package com.rentalio.reader.kitaboosdkrenderer.Activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.rentalio.reader.kitaboosdkrenderer.R

class PurchaseBookActivity : Activity(), View.OnClickListener {
    private lateinit var mCloseIcon: TextView
    private lateinit var mButtonCloseText: TextView
    private lateinit var mButtonContinueText: TextView
    private var mButtonString: String? = null
    private var mAcceptURL: String? = null
    private var mActionType: Boolean? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.purchase_book_layout)
        mCloseIcon = findViewById(R.id.close)
        mButtonCloseText = findViewById(R.id.button_close)
        mButtonContinueText = findViewById(R.id.button_continue)

        mCloseIcon.setOnClickListener(this)
        mButtonCloseText.setOnClickListener(this)
        mButtonContinueText.setOnClickListener(this)

        val bundle = intent.extras

        mActionType = bundle!!.getBoolean("ActionType")
        mButtonString = bundle.getString("ActionText")
        mAcceptURL = bundle.getString("acceptURL")

        mButtonCloseText.text = mButtonString
        if (mAcceptURL == null || mAcceptURL!!.isEmpty()) {
            mButtonContinueText.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        if (view === mCloseIcon) {
            finish()
        } else if (view === mButtonCloseText) {
            if (mActionType!!) {
                // Without this call the caller receives the default RESULT_CANCELED, the same
                // result as the close icon gives.
                setResult(RESULT_OK, Intent())
                finish()
            } else
                finish()
        } else if (view === mButtonContinueText) {
            val intentURL = Intent(Intent.ACTION_VIEW)
            intentURL.data = Uri.parse(mAcceptURL)
            startActivity(intentURL)
            finish()
        }
    }
}
