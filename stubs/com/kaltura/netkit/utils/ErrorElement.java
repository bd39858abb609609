// Stand-in for the Kaltura Netkit's com.kaltura.netkit.utils.ErrorElement.
package com.kaltura.netkit.utils;

/**
 * Why loading a media entry failed.
 */
public class ErrorElement {

    private final String message;

    public ErrorElement(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
