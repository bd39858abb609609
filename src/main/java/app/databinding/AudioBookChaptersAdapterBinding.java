/*
 * Abstract holder of the row's six views, filled once by the implementation's constructor and read
 * through public final fields. inflate creates the view and the concrete binding in one call
 * through the data binding library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;

/**
 * Views of a row of the video chapter list (audio_book_chapters_adapter); rootLayout is the row itself.
 */
public abstract class AudioBookChaptersAdapterBinding extends ViewDataBinding {
  /**
   * All fields are final and set only in the constructor, so each binding keeps the same views for
   * its whole life.
   */
  public final RelativeLayout rootLayout;
  public final ImageView thumbImageView;
  public final TextView chapterPlayRingTextView;
  public final TextView chapterTitleTextView;
  public final TextView chapterDurationTextView;
  public final TextView chapterPlayTextView;

  protected AudioBookChaptersAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout,
      ImageView thumbImageView,
      TextView chapterPlayRingTextView,
      TextView chapterTitleTextView,
      TextView chapterDurationTextView,
      TextView chapterPlayTextView) {
    // _localFieldCount is how many observed fields the subclass tracks; the implementation passes
    // zero.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.thumbImageView = thumbImageView;
    this.chapterPlayRingTextView = chapterPlayRingTextView;
    this.chapterTitleTextView = chapterTitleTextView;
    this.chapterDurationTextView = chapterDurationTextView;
    this.chapterPlayTextView = chapterPlayTextView;
  }

  /**
   * Inflates audio_book_chapters_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static AudioBookChaptersAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The library picks the implementation class from the layout id, and the result is returned as
    // this type.
    return ViewDataBinding.<AudioBookChaptersAdapterBinding>inflateInternal(inflater, R.layout.audio_book_chapters_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
