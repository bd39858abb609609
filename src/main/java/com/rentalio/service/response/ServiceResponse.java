/*
 * One class serves several request types: the type is final and set by the constructor, while
 * success, the answer and the error are set afterwards. Success starts false; the answer and the
 * error stay null until set.
 */
package com.rentalio.service.response;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;

import org.json.JSONObject;

/**
 * Holds the result of a save call whose answer is only a status (UGC sync, tracking, last page):
 * the request type, whether it succeeded, and the server's answer.
 */
public class ServiceResponse implements IServiceResponse {
	/**
	 * Final, so one instance answers one request type for its whole life.
	 */
	private final SERVICETYPES _requestType;
	private boolean _isSuccess = false;
	private JSONObject _response;
	private ServiceException _error;

	public ServiceResponse(SERVICETYPES requestType) {
		this._requestType = requestType;
	}

	@Override
	public SERVICETYPES getResponseRequestType() {
		return _requestType;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	public JSONObject getResponse() {
		return _response;
	}

	/**
	 * Keeps the JSONObject itself, not a copy, so later changes to it show through getResponse.
	 */
	public void setResponse(JSONObject response) {
		this._response = response;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException error) {
		this._error = error;
	}
}
