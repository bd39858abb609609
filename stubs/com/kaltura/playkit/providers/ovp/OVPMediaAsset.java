// Stand-in for the Kaltura Playkit providers' com.kaltura.playkit.providers.ovp.OVPMediaAsset.
package com.kaltura.playkit.providers.ovp;

/**
 * The OVP entry to load. The stand-in asks no server, so the Kaltura session (ks) it would be
 * loaded with has no effect.
 */
public class OVPMediaAsset {

    private String entryId;

    public OVPMediaAsset() {
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * The session is dropped in this stub; Playkit's OVPMediaAsset keeps it.
     */
    public void setKs(String ks) {
    }
}
