/*
 * Concrete cropper binding for a layout whose root is a RelativeLayout. mapBindings places the
 * root and four id-tagged views into slots that the constructor passes to ImageCropperBinding in
 * its fixed parameter order. With no bound variables, the dirty flag only records whether a rebind
 * is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.rentalio.epubreader.R;

public class ImageCropperBindingImpl extends ImageCropperBinding {

  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers here differ from ImageCropperAltBindingImpl: crop image 1, top bar 2, crop 3,
    // cancel 4, with the root in slot 0.
    sViewsWithIds.put(R.id.cropImageView, 1);
    sViewsWithIds.put(R.id.top_bar_image_cropper, 2);
    sViewsWithIds.put(R.id.crop_button, 3);
    sViewsWithIds.put(R.id.cancel_button, 4);
  }

  private final RelativeLayout rootLayout;

  public ImageCropperBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings((DataBindingComponent) bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private ImageCropperBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view type in the layout; bindings[2], the top bar, is cast to
    // LinearLayout.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (com.rentalio.imageCropper.CropImageView) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 1 keeps hasPendingBindings true until executeBindings clears the flag.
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
    // Every id yields true; nothing is stored.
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
