/*
 * The list stays raw JSON text, and parsing it is left to whoever reads getmBookResponse. Success
 * starts false and the text and error stay null until their setters run, so isSuccess is checked
 * before the list is read.
 */
package com.rentalio.service.response;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;

/**
 * Holds the result of a favourite-book-list call (FavoriteBookListRequest): the server's answer as
 * JSON text, kept only when its signature checked out.
 */
public class FetchFavoriteBookResponse implements IServiceResponse {
	private boolean _isSuccess = false;
	private String mBookResponse;
	private ServiceException _error;

	@Override
	public SERVICETYPES getResponseRequestType() {
		// Fixed to FAVOURITE_BOOK_LIST, so a receiver can tell this response from the others
		// without looking at its fields.
		return SERVICETYPES.FAVOURITE_BOOK_LIST;
	}

	@Override
	public boolean isSuccess() {
		return _isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this._isSuccess = isSuccess;
	}

	public String getmBookResponse() {
		return mBookResponse;
	}

	public void setmBookResponse(String bookResponse) {
		this.mBookResponse = bookResponse;
	}

	@Override
	public ServiceException getErrorMessage() {
		return _error;
	}

	public void setErrorMessage(ServiceException error) {
		this._error = error;
	}
}
