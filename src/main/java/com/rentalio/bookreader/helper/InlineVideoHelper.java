/*
 * Drives one inline video link on a single process-wide InlinePlayer that every helper shares. A
 * helper acts on that player only while the player's ref points at its own listener (see
 * ownsPlayer), so the helper that last called play takes over. play moves the surface into the
 * owner's play area, resolves the source on a worker thread and posts back to the main thread. The
 * prepared callback then starts playback, and a repeating runnable keeps the seek bar and labels
 * in step. play takes its owner from the listener bound in setSeekBar, so setSeekBar has to run
 * first; pause, stop and close end the cycle.
 */
package com.rentalio.bookreader.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils;
import com.rentalio.bookreader.views.link.InlinePlayer;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.R;

import java.io.File;

/**
 * Plays the video of an inline video link in the shared InlinePlayer, placed in the play area of
 * the InlineVideoPlayer that owns this helper. It keeps that view's seek bar and time labels in
 * step and tells it, through PlaybackListener, when playback buffers, starts, resumes, changes,
 * stops and closes. Status: 0 stopped, 1 preparing, 2 playing, 3 paused.
 */
public class InlineVideoHelper {

	public static final int STATUS_STOPPED = 0;
	public static final int STATUS_PREPARING = 1;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 3;

	/**
	 * Delay in ms between progress refreshes while playing, so the seek bar and labels move twice
	 * a second.
	 */
	private static final int UPDATE_INTERVAL = 500;

	/**
	 * Static, so it outlives any one helper or page; which helper drives it is decided by its
	 * player ref, not by this field.
	 */
	private static InlinePlayer videoInstance;

	/**
	 * Playback events of the helper, implemented by InlineVideoPlayer.
	 */
	public interface PlaybackListener {
		/** The user moved the seek bar. */
		void onChange();

		/** close() released the player. */
		void onClose();

		/** The video is being prepared. */
		void onBuffer();

		/** Paused playback resumed. */
		void onPlay();

		/** Playback started after preparing. */
		void onStart();

		/** Playback stopped or reached its end. */
		void onStop();
	}

	private final Context context;
	/**
	 * Main-looper handler: both the progress loop and the hand-back from the source thread run on
	 * the UI thread, where the views and the player are touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private PlaybackListener listener;
	/**
	 * This helper's own idea of playback, separate from the shared player's state. It can still
	 * say playing after another helper has taken the player, which is why most checks pair it with
	 * ownsPlayer.
	 */
	private int status = STATUS_STOPPED;

	/**
	 * Re-posts itself while this helper plays and owns the player. The first run where that fails
	 * ends the loop, so losing the player stops it even without removeCallbacks.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (status == STATUS_PLAYING && ownsPlayer()) {
				updateProgress();
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public InlineVideoHelper(Context context) {
		this.context = context;
	}

	/**
	 * The one shared inline video surface, made on first use with the application context so that
	 * every page and player activity gets the same one.
	 */
	public static InlinePlayer getVideoInstance(Context context) {
		// Created on the first call; later calls return the same surface whatever context they
		// pass.
		if (videoInstance == null) {
			videoInstance = new InlinePlayer(context.getApplicationContext());
		}
		return videoInstance;
	}

