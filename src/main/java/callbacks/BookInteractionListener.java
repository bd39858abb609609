/*
 * onTap receives the raw MotionEvent of the tap; onSelectionCleared receives nothing.
 */
package callbacks;

import android.view.MotionEvent;

/**
 * Told about the reader's own touches on a fixed-layout book: a single tap on a page, and the
 * end of a text selection when the pages start to move.
 */
public interface BookInteractionListener {

    void onTap(MotionEvent me);

    void onSelectionCleared();
}
