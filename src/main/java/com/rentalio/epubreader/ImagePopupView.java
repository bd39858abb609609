/*
 * Builds the view once, in the constructor, and keeps the dialog beside it, so whoever shows the
 * dialog takes both from the getters.
 */
package com.rentalio.epubreader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.rentalio.epubreader.reflowableViewPager.TouchImageView;

/**
 * The content of the full-screen dialog that shows an image of a reflowable page: the given
 * layout (imagelayoutepub or image_popup_view), whose zoomable image view shows the image file,
 * described by its alternative text. The dialog is closed with back.
 */
public class ImagePopupView {

    private final View view;
    private final Dialog dialog;

    public ImagePopupView(Context context, String imagePath, int layoutRes, Dialog dialog, String altText) {
        this.dialog = dialog;
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        view = LayoutInflater.from(context).inflate(layoutRes, null);
        // Both layouts must hold a TouchImageView with this id, or the cast or the calls below
        // throw.
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imagelayoutepubreflow);
        // The file is decoded at full size on the calling thread. A file that cannot be decoded
        // gives null, which leaves the image empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        imageView.setContentDescription(altText);
    }

    public View getView() {
        return view;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
