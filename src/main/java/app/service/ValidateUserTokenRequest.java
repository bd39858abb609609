/*
 * Asks the server whether a user token is still valid. The constructor puts the user id and token
 * into the URL and a device uuid into a header. handleResponse marks the response successful when
 * responseCode is "200" and then attaches the whole JSON object as user data. handleError turns
 * network failure names or a JSON error body into a failed response carrying a ServiceException,
 * and getData returns whichever was stored last.
 */
package app.service;

import android.content.Context;
import android.util.Log;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.ValidateUserTokenResponse;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import api.ServiceRequest;
import network.HttpMethod;
import network.HttpRequest;
import util.JsonUtils;

/**
 * Class will handle Response parsing
 */
public class ValidateUserTokenRequest implements ServiceRequest {

    private ValidateUserTokenResponse response;

    public ValidateUserTokenRequest(Context context, String userId, String usertoken, String uuid) {

        // The token goes into the query string as given, not into a usertoken header: userId "42"
        // and token "abc" give .../user/42/ANDROID/validateUserToken?usertoken=abc.
        String urlString = ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/validateUserToken?usertoken=%2$s", userId, usertoken);
        request = new HttpRequest(urlString, context);
        request.addHeader("uuid", uuid);

        Log.d("ValidateUserToken_ID", uuid);
    }

    @Override
    public void cancel() {
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleResponse(String response) {
        // The parameter named response hides the field, so the field is reached through
        // this.response throughout this method.
        this.response = new ValidateUserTokenResponse();
        try {
            JSONObject jsonObject = new JSONObject(response);
            this.response.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
            // User data is attached only on success. A parse failure is swallowed after the new
            // response is created, which leaves its success flag unset.
            if(this.response.isSuccess())
            {
                this.response.setUserJson(jsonObject);
            }
        } catch (Exception jsonException) {
        }
    }

    /**
     * This will be called if network call has generated some error
     *
     * @param errorCode
     *            : Error Message in string.
     */
    @Override
    public void handleError(String errorCode) {
        // errorCode must be non-null, or the first comparison throws. All three named cases report
        // exception code 1 and differ only in the message and in the connectionerror value 1001,
        // 1002 or 1003.
        this.response = new ValidateUserTokenResponse();

        if (errorCode.equalsIgnoreCase("ConnectTimeoutException")) {
            response.setSuccess(false);
            HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
            mAlFields.put("connectionerror", 1001);
            response.setErrorMessage(new ServiceException(1, "SERVER_CONNECTIONEXCEPTION", getServiceType(), mAlFields));
        } else if (errorCode.equalsIgnoreCase("SocketTimeoutException")) {
            response.setSuccess(false);
            HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
            mAlFields.put("connectionerror", 1002);
            response.setErrorMessage(new ServiceException(1, "SERVER_SOCKETTIMEOUTEXCEPTION", getServiceType(), mAlFields));
        } else if (errorCode.equalsIgnoreCase("Exception")) {
            response.setSuccess(false);
            HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
            mAlFields.put("connectionerror", 1003);
            response.setErrorMessage(new ServiceException(1, "SERVER_UNKNOWNEXCEPTION", getServiceType(), mAlFields));
        } else {
            try {
                // Any other code is parsed as a server error body; text that is not JSON leaves a
                // response with no success flag or error set.
                JSONObject jsonObject = new JSONObject(errorCode);
                response.setSuccess(false);
                response.setErrorMessage(parseServiceException(jsonObject));
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Checks whether the response carries the success code "200".
     *
     * @return true or false depending on result.
     */
    @Override
    public boolean isSuccessResponse(String response) {
        try {
            // Parsing comes before logging, so text that does not parse returns false without
            // being logged.
            JSONObject jsonObject = new JSONObject(response);
            Log.d("ValidateUserToken_URL", response);
            return jsonObject.getString("responseCode").equalsIgnoreCase("200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private ServiceException parseServiceException(JSONObject response) {
        try {
            // invalidFields is required: if it is absent, getJSONObject throws and the method
            // returns null, the same as for a missing responseCode.
            HashMap mAlFields = (HashMap) JsonUtils.toMap(response.getJSONObject("invalidFields"));
            return new ServiceException(response.getInt("responseCode"), (response.has("responseMsg") ? response.getString("responseMsg") : ""), getServiceType(), mAlFields);
        } catch (Exception e) {
            return null;
        }
    }

    public SERVICETYPES getServiceType() {
        return SERVICETYPES.VALID_USER_TOKEN;
    }

    @Override
    public IServiceResponse getData() {
        return response;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    /**
     * Assigned once in the constructor and handed out by getRequest.
     */
    private HttpRequest request;

    @Override
    public HttpRequest getRequest() {
        return request;
    }
}
