/*
 * Maps the ten views of custom_video_book_controller_view into the fields of
 * VideoControllerBinding. The static table gives each view id an array slot, mapBindings fills the
 * array from the inflated tree, and the private constructor casts each slot and passes the views
 * to the superclass. Nothing is bound after that, so the dirty flags only record whether the
 * single startup pass has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.rentalio.epubreader.R;

/**
 * Binding of layout/custom_video_book_controller_view (the name DataBinderMapperImpl uses).
 */
public class VideoChaptersPlayerBindingImpl extends VideoControllerBinding {

  private static final IncludedLayouts sIncludes = null;
  /** Slot of each view id in the bindings array; slot 0 is the root. */
  private static final SparseIntArray sViewsWithIds;

  static {
    // Ids take slots 1 to 9 and slot 0 is left for the root, so the array needs ten entries.
    sViewsWithIds = new SparseIntArray();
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

  public VideoChaptersPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 10 is the array length: nine id slots plus the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private VideoChaptersPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast reads a fixed slot, so changing a put() above without changing its cast here
    // passes the wrong view or throws ClassCastException. For example, text_expand is put in slot
    // 1, which is cast to RelativeLayout, so the view with that id must be one.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.ProgressBar) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (com.rentalio.exoplayer3.ui.SimpleExoPlayerView) bindings[7]
        );
    // The root's layout tag was only needed to find the binding class.
    root.setTag(null);
    // Tags the root with this binding so the view can lead back to it.
    setRootTag(root);
    // Sets the startup pass pending and asks for it to run.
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
   * Non-zero means pending. executeBindings is the only method that sets the flags back to zero.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
