/*
 * Gives an audio_speed_row root view a binding that has nothing to bind. Construction maps the
 * root alone, tags it with this binding and leaves one pass pending. executeBindings only zeroes
 * the flags, which are read and written under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;

/**
 * Binding of layout/audio_speed_row, the root only: the players inflate this layout without a binding and look its views up by id.
 */
public class SpeedSelectionBindingImpl extends ViewDataBinding {

  private static final IncludedLayouts sIncludes = null;
  /** Slot of each view id in the bindings array; slot 0 is the root. */
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because the layout has no views this binding picks out by id.
    sViewsWithIds = null;
  }

  public SpeedSelectionBindingImpl(DataBindingComponent bindingComponent, View root) {
    // One slot, holding the root; the resulting array is not kept or read.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private SpeedSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    // The root's layout tag was only needed to find the binding class.
    root.setTag(null);
    // Puts this binding in the root's tag so the library can look it up from the view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0 is the only flag; setting it and calling requestRebind leaves a pass for
      // executeBindings to run.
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
   * Any non-zero value means pending. The all-ones start is replaced by 0x1 as soon as the
   * constructor calls invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
