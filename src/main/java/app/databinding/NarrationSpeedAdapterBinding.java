/*
 * Exposes the two text views of a narration speed row as final fields and offers a static inflate
 * that returns the concrete binding. The subclass looks both up by id and hands them over in
 * parameter order, so callers can use them right after inflating.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;

/**
 * Views of a row of the narration speed list (narration_speed_adapter).
 */
public abstract class NarrationSpeedAdapterBinding extends ViewDataBinding {
  public final TextView audioSpeedTextView;
  public final TextView selectedSpeedTextView;

  protected NarrationSpeedAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audioSpeedTextView,
      TextView selectedSpeedTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioSpeedTextView = audioSpeedTextView;
    this.selectedSpeedTextView = selectedSpeedTextView;
  }

  /**
   * Inflates narration_speed_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static NarrationSpeedAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The binding mapper chooses the Impl for this layout. Passing root without attaching only
    // lends its layout params.
    return ViewDataBinding.<NarrationSpeedAdapterBinding>inflateInternal(inflater, R.layout.narration_speed_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
