/*
 * Defines the constant label "Error", reachable as IRStore.Output.ERROR.
 */
package com.rentalio.reader.kitaboosdkrenderer;

public final class IRStore {
    public static final class Output {
        public static final String ERROR = "Error";
    }
}
