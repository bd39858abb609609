/*
 * Holds the ten views of the tablet video controller layout as final fields and provides a static
 * inflate that yields the concrete binding. The subclass finds the views by id in one pass over
 * the tree and passes them in this constructor's parameter order. Any change to the parameter list
 * must therefore be matched by the casts in the subclass. Callers then use the fields directly
 * instead of looking views up.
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
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;

import com.rentalio.epubreader.R;

/**
 * Views of the tablet video book controller layout (custom_video_book_controller_view_tab).
 */
public abstract class CustomVideoControllerTabBinding extends ViewDataBinding {
  /**
   * Field names differ from the layout ids: this one comes from close_btn, fullscreenButton from
   * fullscreen, and messageText from tv_mediaplayer_message.
   */
  public final TextView closeButton;
  public final TextView fullscreenButton;
  /**
   * This is the layout's root view itself, taken from slot 0 rather than looked up by id.
   */
  public final RelativeLayout rootLayout;
  public final TextView shiftIcon;
  public final TextView textCollapse;
  public final RelativeLayout textExpand;
  public final RelativeLayout videoPlayArea;
  public final ProgressBar videoProgressBar;
  public final TextView messageText;
  public final SimpleExoPlayerView videoView;

  protected CustomVideoControllerTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView closeButton,
      TextView fullscreenButton,
      RelativeLayout rootLayout,
      TextView shiftIcon,
      TextView textCollapse,
      RelativeLayout textExpand,
      RelativeLayout videoPlayArea,
      ProgressBar videoProgressBar,
      TextView messageText,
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
   * Inflates custom_video_book_controller_view_tab with the default binding component; attachToRoot decides whether the
   * inflated view is added to root.
   */
  public static CustomVideoControllerTabBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The mapper builds the Impl that matches the inflated layout's tag. With attachToRoot false,
    // root still supplies the layout params.
    return ViewDataBinding.<CustomVideoControllerTabBinding>inflateInternal(inflater, R.layout.custom_video_book_controller_view_tab, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
