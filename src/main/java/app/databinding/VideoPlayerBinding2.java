/*
 * Exposes the markup video player's views as public fields, so callers reach the close and
 * fullscreen buttons, the play area, the progress bar, the message text and the player view
 * through one object instead of id lookups. The view map is built in a subclass constructor, which
 * passes the views up once.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;

/**
 * Views of the markup video player layout (custom_markup_video_book_controller_view). Every field
 * is final and set once by a subclass constructor.
 */
public abstract class VideoPlayerBinding2 extends ViewDataBinding {
  /**
   * Close control of the player.
   */
  public final TextView closeButton;
  public final TextView fullscreenButton;
  /**
   * Root container of the layout.
   */
  public final RelativeLayout rootLayout;
  public final TextView shiftIcon;
  public final TextView textCollapse;
  public final TextView textExpand;
  public final TextView messageText;
  /**
   * Container that holds the player view.
   */
  public final RelativeLayout videoPlayArea;
  public final ProgressBar videoProgressBar;
  /**
   * Player view that shows the video.
   */
  public final SimpleExoPlayerView videoView;

  protected VideoPlayerBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      TextView closeButton, TextView fullscreenButton, RelativeLayout rootLayout,
      TextView shiftIcon, TextView textCollapse, TextView textExpand, TextView messageText,
      RelativeLayout videoPlayArea, ProgressBar videoProgressBar, SimpleExoPlayerView videoView) {
    // The localFieldCount is passed straight to ViewDataBinding. Subclasses that observe nothing
    // pass 0.
    super(_bindingComponent, _root, _localFieldCount);
    // The arguments are stored in the order given, so a subclass that swaps two TextView arguments
    // still compiles but fills the wrong fields.
    this.closeButton = closeButton;
    this.fullscreenButton = fullscreenButton;
    this.rootLayout = rootLayout;
    this.shiftIcon = shiftIcon;
    this.textCollapse = textCollapse;
    this.textExpand = textExpand;
    this.messageText = messageText;
    this.videoPlayArea = videoPlayArea;
    this.videoProgressBar = videoProgressBar;
    this.videoView = videoView;
  }
}
