/*
 * The success callback gets the parsed BookVO, and the failure callback gets the exception that
 * stopped the load.
 */
package listeners;

import com.rentalio.epubreader.datamodel.BookVO;

/**
 * Told by the book loader when it starts reading an unpacked EPUB, when the book is read, and
 * when reading it failed. All three come on the main thread.
 */
public interface BookLoadListener {

    void onLoadStarted();

    void onBookLoaded(BookVO book);

    void onLoadFailed(Exception e);
}
