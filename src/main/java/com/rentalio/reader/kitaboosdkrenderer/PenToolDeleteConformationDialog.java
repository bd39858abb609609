/*
 * Shows a title-less confirmation dialog with close, cancel and continue controls. Any of them
 * dismisses the dialog, and only continue then calls the listener's continueDelete.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PenToolDeleteConformationDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView close;

    private Button btnCancel;
    private Button btnContinue;


    private PenDeleteConformationListener listener;

    public PenToolDeleteConformationDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pentool_delete_conformation_dialog);
        close = (TextView) findViewById(R.id.close);
        btnCancel = (Button) findViewById(R.id.cancel);
        btnContinue = (Button) findViewById(R.id.button_continue);

        close.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Clicks are matched by view identity against the three fields found in onCreate.
        if (v == close) {

            dismiss();
        } else if (v == btnContinue) {
            // Dismissing first closes this dialog before the listener starts the deletion.
            // setListener must have been called, or this click throws a NullPointerException.
            dismiss();

            listener.continueDelete();
        } else if (v == btnCancel) {
            dismiss();
        }
    }


    public void setListener(PenDeleteConformationListener listener) {
        this.listener = listener;
    }

}
