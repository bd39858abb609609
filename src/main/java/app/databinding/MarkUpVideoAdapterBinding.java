/*
 * Exposes the two text views of a markup video list row as final fields and offers a static
 * inflate that returns the concrete binding. The subclass finds both views by id and passes them
 * in parameter order, so the fields are ready as soon as inflate returns.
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
 * Views of a row of the markup player's language, quality and caption lists (mark_up_video_cc_and_frame_adapter).
 */
public abstract class MarkUpVideoAdapterBinding extends ViewDataBinding {
  public final TextView audioSpeedTextView;
  public final TextView selectedSpeedTextView;

  protected MarkUpVideoAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audioSpeedTextView,
      TextView selectedSpeedTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioSpeedTextView = audioSpeedTextView;
    this.selectedSpeedTextView = selectedSpeedTextView;
  }

  /**
   * Inflates mark_up_video_cc_and_frame_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static MarkUpVideoAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The mapper decides which Impl is built for this layout. With attachToRoot false, root only
    // supplies layout params.
    return ViewDataBinding.<MarkUpVideoAdapterBinding>inflateInternal(inflater, R.layout.mark_up_video_cc_and_frame_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
