/*
 * Keeps one SimpleExoPlayer for the whole life of the service. onCreate builds the player and
 * subscribes to the bus. onBind and onStartCommand load the file named in the intent. The binder
 * hands out the player, so a view drives playback directly. mediaUrl holds the file prepared last:
 * a repeated intent for that same file leaves playback alone, but every AudioBookData post
 * reloads.
 */
package com.rentalio.bookreader.views.audiobook.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.DefaultLoadControl;
import com.rentalio.exoplayer3.DefaultRenderersFactory;
import com.rentalio.exoplayer3.ExoPlayerFactory;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.exoplayer3.source.ExtractorMediaSource;
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection;
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector;
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory;
import com.rentalio.exoplayer3.util.Util;

import app.reader.state.AudioBookData;
import bus.RxBus;
import io.reactivex.disposables.Disposable;

/**
 * Owns the player of the open audio or video book, so that playing goes on while the player view
 * is rebuilt. CustomAudioBookPlayers binds to it and takes the player and its track selector from
 * the binder. The media file comes with the bind and start intents ("audioUrl") and, for each
 * later file, as AudioBookData posted on the RxBus.
 */
public class AudioBookService extends Service {

    private final AudioBookServiceBinder binder = new AudioBookServiceBinder();
    private SimpleExoPlayer exoPlayer;
    private DefaultTrackSelector trackSelector;
    private Disposable mediaSubscription;
    private String mediaUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once here, so every binder call returns the same player and track selector for the
        // whole life of the service.
        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this),
                trackSelector, new DefaultLoadControl(), null);
        // Bus posts skip the mediaUrl check in prepareNew, so posting the current file again
        // prepares it anew from its start.
        mediaSubscription = RxBus.getInstance().toObservable()
                .ofType(AudioBookData.class)
                .subscribe(data -> prepare(data.getAudioUrl()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        prepareNew(intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prepareNew(intent);
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it; prepareNew still accepts a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Disposing first keeps a late bus post from calling prepare on a player that has already
        // been released.
        mediaSubscription.dispose();
        exoPlayer.release();
        super.onDestroy();
    }

    /**
     * Whether the player plays (or will, once ready).
     */
    public boolean getPlayStatus() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * The bind and the start of one player view carry the same file; it is read once.
     */
    private void prepareNew(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("audioUrl");
        // Example: binding with a.mp3 prepares it, a start with a.mp3 is then skipped, and a later
        // start with b.mp3 replaces it.
        if (url != null && !url.equals(mediaUrl)) {
            prepare(url);
        }
    }

    /**
     * Reads the file (a path in the book folder or a server address) from its start; the view
     * seeks and starts playing once the player is ready.
     */
    private void prepare(String url) {
        // Set before preparing, so prepareNew compares later intents with this file even when the
        // file came from the bus.
        mediaUrl = url;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)));
        exoPlayer.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)));
    }

    /**
     * What a bound view gets: the service, its player and the player's track selector.
     */
    public class AudioBookServiceBinder extends Binder {

        public AudioBookService getServiceInstance() {
            return AudioBookService.this;
        }

        public SimpleExoPlayer getExoPlayerInstance() {
            return exoPlayer;
        }

        public DefaultTrackSelector getTrackSelector() {
            return trackSelector;
        }
    }
}