	/**
	 * Binds the owner's seek bar (positions in ms) and time labels, and the listener that is told
	 * about playback. The listener is the InlineVideoPlayer whose play area shows the video.
	 */
	public void setSeekBar(SeekBar seekBar, TextView currentTimeView, TextView totalTimeView,
			PlaybackListener listener) {
		this.seekBar = seekBar;
		this.currentTimeView = currentTimeView;
		this.totalTimeView = totalTimeView;
		this.listener = listener;
		// Only drags by the user seek. Progress set by updateProgress arrives with fromUser false,
		// so the refresh loop never seeks the player to where it already is.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Ignored while stopped or while another helper owns the surface, so a bar on a
				// page whose video is not shown cannot move someone else's playback.
				if (fromUser && ownsPlayer() && status != STATUS_STOPPED) {
					getVideoInstance(InlineVideoHelper.this.context).seekTo(progress);
					updateTimeLabels(progress, getVideoInstance(InlineVideoHelper.this.context).getDuration());
					InlineVideoHelper.this.listener.onChange();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	public int getSTATUS() {
		return status;
	}

	/**
	 * Resumes paused playback, or places the shared surface in the owner's play area and starts
	 * the owner's link. Kaltura, Vimeo, YouTube, external and http(s) links play from their URL;
	 * a book video is taken from the book folder (SDKManager.getBookPath) and decrypted with the
	 * key ISBN + file name.
	 */
	public void play(LinkVO.LinkType type) {
		final InlinePlayer player = getVideoInstance(context);
		// A paused owner only resumes from its position and restarts the progress loop; no source
		// is loaded again.
		if (status == STATUS_PAUSED && ownsPlayer()) {
			player.start();
			status = STATUS_PLAYING;
			listener.onPlay();
			handler.post(progressUpdater);
			return;
		}
		// While preparing or playing on its own surface, a second play is ignored. If another
		// helper has taken the surface, the stale progress loop is cleared and the video starts
		// afresh below.
		if (status != STATUS_STOPPED) {
			if (ownsPlayer()) {
				return;
			}
			handler.removeCallbacks(progressUpdater);
		}
		// The listener bound by setSeekBar is the owning InlineVideoPlayer; its data is the link
		// to play.
		final InlineVideoPlayer owner = (InlineVideoPlayer) listener;
		final LinkVO link = (LinkVO) owner.getData();
		ViewGroup playArea = owner.findViewById(R.id.videoPlayArea);
		// The surface is moved only when it sits elsewhere. It goes in at index 0, under the play
		// area's other children, filling the area.
		if (player.getParent() != playArea) {
			if (player.getParent() != null) {
				((ViewGroup) player.getParent()).removeView(player);
			}
			playArea.addView(player, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Setting the ref makes ownsPlayer true for this helper and false for whichever helper
		// held the surface before.
		player.setPlayerRef(owner);
		status = STATUS_PREPARING;
		listener.onBuffer();

		final String url = link.getUrl();
		final boolean remote = type == LinkVO.LinkType.KALTURASTREAMING || type == LinkVO.LinkType.VIMEO_VIDEO
				|| type == LinkVO.LinkType.YOUTUBESTREAMING || type == LinkVO.LinkType.EXTERNAL_VIDEO
				|| link.isExternal() || url.startsWith("http://") || url.startsWith("https://");
		// The book file is resolved and decrypted off the UI thread, since decryption may write a
		// decrypted copy to disk.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String source = url;
				if (!remote) {
					File file = new File(url);
					// A relative url is taken against the book folder when one is set. For
					// example, url video/a.mp4 with book path /data/book gives
					// /data/book/video/a.mp4, and the key becomes the ISBN followed by a.mp4.
					if (!file.isAbsolute() && SDKManager.getInstance().getBookPath() != null) {
						file = new File(SDKManager.getInstance().getBookPath(), url);
					}
					source = file.getAbsolutePath();
					// mode 1 asks for video. On an exception the plain absolute path is kept and
					// played as it is.
					try {
						source = (String) ConversionUtils.getAssetFromPath(context, source, 1,
								SDKManager.getInstance().getCurrentBookISBN() + file.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final String playable = source;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread: if a stop came, or another helper took
						// the surface, while the file was being prepared, the result is dropped.
						if (status == STATUS_PREPARING && ownsPlayer()) {
							startPlayback(player, playable, remote);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sets fresh listeners on the shared surface each time, replacing those of any earlier helper,
	 * then hands it the source; playback itself begins in the prepared callback.
	 */
	private void startPlayback(final InlinePlayer player, String source, boolean remote) {
		player.setOnPreparedListener(mp -> {
			// A prepare that finishes after a stop, or after the surface changed hands, starts
			// nothing.
			if (status != STATUS_PREPARING || !ownsPlayer()) {
				return;
			}
			// The seek bar's range is the duration in ms, so its progress values are positions the
			// player can seek to.
			seekBar.setMax(player.getDuration());
			player.start();
			status = STATUS_PLAYING;
			listener.onStart();
			handler.post(progressUpdater);
		});
		// The end of the video and a playback error both stop it the same way. Returning true from
		// the error listener marks the error as handled.
		player.setOnCompletionListener(mp -> {
			if (ownsPlayer()) {
				stop();
			}
		});
		player.setOnErrorListener((mp, what, extra) -> {
			if (ownsPlayer()) {
				stop();
			}
			return true;
		});
		if (remote) {
			player.setVideoURI(Uri.parse(source));
		} else {
			player.setVideoPath(source);
		}
	}

	public void pause() {
		// Only a playing owner pauses. The loop is removed and one last updateProgress shows the
		// exact paused position.
		if (status == STATUS_PLAYING && ownsPlayer()) {
			getVideoInstance(context).pause();
			status = STATUS_PAUSED;
			handler.removeCallbacks(progressUpdater);
			updateProgress();
		}
	}

	/**
	 * Stops playback of this helper's video, takes the shared surface out of the play area, sets
	 * the seek bar back to 0 and tells the listener (onStop). Does nothing while stopped.
	 */
	public void stop() {
		if (status == STATUS_STOPPED) {
			return;
		}
		// Status goes to stopped first, so the progress loop and any pending prepare callback see
		// it and stand down.
		status = STATUS_STOPPED;
		handler.removeCallbacks(progressUpdater);
		InlinePlayer player = getVideoInstance(context);
		// Only the owner stops the shared surface and takes it out. A helper that lost the surface
		// still resets its own bar and labels and reports onStop.
		if (ownsPlayer()) {
			player.stopPlayback();
			if (player.getParent() != null) {
				((ViewGroup) player.getParent()).removeView(player);
			}
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		updateTimeLabels(0, 0);
		listener.onStop();
	}

	/**
	 * Stops, lets go of the shared surface and tells the listener (onClose).
	 */
	public void close() {
		// stop runs first, so any onStop comes before onClose. The ref is cleared only while it
		// still points at this helper, which leaves another helper's ownership intact.
		stop();
		InlinePlayer player = getVideoInstance(context);
		if (ownsPlayer()) {
			player.setPlayerRef(null);
		}
		listener.onClose();
	}

	private boolean ownsPlayer() {
		// Owner means the shared surface's ref is this helper's listener; with no listener bound,
		// nothing is owned.
		return listener != null && getVideoInstance(context).getPlayerRef() == listener;
	}

	private void updateProgress() {
		InlinePlayer player = getVideoInstance(context);
		// Max and progress are both in ms, read from the shared surface on every refresh.
		seekBar.setMax(player.getDuration());
		seekBar.setProgress(player.getCurrentPosition());
		updateTimeLabels(player.getCurrentPosition(), player.getDuration());
	}

	private void updateTimeLabels(int position, int duration) {
		if (currentTimeView != null) {
			currentTimeView.setText(InlineVideoPlayer.stringForTime(position));
		}
		if (totalTimeView != null) {
			// A negative duration is shown as 0.
			totalTimeView.setText(InlineVideoPlayer.stringForTime(Math.max(duration, 0)));
		}
	}
}
