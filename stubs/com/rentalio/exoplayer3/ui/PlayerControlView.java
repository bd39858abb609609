// Stand-in for ExoPlayer 2.9's ui.PlayerControlView, under the renamed package.
package com.rentalio.exoplayer3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rentalio.exoplayer3.Player;

/**
 * The view that controls a player. The layouts that hold it bring their own buttons, so it only
 * holds the player.
 */
public class PlayerControlView extends FrameLayout {

    private Player player;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        // Stored only; ExoPlayer's view also listens to it and updates controls.
        this.player = player;
    }
}
