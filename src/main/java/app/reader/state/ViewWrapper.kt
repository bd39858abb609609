/*
 * Holds a view that outside code can read but not reassign.
 */
package app.reader.state

import android.view.View

class ViewWrapper(view: View) {
    var view: View = view
        private set
}
