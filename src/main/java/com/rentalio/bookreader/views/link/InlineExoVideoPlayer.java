/*
 * Shows a link's video inline with ExoPlayer, with a subtitle toggle and a play button. Tapping
 * the play button hands this view and its LinkVO to the hosting OnMarkupIconClicked listener and
 * hides the button. startPlayVideo builds a player that merges the video with a SubRip subtitle
 * track from ccUri and starts it once ready. The track selector it creates is shared with the
 * subtitle toggle, which disables or enables renderer index 2 on it, and close releases the
 * player.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;
import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.ExoPlayerFactory;
import com.rentalio.exoplayer3.Format;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.exoplayer3.source.ExtractorMediaSource;
import com.rentalio.exoplayer3.source.MergingMediaSource;
import com.rentalio.exoplayer3.source.SingleSampleMediaSource;
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection;
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector;
import com.rentalio.exoplayer3.trackselection.TrackSelection;
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;
import com.rentalio.exoplayer3.upstream.DefaultBandwidthMeter;
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory;
import com.rentalio.exoplayer3.util.Util;

import app.hotspot.HotspotLink;
import app.reader.PageView;

public class InlineExoVideoPlayer extends RelativeLayout implements PageView {

	SimpleExoPlayerView playerView;
    private View layoutRoot;
	private LinkVO linkData;
	private boolean zoomable;
	private Typeface typeface;
	TextView subtitleView;
	ImageButton playPauseButton;
	private Context context;
	private OnMarkupIconClicked markupListener;
	/**
	 * True after the play button has been tapped and hidden.
	 */
	private boolean playStarted = false;
	private SimpleExoPlayer player;
	private TrackSelection.Factory trackSelectionFactory;
	private DefaultTrackSelector trackSelector;
	/**
	 * Starts true to match the ON label and the renderer enabled in startPlayVideo; it flips after
	 * each toggle tap.
	 */
	private boolean subtitlesEnabled = true;
    public InlineExoVideoPlayer(Context context) {
		super(context);
		this.context = context;
        // The cast throws ClassCastException if the Context does not implement
        // OnMarkupIconClicked.
        this.markupListener = (OnMarkupIconClicked) context;
        initLayout();
	}

	/*
		* Releases the player, if present.
		*/
	public void close() {
		// Nulling the field makes a second close do nothing; the track selector is kept, so the
		// subtitle toggle still updates it.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public HotspotLink getData() {
		return linkData;
	}

	@Override
	public void setBookInfo(KitabooFixedBook book) {

	}

	@Override
	public boolean isZoomable() {
		return zoomable;
	}

	@Override
	public void setData(HotspotLink data, boolean playIfPossible) {
		// Only stores the link; playIfPossible is not used here.
		this.linkData = (LinkVO) data;
	}

	@Override
	public void setZoomScale(float zoomScale) {

	}

	@Override
	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	/**
	 * Each call builds a new track selector and player. Renderer index 2 starts enabled, the same
	 * index the subtitle toggle turns off and on.
	 */
	public void startPlayVideo(String videoPath,Uri ccUri){
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		trackSelector = new DefaultTrackSelector(trackSelectionFactory);
		DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
		parametersBuilder.setRendererDisabled(2, false);
		trackSelector.setParameters(parametersBuilder.build());
		player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
		String userAgent = Util.getUserAgent(context, getResources().getString(R.string.app_name));
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
		ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
				.createMediaSource(Uri.parse(videoPath));
		// Describes the side-loaded subtitle file as English SubRip text, so the merged source can
		// expose it as a text track.
		Format textFormat = Format.createTextSampleFormat(null, "application/x-subrip",
				null, -1, -1, "en", null, Long.MAX_VALUE);
		SingleSampleMediaSource textSource = new SingleSampleMediaSource(ccUri, dataSourceFactory, textFormat, -9223372036854775807L);
		// Merging plays the video and subtitle sources together on one timeline.
		MergingMediaSource mergedSource =
				new MergingMediaSource(videoSource, textSource);
		player.prepare(mergedSource);
		playerView.setPlayer(player);
		// Playback starts on its own once the player has buffered enough.
		player.setPlayWhenReady(true);
	}

    private void initLayout() {
		layoutRoot = LayoutInflater.from(getContext()).inflate(R.layout.inline_exo_player, this);
		playerView = findViewById(R.id.videoview);
		subtitleView = findViewById(R.id.videoCCTextView);
		playPauseButton = findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first tap notifies the host listener with this view, sets playStarted and
				// hides the button.
				if (playStarted) {
					playStarted = false;
					playPauseButton.setVisibility(View.VISIBLE);
				} else {
				    if(markupListener != null){
				        markupListener.OnMarkupClick(linkData, InlineExoVideoPlayer.this);
                    }
					playStarted = true;
					playPauseButton.setVisibility(View.GONE);
				}
			}
		});
		// Uses the configured icon font path, falling back to the bundled kitabooread.ttf.
		String fontPath = Utils.getFontFilePath();
		if(fontPath != null && !fontPath.isEmpty()){
			typeface = Typefaces.get(context, fontPath);
		}else{
			typeface = Typefaces.get(context, "kitabooread.ttf" );
		}
		subtitleView.setTypeface(typeface);
		subtitleView.setAllCaps(false);
		subtitleView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_ON);
		subtitleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Applies this renderer setting to the player's selector. subtitlesEnabled flips after
				// each tap.
				if(subtitlesEnabled){
					subtitleView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_OFF);
					DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
					parametersBuilder.setRendererDisabled(2, true);
					// trackSelector is null until startPlayVideo runs; before that, a tap only
					// changes the label and the flag.
					if(trackSelector != null){
						trackSelector.setParameters(parametersBuilder.build());
					}
				}else{
					subtitleView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_ON);
					DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
					parametersBuilder.setRendererDisabled(2, false);
					if(trackSelector != null){
						trackSelector.setParameters(parametersBuilder.build());
					}
				}
				subtitlesEnabled = !subtitlesEnabled;
			}
		});
	}
}
