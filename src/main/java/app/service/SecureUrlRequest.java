/*
 * Requests a secure URL for a book. The constructor builds a GET URL from the book code plus a
 * query string made from the given pairs, then sets JSON headers and the user token.
 * handleResponse stores the responseMsg text as the URL when responseCode is "200". Unlike the
 * favourites request, this one sends no signature header and does not check the reply. handleError
 * records failures, and getData returns whichever response was stored last.
 */
package app.service;

import android.content.Context;

import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.exoplayer3.util.Log;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.FetchClientSecureUrlResponse;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import api.ServiceRequest;
import network.HttpMethod;
import network.HttpRequest;

public class SecureUrlRequest implements ServiceRequest {

	FetchClientSecureUrlResponse response;
	Context context;

	/**
	 * The request parameter is a list of query pairs that hides the field of the same name, which
	 * is why the field is written as this.request below. The format string already ends in "?", so
	 * the query string is appended directly; with no pairs the URL ends in "?".
	 */
	public SecureUrlRequest(Context context, String bookCode, String token, ArrayList<NameValuePair> request) {
		this.context = context;

		String urlString = ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/secure/%1$s/ANDROID/getSecureURL?", bookCode);

		Log.d("Kaltura_URL", urlString);

		urlString = urlString.concat(buildQueryString(request));

		// This must be created before setHeader, which writes headers to the field.
		this.request = new HttpRequest(urlString, context);

		// Setting Values in header
		setHeader();
		this.request.addHeader("usertoken", token);
	}

	private void setHeader() {

		request.addHeader("Content-Type", "application/json");
		request.addHeader("Accept", "application/json");
	}

	/**
	 * Joins the pairs as name=value with "&" between them, escaping only the values through
	 * Utils.escapeString; names go in unchanged. Pairs (a,1) and (b,2) give a=1&b=2 when escaping
	 * leaves the digits alone. An empty list gives an empty string, and a null list throws.
	 */
	private String buildQueryString(ArrayList<NameValuePair> arrayList) {

		String queryString = "";
		// This is to construct query string of URL
		if (!arrayList.isEmpty()) {
			for (NameValuePair queryPair : arrayList) {
				if (!queryString.isEmpty()) {
					queryString = queryString.concat("&");
				}
				queryString = queryString.concat(queryPair.getName() + "=" + Utils.escapeString(queryPair.getValue()));
			}
		}

		return queryString;
	}

	@Override
	public HttpMethod getMethod() {

		return HttpMethod.GET;
	}

	@Override
	public void handleResponse(String jsonString) {
		// A fresh response is made on each call. If responseCode is not "200", or the JSON fails
		// to parse, it keeps no URL and its success flag is never set.
		response = new FetchClientSecureUrlResponse();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getString("responseCode").equalsIgnoreCase("200")) {
				response.setSuccess(true);
				response.setURL(jsonObject.getString("responseMsg"));
			}
		} catch (JSONException mJsonException1) {
		}
	}

	@Override
	public void handleError(String errorCode) {
		// errorCode must be non-null, or the first equalsIgnoreCase throws. The ServiceException
		// codes for the three named cases are 1, 1001 and 1, while connectionerror holds 1001,
		// 1002 and 1003.
		response = new FetchClientSecureUrlResponse();
		if (errorCode.equalsIgnoreCase("ConnectTimeoutException")) {
			response.setSuccess(false);
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1001);
			response.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getServiceType(), mAlFields));
		} else if (errorCode.equalsIgnoreCase("SocketTimeoutException")) {
			response.setSuccess(false);
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1002);
			response.setErrorMessage(new ServiceException(1001, "SERVER_CONNECTIONEXCEPTION", getServiceType(), mAlFields));
		} else if (errorCode.equalsIgnoreCase("Exception")) {
			response.setSuccess(false);
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1003);
			response.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getServiceType(), mAlFields));
		} else {
			try {
				JSONObject jsonObject = new JSONObject(errorCode);
				response.setSuccess(false);
				response.setErrorMessage(parseServiceException(jsonObject));
			} catch (JSONException mJsonException) {
			}
		}
	}

	@Override
	public boolean isSuccessResponse(String response) {
		// Unparsable text or a missing responseCode gives false.
		try {
			Log.d("Kaltura_Response", response);
			JSONObject jsonObject = new JSONObject(response);
			return jsonObject.getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException mJsonException1) {
			mJsonException1.printStackTrace();
		}
		return false;
	}

	/**
	 * invalidFields is required here: without it, getJSONObject throws, the method returns null,
	 * and the stored error message is null.
	 */
	private ServiceException parseServiceException(JSONObject response) {
		try {
			HashMap mAlFields = (HashMap) ServiceConstant.jsontoMap(response.getJSONObject("invalidFields"));
			return new ServiceException(response.getInt("responseCode"), (response.has("responseMsg") ? response.getString("responseMsg") : ""), getServiceType(), mAlFields);
		} catch (Exception e) {
			return null;
		}
	}

	public SERVICETYPES getServiceType() {
		return SERVICETYPES.SECURE_URL_REQUEST;
	}

	@Override
	public IServiceResponse getData() {
		return response;
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

	@Override
	public void cancel() {
	}

	HttpRequest request;

	@Override
	public HttpRequest getRequest() {
		return request;
	}
}
