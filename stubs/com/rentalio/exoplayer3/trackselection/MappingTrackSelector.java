// Stand-in for ExoPlayer 2.9's trackselection.MappingTrackSelector, under the renamed package.
package com.rentalio.exoplayer3.trackselection;

import com.rentalio.exoplayer3.Format;
import com.rentalio.exoplayer3.source.TrackGroupArray;

/**
 * A track selector that knows which track groups each renderer of its player can play (the
 * mapped track info) and selects one track, or none, per renderer.
 */
public abstract class MappingTrackSelector {

    private Runnable invalidationListener;
    private MappedTrackInfo currentMappedTrackInfo;

    /**
     * Called by the player this selector selects for; the listener runs whenever the selection
     * criteria change.
     */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /**
     * The tracks mapped to the renderers for the player's current media; null until the player
     * has read its first media.
     */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Called by the player when its media's tracks are known or the selection criteria changed:
     * keeps mappedTrackInfo as the current one and selects for each renderer.
     */
    public final TrackSelectionArray selectTracks(MappedTrackInfo mappedTrackInfo) {
        // Becomes current as soon as tracks are selected; ExoPlayer's selector makes it current
        // only when the player activates the selection.
        currentMappedTrackInfo = mappedTrackInfo;
        Format[] selectedFormats = new Format[mappedTrackInfo.getRendererCount()];
        for (int i = 0; i < selectedFormats.length; i++) {
            // Each renderer is chosen for from the mapped info alone; ExoPlayer's selector also
            // gets the renderers' format support.
            selectedFormats[i] = selectTrack(mappedTrackInfo, i);
        }
        return new TrackSelectionArray(selectedFormats);
    }

    /**
     * The format of the track selected for the renderer, or null for none.
     */
    protected abstract Format selectTrack(MappedTrackInfo mappedTrackInfo, int rendererIndex);

    /**
     * Tells the player that the selection criteria changed.
     */
    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /**
     * For each renderer of a player: its track type (a C.TRACK_TYPE_ value) and the track groups
     * it can play.
     */
    public static final class MappedTrackInfo {

        private final int[] rendererTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTypes = rendererTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
