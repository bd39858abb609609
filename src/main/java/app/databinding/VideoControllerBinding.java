/*
 * Abstract binding for the video controller layout that exposes ten views, including buttons,
 * layouts, a progress bar, a message text and a SimpleExoPlayerView, as public final fields. The
 * constructor stores them once. The static inflate methods build an instance by inflating
 * custom_video_book_controller_view. The short overload supplies DataBindingUtil's default
 * component and delegates to the overload that takes an explicit component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;

public abstract class VideoControllerBinding extends ViewDataBinding {
  public final TextView closeButton;
  public final TextView fullscreenButton;
  public final RelativeLayout rootLayout;
  public final TextView shiftIcon;
  public final TextView textCollapse;
  public final RelativeLayout textExpand;
  public final RelativeLayout videoPlayArea;
  public final ProgressBar videoProgressBar;
  public final TextView messageText;
  public final SimpleExoPlayerView videoView;

  protected VideoControllerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView closeButton, TextView fullscreenButton, RelativeLayout rootLayout,
      TextView shiftIcon, TextView textCollapse, RelativeLayout textExpand,
      RelativeLayout videoPlayArea, ProgressBar videoProgressBar, TextView messageText,
      SimpleExoPlayerView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.fullscreenButton = fullscreenButton;
    this.rootLayout = rootLayout;
    this.shiftIcon = shiftIcon;
    this.textCollapse = textCollapse;
    this.textExpand = textExpand;
    this.videoPlayArea = videoPlayArea;
    this.videoProgressBar = videoProgressBar;
    this.messageText = messageText;
    this.videoView = videoView;
  }

  /**
   * attachToRoot works as in LayoutInflater: when true the inflated view is added to root.
   */
  public static VideoControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The component is typed as Object and passed unchanged to inflateInternal, which inflates the
   * layout and returns the binding created for it, cast to VideoControllerBinding.
   */
  @Deprecated
  public static VideoControllerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<VideoControllerBinding>inflateInternal(inflater, R.layout.custom_video_book_controller_view,
        root, attachToRoot, component);
  }

}
