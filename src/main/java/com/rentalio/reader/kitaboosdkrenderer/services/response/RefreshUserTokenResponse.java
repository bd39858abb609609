/*
 * Holds the outcome of a refresh-user-token service call: a success flag that stays false until
 * set, the returned user data, an error and a callback request-type string. All are filled through
 * setters and read back through the IServiceResponse getters.
 */
package com.rentalio.reader.kitaboosdkrenderer.services.response;

import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.Interface.IServiceResponse;

public class RefreshUserTokenResponse implements IServiceResponse {
	private String _callbackRequestType;
	private boolean _isSuccess = false;
	private UserVO _userVO;
	private ServiceException _error;

	@Override
	public SERVICETYPES getResponseRequestType() {

		// The request type is fixed rather than stored, so it never follows the callback request
		// type.
		return SERVICETYPES.REFRESH_USER_TOKEN;
	}

	public String getCallbackRequestType() {
		return _callbackRequestType;
	}

	public void setCallbackRequestType(String callbackRequestType) {
		this._callbackRequestType = callbackRequestType;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean _isSuccess) {
		this._isSuccess = _isSuccess;
	}

	public UserVO getUserVO() {
		return _userVO;
	}

	public void setUserVO(UserVO _userVO) {
		this._userVO = _userVO;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException error) {
		this._error = error;
	}

}
