// Stand-in for ExoPlayer 2.9's ui.SimpleExoPlayerView, under the renamed package.
package com.rentalio.exoplayer3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.rentalio.exoplayer3.Player;

/**
 * The view a player's video is shown in: a video surface filling the view, and the player it
 * shows. The stand-in player draws no frames on the surface.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private Player player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        // Only stored; ExoPlayer's view also hands its surface to the player's video output and
        // listens to the player.
        this.player = player;
    }

    /**
     * The SurfaceView the video is rendered on.
     */
    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
