/*
 * Abstract holder of the fragment's two RecyclerViews, set once by the implementation's
 * constructor. inflate builds the layout and its binding in one call through the data binding
 * library.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.epubreader.R;

/**
 * Views of the bookmark list fragment (audio_book_mark_fragment).
 */
public abstract class AudioBookMarkFragmentBinding extends ViewDataBinding {
  /**
   * Final and set only in the constructor; this class sets no adapter or layout manager on them.
   */
  public final RecyclerView chaptersRecyclerView;
  public final RecyclerView rvList;

  protected AudioBookMarkFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView chaptersRecyclerView,
      RecyclerView rvList) {
    // The root view is not stored as a field here; getRoot returns it.
    super(_bindingComponent, _root, _localFieldCount);
    this.chaptersRecyclerView = chaptersRecyclerView;
    this.rvList = rvList;
  }

  /**
   * Inflates audio_book_mark_fragment with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static AudioBookMarkFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<AudioBookMarkFragmentBinding>inflateInternal(inflater, R.layout.audio_book_mark_fragment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
