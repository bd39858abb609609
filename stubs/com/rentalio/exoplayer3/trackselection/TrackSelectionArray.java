// Stand-in for ExoPlayer 2.9's trackselection.TrackSelectionArray, under the renamed package.
package com.rentalio.exoplayer3.trackselection;

import com.rentalio.exoplayer3.Format;

import java.util.Arrays;

/**
 * The selected track of each renderer of a player, by renderer index; null where the renderer
 * plays nothing (disabled, or no track to select).
 */
public final class TrackSelectionArray {

    public final int length;
    private final Format[] selectedFormats;

    public TrackSelectionArray(Format... selectedFormats) {
        this.selectedFormats = selectedFormats;
        this.length = selectedFormats.length;
    }

    /**
     * Gives the selected Format itself; ExoPlayer's array gives a TrackSelection, from which the
     * format is read.
     */
    public Format get(int rendererIndex) {
        return selectedFormats[rendererIndex];
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackSelectionArray
                && Arrays.equals(selectedFormats, ((TrackSelectionArray) obj).selectedFormats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(selectedFormats);
    }
}
