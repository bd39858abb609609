/*
 * A completed response can still carry a failure, so the receiver of requestCompleted checks
 * isSuccess and getErrorMessage as well.
 */
package com.rentalio.service.Interface;

import com.rentalio.service.exception.ServiceException;

/**
 * Receives the outcome of a service request: its response, or the error that stopped it.
 */
public interface IServiceResponseListener {

    void requestCompleted(IServiceResponse response);

    void requestErrorOccured(ServiceException exception);
}
