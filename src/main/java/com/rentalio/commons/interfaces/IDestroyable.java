/*
 * Gives owners one call, destroy(), to release whatever the object holds.
 */
package com.rentalio.commons.interfaces;

/**
 * An object that holds views, listeners or players and releases them when its owner is done.
 */
public interface IDestroyable {
    void destroy();
}
