package com.rentalio.bookreader.views.audiobook.MultiAudio;

/**
 * Constants.java
 * <br />
 * Interface of Constants declared for some specific use in project.
 */
public interface Constants {

    /**
     * Global logging switch; as an interface field it is implicitly public, static and final, so
     * it is a compile-time constant.
     */
    boolean IS_LOG_ENABLED = true;

}
