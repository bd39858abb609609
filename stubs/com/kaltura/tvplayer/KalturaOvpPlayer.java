// Stand-in for the Kaltura Player's com.kaltura.tvplayer.KalturaOvpPlayer (player for the Kaltura OVP).
package com.kaltura.tvplayer;

import android.content.Context;

import com.kaltura.playkit.PKMediaEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates players for a partner's entries. The stand-in contacts no server: the entries a player
 * can load are the ones put here by the host or a test.
 */
public final class KalturaOvpPlayer {

    private static final Map<String, PKMediaEntry> mediaEntries = new HashMap<>();

    private KalturaOvpPlayer() {
    }

    /**
     * Sets up the SDK for a partner and its server. The stand-in asks the server nothing, so there
     * is nothing to set up.
     */
    public static void initialize(Context context, int partnerId, String serverUrl) {
    }

    public static KalturaPlayer create(Context context, PlayerInitOptions initOptions) {
        return new KalturaPlayer(context, initOptions);
    }

    /**
     * Makes the entry loadable by its id, in place of the partner's server.
     */
    public static void putMediaEntry(PKMediaEntry mediaEntry) {
        mediaEntries.put(mediaEntry.getId(), mediaEntry);
    }

    static PKMediaEntry findMediaEntry(String entryId) {
        return mediaEntries.get(entryId);
    }
}
