/*
 * Offers two pen-data deletions. Deleting page data dismisses at once, flags clear-all on the
 * SDKManager singleton, and asks the CustomListener to clear the current folio, plus the previous
 * folio in landscape. Deleting book data opens a PenToolDeleteConformationDialog with this dialog
 * as its listener. Only continueDelete then dismisses this dialog and calls deleteAllBookPenData,
 * so cancelling the confirmation leaves this dialog open.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentalio.commons.sdkDatamodel.SDKManager;

public class PenToolDeleteDialog extends Dialog implements View.OnClickListener, PenDeleteConformationListener {


    private Context mContext;
    private TextView close;

    private Button deletePageData;
    private Button deleteBookData;


    private CustomListener listener;
    private boolean isMobile;
    /**
     * Folio IDs for the previous page and the current page, both fixed at construction.
     */
    String prevFolioID, currentFolioID;

    public PenToolDeleteDialog(Context context, boolean isMobile, String prevFolioID, String currentFolioID) {
        super(context);
        this.mContext = context;
        this.isMobile = isMobile;
        this.prevFolioID = prevFolioID;
        this.currentFolioID = currentFolioID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pentool_delete_dialog);
        close = (TextView) findViewById(R.id.close);
        deletePageData = (Button) findViewById(R.id.delete_page_data);
        deleteBookData = (Button) findViewById(R.id.delete_book_data);

        close.setOnClickListener(this);
        deletePageData.setOnClickListener(this);
        deleteBookData.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if (v == close) {


            dismiss();
        } else if (v == deletePageData) {

            dismiss();
            SDKManager.getInstance().setClearAllClicked(true);
            // In landscape both folios are cleared, previous first; in portrait only the current
            // one is.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                listener.clearAllPenFromPage(prevFolioID);


            }

            listener.clearAllPenFromPageNext(this.currentFolioID);

        } else if (v == deleteBookData) {
            PenToolDeleteConformationDialog penToolDeleteConformationDialog = new PenToolDeleteConformationDialog(mContext);
            penToolDeleteConformationDialog.setListener(this);
            penToolDeleteConformationDialog.show();
            // Touches outside the confirmation do not dismiss it, so only its buttons close it.
            penToolDeleteConformationDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * This must be called before any delete button is used, since both delete paths call the
     * listener without a null check.
     */
    public void setListener(CustomListener listener) {
        this.listener = listener;
    }

    @Override
    public void continueDelete() {
        // call delete listener

        dismiss();
        listener.deleteAllBookPenData();

    }
}
