// Stand-in for ExoPlayer 2.9's trackselection.DefaultTrackSelector, under the renamed package.
package com.rentalio.exoplayer3.trackselection;

import com.rentalio.exoplayer3.Format;
import com.rentalio.exoplayer3.source.TrackGroup;
import com.rentalio.exoplayer3.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Selects, for each renderer, the first track of its first group, unless the renderer is disabled
 * (no track) or has a selection override for its current track groups (the override's track).
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters = new ParametersBuilder().build();

    /**
     * The factory is ignored; ExoPlayer's selector uses it to create the adaptive selection for
     * each renderer.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Applies the parameters; a prepared player selects its tracks again.
     */
    public void setParameters(Parameters parameters) {
        // Invalidates on every call and stores null without a check; ExoPlayer's selector rejects
        // null and invalidates only when the new parameters differ from the current ones.
        this.parameters = parameters;
        invalidate();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    @Override
    protected Format selectTrack(MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        if (parameters.disabledRenderers.contains(rendererIndex)) {
            return null;
        }
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
        int groupIndex = 0;
        int trackIndex = 0;
        Map<TrackGroupArray, SelectionOverride> overrides = parameters.selectionOverrides.get(rendererIndex);
        // The lookup matches only the very TrackGroupArray instance the override was set with,
        // since arrays in this stub compare by identity; ExoPlayer's arrays compare by content, so
        // an equal array built later matches there.
        SelectionOverride override = overrides == null ? null : overrides.get(groups);
        if (override != null) {
            groupIndex = override.groupIndex;
            trackIndex = override.tracks.length > 0 ? override.tracks[0] : -1;
        }
        if (groupIndex < 0 || groupIndex >= groups.length) {
            return null;
        }
        TrackGroup group = groups.get(groupIndex);
        return trackIndex < 0 || trackIndex >= group.length ? null : group.getFormat(trackIndex);
    }

    /**
     * Selection criteria: the disabled renderers and the selection overrides per renderer. An
     * override applies to the track groups it was set for.
     */
    public static final class Parameters {

        private final Set<Integer> disabledRenderers;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;

        private Parameters(Set<Integer> disabledRenderers,
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            this.disabledRenderers = disabledRenderers;
            this.selectionOverrides = selectionOverrides;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    /**
     * Builds Parameters; a new builder has no renderer disabled and no override.
     */
    public static final class ParametersBuilder {

        private final Set<Integer> disabledRenderers = new HashSet<>();
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        public ParametersBuilder() {
        }

        private ParametersBuilder(Parameters parameters) {
            disabledRenderers.addAll(parameters.disabledRenderers);
            selectionOverrides.putAll(copy(parameters.selectionOverrides));
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            selectionOverrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(new HashSet<>(disabledRenderers), copy(selectionOverrides));
        }

        private static Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy(
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : selectionOverrides.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    /**
     * Selects the tracks (first one used) of the group at groupIndex of a renderer's track groups.
     */
    public static final class SelectionOverride {

        private final int groupIndex;
        private final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // Keeps the caller's array as given, so the first track passed is the one used;
            // ExoPlayer's override copies and sorts it, so its first track is the lowest index.
            this.tracks = tracks;
        }
    }
}
