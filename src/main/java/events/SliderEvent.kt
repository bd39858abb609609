/*
 * Both values are non-null and fixed at construction, so a receiver always gets a view together
 * with its listener.
 */
package events

import android.view.View
import com.rentalio.customui.interfaces.ISliderChangeListner

/**
 * The page scroll seekbar view and its listener, which reach the reader together.
 */
class SliderEvent(private var seekbarView: View, private var listener: ISliderChangeListner) {
    val view: View get() = seekbarView
    val sliderListener: ISliderChangeListner get() = listener
}
