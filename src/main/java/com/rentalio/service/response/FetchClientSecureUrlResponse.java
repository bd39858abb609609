/*
 * Filled field by field through the setters after the request: success starts false, so an
 * unmarked response reads as failed, and the URL and error stay null until set. The request type
 * is fixed, not passed in, so getResponseRequestType is always SECURE_URL_REQUEST.
 */
package com.rentalio.service.response;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;

/**
 * Holds the result of a secure-URL call (SecureUrlRequest): the signed URL of a book's content.
 */
public class FetchClientSecureUrlResponse implements IServiceResponse {
	private boolean _isSuccess = false;
	private String _url;
	private ServiceException _error;

	@Override
	public SERVICETYPES getResponseRequestType() {
		return SERVICETYPES.SECURE_URL_REQUEST;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	public String getURL() {
		return _url;
	}

	public void setURL(String url) {
		this._url = url;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException error) {
		this._error = error;
	}
}
