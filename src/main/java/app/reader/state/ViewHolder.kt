/*
 * Keeps one view in a private field set at construction.
 */
package app.reader.state

import android.view.View

class ViewHolder(private var view: View)
