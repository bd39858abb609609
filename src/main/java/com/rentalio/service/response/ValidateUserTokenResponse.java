/*
 * Set up through the setters: success starts false, and the user JSON and the error stay null
 * until set. The answer is kept as one JSONObject, not split into fields, so reading the user and
 * the new token is left to the caller.
 */
package com.rentalio.service.response;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;

import org.json.JSONObject;

/**
 * Holds the result of a token-validation call (ValidateUserTokenRequest): on success the server's
 * answer, which carries the user and the token to use from now on.
 */
public class ValidateUserTokenResponse implements IServiceResponse {
	private boolean _isSuccess = false;
	private JSONObject _userJson;
	private ServiceException _error;

	@Override
	public SERVICETYPES getResponseRequestType() {
		// Fixed to VALID_USER_TOKEN whatever the instance holds.
		return SERVICETYPES.VALID_USER_TOKEN;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	public JSONObject getUserJson() {
		return _userJson;
	}

	public void setUserJson(JSONObject userJson) {
		this._userJson = userJson;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException error) {
		this._error = error;
	}
}
