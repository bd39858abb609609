/*
 * Abstract data-binding base that exposes a RecyclerView and a MultiLevelRecyclerView from its
 * layout as public final fields, set once by the constructor after ViewDataBinding receives the
 * component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.bookreader.views.audiobook.views.MultiLevelRecyclerView;

public abstract class AudioBookListBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;
  public final MultiLevelRecyclerView multiLevelRecyclerView;

  protected AudioBookListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, MultiLevelRecyclerView multiLevelRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.multiLevelRecyclerView = multiLevelRecyclerView;
  }

}
