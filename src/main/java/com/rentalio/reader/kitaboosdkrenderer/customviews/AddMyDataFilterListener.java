/*
 * Reports the ticked My Data highlight colours each time Apply is pressed.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import java.util.ArrayList;

/**
 * Callback of the My Data colour filter. It hands over the highlight colours now ticked, in row
 * order; the list is empty when none is ticked.
 */
public interface AddMyDataFilterListener {
    void onApplyButtonClicked(ArrayList<String> selectedColors);
}
