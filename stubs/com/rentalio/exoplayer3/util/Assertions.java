// Stand-in for ExoPlayer 2.9's util.Assertions, under the renamed package.
package com.rentalio.exoplayer3.util;

/**
 * Argument checks.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * Returns reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        // Checks always; ExoPlayer's only when assertions are enabled.
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
