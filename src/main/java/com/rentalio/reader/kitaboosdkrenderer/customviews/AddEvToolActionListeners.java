/*
 * Callback for a tapped tool button, given its image view, API string and label.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.widget.ImageView;

public interface AddEvToolActionListeners {
    void onEvToolClicked(ImageView targetImageView, String api, String buttonText);
}
