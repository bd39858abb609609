package com.rentalio.reader.kitaboosdkrenderer;

public interface LimitExceededListener {
    /**
     * Asks the implementer to close the reader; no arguments, no result.
     */
    public void closeReader();
}
