/*
 * Abstract cropper binding that holds the cancel and crop buttons, the CropImageView and the top
 * bar; ImageCropperBindingImpl and ImageCropperAltBindingImpl fill these fields from their own
 * layouts.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.rentalio.imageCropper.CropImageView;

public abstract class ImageCropperBinding extends ViewDataBinding {
  public final TextView cancelButton;
  public final TextView cropButton;
  public final CropImageView cropImageView;
  public final LinearLayout topBar;

  protected ImageCropperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancelButton, TextView cropButton, CropImageView cropImageView,
      LinearLayout topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.cropButton = cropButton;
    this.cropImageView = cropImageView;
    this.topBar = topBar;
  }
}
