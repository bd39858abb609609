/*
 * Every response class implements it and reports a request type, so a receiver can tell responses
 * apart with getResponseRequestType before casting.
 */
package com.rentalio.service.Interface;

import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;

/**
 * The parsed answer of a service request: which request it answers, whether it succeeded, and the
 * error when it did not.
 */
public interface IServiceResponse {

    SERVICETYPES getResponseRequestType();

    boolean isSuccess();

    ServiceException getErrorMessage();
}
