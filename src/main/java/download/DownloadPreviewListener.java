/*
 * Callback interface with one method per outcome; both get the item whose preview download ended.
 */
package download;

import com.rentalio.commons.datamodel.IPreviewDownloadable;

/**
 * Told when PreviewDownloadManager has finished a preview download of an item: unpacked, or
 * failed to download or unpack.
 */
public interface DownloadPreviewListener {

    void onPreviewDownloadCompleted(IPreviewDownloadable item);

    void onPreviewDownloadError(IPreviewDownloadable item);
}
