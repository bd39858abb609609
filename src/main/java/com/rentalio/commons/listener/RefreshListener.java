/*
 * GlobalDataManager.broadcastRefresh calls refresh on every registered listener.
 */
package com.rentalio.commons.listener;

/**
 * A view that redraws when the reader broadcasts a refresh.
 */
public interface RefreshListener {
    void refresh();
}
