/*
 * Declares the two lists of the chapter fragment layout as final view fields and offers a static
 * inflate that returns the concrete binding. The subclass receives the views already found by id
 * and passes them here in parameter order, so callers reach both lists without a lookup of their
 * own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.rentalio.bookreader.views.audiobook.views.MultiLevelRecyclerView;

import com.rentalio.epubreader.R;

/**
 * Views of the chapter list fragment (audio_chapters_fragment): the video chapter list and the expandable audio one.
 */
public abstract class AudioChaptersFragmentBinding extends ViewDataBinding {
  public final RecyclerView chaptersRecyclerView;
  public final MultiLevelRecyclerView rvLists;

  protected AudioChaptersFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView chaptersRecyclerView,
      MultiLevelRecyclerView rvLists) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chaptersRecyclerView = chaptersRecyclerView;
    this.rvLists = rvLists;
  }

  /**
   * Inflates audio_chapters_fragment with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static AudioChaptersFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // inflateInternal resolves the layout through the binding mapper, so the object returned is
    // the Impl matching the inflated layout's tag. With attachToRoot false, root still supplies
    // the layout params.
    return ViewDataBinding.<AudioChaptersFragmentBinding>inflateInternal(inflater, R.layout.audio_chapters_fragment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
