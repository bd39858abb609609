/*
 * Concrete video controller binding built on VideoPlayerBinding2. mapBindings fills ten slots, the
 * RelativeLayout root in slot 0 and nine id-tagged views in slots 1 to 9, and the constructor
 * passes them to the superclass in its parameter order. No variables are bound, so executeBindings
 * only clears the dirty flag that invalidateAll sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.rentalio.epubreader.R;

public class VideoControllerBindingAltImpl extends VideoPlayerBinding2 {

  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The value is the slot index within bindings; these must agree with the indices read in the
    // constructor.
    sViewsWithIds.put(R.id.text_expand, 1);
    sViewsWithIds.put(R.id.text_collapse, 2);
    sViewsWithIds.put(R.id.close_btn, 3);
    sViewsWithIds.put(R.id.fullscreen, 4);
    sViewsWithIds.put(R.id.shiftIcon, 5);
    sViewsWithIds.put(R.id.videoPlayArea, 6);
    sViewsWithIds.put(R.id.videoView, 7);
    sViewsWithIds.put(R.id.videoProgressbar, 8);
    sViewsWithIds.put(R.id.tv_mediaplayer_message, 9);
  }

  public VideoControllerBindingAltImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings((DataBindingComponent) bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private VideoControllerBindingAltImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order follows the superclass constructor: close 3, fullscreen 4, root 0, shift icon
    // 5, collapse 2, expand 1, message 9, play area 6, progress 8, player 7.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.ProgressBar) bindings[8]
        , (com.rentalio.exoplayer3.ui.SimpleExoPlayerView) bindings[7]
        );
    // The root is reached through the superclass's rootLayout field; its tag is cleared before
    // setRootTag links the root to this binding.
    super.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 1 keeps hasPendingBindings true until the next executeBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public boolean setVariable(int variableId, Object variable)  {
    // True for any id; nothing is kept.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
