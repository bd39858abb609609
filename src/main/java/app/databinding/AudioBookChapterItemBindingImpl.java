/*
 * Concrete binding for a row layout that binds no variables. The constructor finds the row's views
 * by id, hands them to the abstract parent's fields and schedules one rebind. The dirty flag is
 * the only state: invalidateAll sets it, executeBindings clears it, and hasPendingBindings reads
 * it under the same lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.rentalio.epubreader.R;

/**
 * Binding of layout/audio_book_chapters_adapter (the name DataBinderMapperImpl uses).
 */
public class AudioBookChapterItemBindingImpl extends AudioBookChaptersAdapterBinding {

  /**
   * Null because the layout includes no other layouts.
   */
  private static final IncludedLayouts sIncludes = null;
  /** Slot of each view id in the bindings array; slot 0 is the root. */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.thumbImageView, 1);
    sViewsWithIds.put(R.id.chapterPlayRingTextView, 2);
    sViewsWithIds.put(R.id.chapterTitleTextView, 3);
    sViewsWithIds.put(R.id.chapterDurationTextView, 4);
    sViewsWithIds.put(R.id.chapterPlayTextView, 5);
  }

  public AudioBookChapterItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root at 0 plus the five ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AudioBookChapterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The zero is the count of observed fields, since nothing is observed; bindings[0] must be the
    // RelativeLayout root.
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        );
    // The root's layout tag was only needed to find the binding class.
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * The layout has no variables, so every id is reported as set and ignored.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound; clearing the flags ends the pending state.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  /**
   * Starts as all ones, so a binding is pending from construction; invalidateAll in the
   * constructor narrows it to the single bit used.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
