/*
 * Abstract holder of a bookmark row's three text views, exposed as public final fields for
 * whatever code fills the row. inflate creates the row view and its concrete binding through the
 * data binding library in one call.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;

/**
 * Views of a row of the bookmark list (audio_book_marks_adapter).
 */
public abstract class AudioBookMarksAdapterBinding extends ViewDataBinding {
  /**
   * Set once in the constructor; this class attaches no click handling to the delete view.
   */
  public final TextView bookMarkTitleTextView;
  public final TextView bookMarkDurationTextView;
  public final TextView deleteBookMarkTextView;

  protected AudioBookMarksAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bookMarkTitleTextView,
      TextView bookMarkDurationTextView,
      TextView deleteBookMarkTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookMarkTitleTextView = bookMarkTitleTextView;
    this.bookMarkDurationTextView = bookMarkDurationTextView;
    this.deleteBookMarkTextView = deleteBookMarkTextView;
  }

  /**
   * Inflates audio_book_marks_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static AudioBookMarksAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the caller adds the returned view to a parent itself.
    return ViewDataBinding.<AudioBookMarksAdapterBinding>inflateInternal(inflater, R.layout.audio_book_marks_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
