/*
 * Keeps the two text views of one language, quality or caption row as public final fields, set
 * once by a subclass constructor. inflate is the entry point: it inflates
 * video_cc_and_frame_adapter and returns the binding that carries those views.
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
 * Views of a row of the video book's language, quality and caption lists (video_cc_and_frame_adapter).
 */
public abstract class VideoCcAndFrameAdapterBinding extends ViewDataBinding {
  public final TextView audioSpeedTextView;
  public final TextView selectedSpeedTextView;

  protected VideoCcAndFrameAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView audioSpeedTextView,
      TextView selectedSpeedTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioSpeedTextView = audioSpeedTextView;
    this.selectedSpeedTextView = selectedSpeedTextView;
  }

  /**
   * Inflates video_cc_and_frame_adapter with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static VideoCcAndFrameAdapterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The mapper picks the concrete binding for the layout. The result is typed as this class, so
    // the subclass's constructor has already filled both fields.
    return ViewDataBinding.<VideoCcAndFrameAdapterBinding>inflateInternal(inflater, R.layout.video_cc_and_frame_adapter, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
