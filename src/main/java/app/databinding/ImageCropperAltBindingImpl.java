/*
 * Concrete cropper binding for a layout whose root is a LinearLayout. mapBindings collects the
 * root and four id-tagged views into slots, and the constructor hands them to ImageCropperBinding.
 * No variables or observable fields are bound, so the dirty flag only tracks whether a rebind is
 * pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.rentalio.epubreader.R;

public class ImageCropperAltBindingImpl extends ImageCropperBinding {

  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The value is the slot each view lands in within the bindings array; slot 0 is the root, so 5
    // slots cover root plus four ids.
    sViewsWithIds.put(R.id.top_bar_image_cropper, 1);
    sViewsWithIds.put(R.id.crop_button, 2);
    sViewsWithIds.put(R.id.cancel_button, 3);
    sViewsWithIds.put(R.id.cropImageView, 4);
  }

  private final LinearLayout rootLayout;

  public ImageCropperAltBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings((DataBindingComponent) bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ImageCropperAltBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot indices here must match the map above: cancel is 3, crop 2, crop image 4, top bar 1.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (com.rentalio.imageCropper.CropImageView) bindings[4]
        , (android.widget.LinearLayout) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag, then setRootTag links the root view to this binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Setting bit 1 makes hasPendingBindings report true until executeBindings resets the flag
      // to 0.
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
    // Returns true for every id without storing anything.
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
