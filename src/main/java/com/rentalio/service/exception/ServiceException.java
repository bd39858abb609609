/*
 * Checked exception, so callers catch or declare it; the message goes to getMessage. Every field
 * is final and set once by the constructor, which keeps the given map itself rather than a copy.
 */
package com.rentalio.service.exception;

import com.rentalio.service.networkcall.SERVICETYPES;

import java.util.HashMap;

/**
 * A failed service request: the server's response code and message (or a connection error code
 * such as 1001), the request type, and the invalid fields the server named, if any.
 */
public class ServiceException extends Exception {
    private final int errorCode;
    private final SERVICETYPES serviceType;
    /**
     * Raw HashMap: its keys and values come back as Object and need casts.
     */
    private final HashMap invalidFields;

    public ServiceException(int errorCode, String message, SERVICETYPES serviceType, HashMap invalidFields) {
        super(message);
        this.errorCode = errorCode;
        this.serviceType = serviceType;
        this.invalidFields = invalidFields;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SERVICETYPES getServiceType() {
        return serviceType;
    }

    public HashMap getInvalidFields() {
        return invalidFields;
    }
}
