/*
 * The constructor builds the whole HTTP request: a URL formed from the user id, JSON headers, the
 * user token, and a body made by getUgcSyncJson with bookVersion added. The request is always a
 * POST and is never retried; cancel does nothing. One of the two handlers fills the response
 * field, which getData returns. A reply counts as a success when its responseCode equals "200",
 * ignoring case. Each saved item in the reply updates its local row through DatabaseManager.
 * Errors arrive either as one of three exception names, mapped to fixed codes, or as a JSON error
 * body.
 */
package app.service;

import android.content.Context;

import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.ServiceResponse;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ServiceRequest;
import network.HttpMethod;
import network.HttpRequest;
import util.JsonUtils;

/**
 * Sends one page of the user's unsynced UGC rows of a book (as DatabaseManager.getUGCDataPagenated
 * gives them) to the server's saveUGC. The answer lists the saved items again under "ugcData" with
 * the server's "id" for each "localId"; those rows are then marked synced.
 */
public class UgcSyncRequest implements ServiceRequest {

	private final Context context;
	private final long userId;
	/**
	 * Stays null until handleResponse or handleError runs, so getData returns null before that.
	 */
	private ServiceResponse response;
	private HttpRequest request;

	public UgcSyncRequest(Context context, long bookId, String bookVersion, long userId, String token,
						  boolean isSubmitted, String lastSyncedTime, JSONArray ugcData) {
		this.context = context;
		this.userId = userId;

		// The user id is formatted into the SERVICE_SAVE_UGC template, and the result is appended
		// to the server root.
		String urlString = ServiceConstant.SERVICE_SERVER_ROOT + String.format(EpubConstants.SERVICE_SAVE_UGC, userId);
		request = new HttpRequest(urlString, context);
		request.addHeader("usertoken", token);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Accept", "application/json");
		try {
			JSONObject body = getUgcSyncJson(bookId, userId, isSubmitted, lastSyncedTime, ugcData);
			// bookVersion is added here rather than in getUgcSyncJson, so calling that method
			// alone gives a body without it.
			body.put("bookVersion", bookVersion);
			request.setBody(body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The body of the request: the book, the user, the time of the last sync, whether the items are
	 * submitted, and the items.
	 */
	public JSONObject getUgcSyncJson(long bookId, long userId, boolean isSubmitted, String lastSyncedTime, JSONArray ugcData) throws JSONException {
		// Keys are bookID, userID, lastSyncedOn, isSubmitted and ugcData; the ugcData array is put
		// in as given.
		JSONObject json = new JSONObject();
		json.put("bookID", bookId);
		json.put("userID", userId);
		json.put("lastSyncedOn", lastSyncedTime);
		json.put("isSubmitted", isSubmitted);
		json.put("ugcData", ugcData);
		return json;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	public void handleResponse(String jsonString) {
		response = new ServiceResponse(getServiceType());
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			response.setResponse(jsonObject);
			// The code is compared as text. For example, "200" is a success, while "201" or a
			// missing code is not; a missing code also throws, which skips the updates below.
			response.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
			JSONArray saved = jsonObject.optJSONArray("ugcData");
			if (saved != null) {
				// One timestamp is taken before the loop, so every row saved by this reply gets
				// the same synced time.
				String syncedOn = Utils.getDateTime();
				for (int i = 0; i < saved.length(); i++) {
					JSONObject item = saved.getJSONObject(i);
					// Each item must have both localId and id. The first item missing either
					// throws and ends the loop, and rows updated before it stay updated.
					DatabaseManager.getInstance(context).updateServerIDForUGCData(String.valueOf(userId),
							item.getString("localId"), item.getString("id"), syncedOn);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleError(String errorCode) {
		response = new ServiceResponse(getServiceType());
		// The three exception names are matched ignoring case and map to 1001, 1002 and 1003. Each
		// is stored under the connectionerror field.
		if (errorCode.equalsIgnoreCase("ConnectTimeoutException")) {
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1001);
			response.setErrorMessage(new ServiceException(1001, "SERVER_CONNECTIONEXCEPTION", getServiceType(), mAlFields));
		} else if (errorCode.equalsIgnoreCase("SocketTimeoutException")) {
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1002);
			response.setErrorMessage(new ServiceException(1002, "SERVER_SOCKETTIMEOUTEXCEPTION", getServiceType(), mAlFields));
		} else if (errorCode.equalsIgnoreCase("Exception")) {
			HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
			mAlFields.put("connectionerror", 1003);
			response.setErrorMessage(new ServiceException(1003, "SERVER_UNKNOWNEXCEPTION", getServiceType(), mAlFields));
		} else {
			try {
				JSONObject jsonObject = new JSONObject(errorCode);
				// invalidFields, when present, becomes the map of field errors; otherwise the map
				// is null.
				HashMap mAlFields = jsonObject.has("invalidFields") ? (HashMap) JsonUtils.toMap(jsonObject.getJSONObject("invalidFields")) : null;
				response.setErrorMessage(new ServiceException(jsonObject.getInt("responseCode"), jsonObject.optString("responseMsg"), getServiceType(), mAlFields));
			} catch (JSONException e) {
				// If the error text is not JSON, or has no responseCode, the response is left
				// without an error message.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isSuccessResponse(String response) {
		try {
			// Uses the same rule as handleResponse; a reply that is not JSON, or has no
			// responseCode, gives false.
			return new JSONObject(response).getString("responseCode").equalsIgnoreCase("200");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public SERVICETYPES getServiceType() {
		return SERVICETYPES.SAVE_UGC;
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

	@Override
	public HttpRequest getRequest() {
		return request;
	}
}
