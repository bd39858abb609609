/*
 * Fetches the user's favourite-book list with a signed GET request and keeps the reply only if its
 * signature checks out. The constructor builds the URL from the user and client ids, adds the
 * token and JSON headers, and attaches a "hash" header that buildHash makes from the URL, a
 * timestamp and the user token. Once the call returns, handleResponse decrypts the reply's own
 * "hash" header and stores a FetchFavoriteBookResponse only when that header names the same user
 * token and the same body hash. handleError stores a failed response instead, and getData returns
 * whichever was stored last, or null if neither has stored one.
 */
package app.service;

import android.content.Context;

import com.rentalio.epubreader.R;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.FetchFavoriteBookResponse;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import api.ServiceRequest;
import network.HttpMethod;
import network.HttpRequest;
import security.SecurityUtils;
import util.JsonUtils;

/**
 * Class will handle Response parsing
 */
public class FavoriteBookListRequest implements ServiceRequest {

	/**
	 * Used by buildHash and handleResponse to read a string resource and the timestamp; userId and
	 * clientId are kept so cancel can rebuild the same path.
	 */
	private Context context;
	private String userId;
	private String clientId;
	/**
	 * Empty until the constructor assigns it; buildHash and the reply check both read it.
	 */
	private String userToken = "";
	/**
	 * Stays null until handleResponse accepts a verified body or handleError runs with a non-null
	 * code.
	 */
	private FetchFavoriteBookResponse response;

	private final String idKey = "id";
	private final String bookListKey = "bookList";
	private final String metaDataKey = "clientBookMetaData";

	private final String seriesKey = "series";
	private final String referenceIdKey = "reference-id";
	private final String audioPreviewUrlKey = "audio-preview-url";
	private final String skillLevelKey = "skill-level";
	private final String publisherKey = "publisher";
	private final String publisherCapKey = "Publisher";
	private final String bookKey = "book";
	private final String isbnKey = "isbn";
	private final String categoryKey = "category";
	private final String subCategoryKey = "sub_category";
	private final String nameKey = "name";
	private final String titleKey = "title";
	private final String descriptionKey = "description";
	private final String thumbUrlKey = "thumbURL";
	private final String pagesKey = "pages";
	private final String timestampKey = "timestamp";
	private final String classAssociationKey = "classAssociation";
	private final String encryptionKey = "encryption";
	private final String versionKey = "version";
	private final String typeKey = "type";
	private final String authorKey = "author";

	private final int codeTwo = 2;
	private final int codeOne = 1;

	private final String clientMetaDataKey = "clientBookMetaData";
	private final String assetTypeKey = "assetType";
	private final String collectionTypeKey = "collectionType";
	private final String collectionTitleKey = "collectionTitle";
	private final String collectionIdKey = "collectionID";
	private final String collectionThumbnailKey = "collectionThumbnail";
	private final String nameAltKey = "name";
	private final String maxHighlightKey = "max-highlight";
	private final String maxSelectableWordsKey = "max-selectable-words";
	private final String bookCodeKey = "bookCode";
	private final String ebookIdKey = "ebookID";
	private final String hasPreviewKey = "hasPreview";
	private final String hasPrintKey = "hasPrint";
	private final String favouriteKey = "favourite";
	private final String bookActiveKey = "bookActive";
	private final String languageKey = "language";
	private final String testModeKey = "testMode";
	private final String reflowKey = "reflow";
	private final String publisherLogoKey = "publisherLogo";
	private final String keywordsKey = "keywords";
	private final String assignedOnKey = "assignedOn";
	private final String copyrightYearKey = "Copyright-Year";
	private final String seriesTitleKey = "Series-Title";
	private final String directionKey = "direction";
	private final String localeKey = "locale";
	private final String arLevelKey = "AR-Level";
	private final String lexileMeasureKey = "Lexile-Measure";
	private final String showFolioKey = "showFolio";
	private final String interestLevelKey = "Interest-Level";
	private final String publisherAltKey = "Publisher";
	private final String pagesAltKey = "Pages";


	/**
	 * The %1$s and %2$s slots take userId and clientId as given, so userId "42" and clientId "7"
	 * produce SERVICE_SERVER_ROOT followed by
	 * services/api/reader/user/42/ANDROID/getFavouriteBookList?clientID=7.
	 */
	public FavoriteBookListRequest(Context context, String userId, String userToken, String clientId) {
		this.userId = userId;
		this.clientId = clientId;
		this.context = context;

		String urlString = ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/user/%1$s/ANDROID/getFavouriteBookList?clientID=%2$s", userId, clientId);

		request = new HttpRequest(urlString, context);
		request.addHeader("usertoken", userToken);
		// This has to run before buildHash, which reads this.userToken; moved below it, the
		// signature would carry the empty default token.
		this.userToken = userToken;

		request.addHeader("Content-Type", "application/json");
		request.addHeader("Accept", "application/json");

		// The hash covers urlString exactly, so any later change to the URL needs a new hash
		// header.
		String newHash = buildHash(urlString);

		request.addHeader("hash", newHash);
	}

	/**
	 * Signs the request path together with a timestamp and the user token.
	 */
	private String buildHash(String urlString) {

		// Removes the text held in the server_pointing_protoType resource, so only the rest of the
		// URL is hashed. The key then starts with that remainder's length: a 60-character
		// remainder gives a key beginning "60".
		String newUrl = urlString.replace(this.context.getResources().getString(R.string.server_pointing_protoType), "");
		int contentLength = newUrl.length();
		String shecretKey = contentLength + "<SECRET_KEY>";
		String calculatedUrl = SecurityUtils.hash(newUrl);
		long currentTime = SecurityUtils.getTimestamp(this.context);

		// The three colon-joined parts are path hash, timestamp and token, which is the same shape
		// handleResponse expects back from the server.
		String url = calculatedUrl + ":" + currentTime + ":" + this.userToken;
		String key = shecretKey;
		String hashHeader = SecurityUtils.encrypt(url, key);
		return hashHeader;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleResponse(String jsonString) {
		Date currentDate;
		// Uses the same SecurityUtils.hash as buildHash, so the result can be compared with the
		// first part of the reply's decrypted header.
		String calculatedUrl = SecurityUtils.hash(jsonString.trim());

		long currentTime = SecurityUtils.getTimestamp(this.context);
		currentDate = new Date(currentTime);

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss z");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		sdf.format(currentDate);

		String redisHash;
		String redisUserToken;
		long responseTimeStamp;

		// The "hash" header decrypts to "bodyHash:timestamp:userToken"
		String converted = this.request.getConnection().getHeaderField("hash");
		// The reply key is built like the request key, but from the content-length header: a
		// 512-byte body gives a key beginning "512". If the header is absent, string concatenation
		// puts "null" in front of the suffix.
		String contentLength = this.request.getConnection().getHeaderField("content-length");
		String shecretKey = contentLength + "<SECRET_KEY>";

		String decodedData = SecurityUtils.decrypt(converted, shecretKey);
		// Any decrypted text without exactly three colon-separated parts falls to the defaults
		// below. A non-numeric middle part makes Long.parseLong throw a NumberFormatException,
		// which nothing in this method catches.
		if (decodedData != null && !decodedData.isEmpty() && decodedData.split(":").length == 3) {

			redisHash = decodedData.split(":")[0];
			responseTimeStamp = Long.parseLong(decodedData.split(":")[1]);
			redisUserToken = decodedData.split(":")[2];
		} else {
			redisHash = "";
			responseTimeStamp = 0L;
			redisUserToken = "";
		}

		Date responseServiceDate = new Date(responseTimeStamp);

		currentDate = new Date();
		elapsedTime(responseServiceDate, currentDate, TimeUnit.MINUTES);

		// Accept the body only if it was signed for this user and matches its hash
		if (redisUserToken.equalsIgnoreCase(this.userToken)) {
			// calculatedUrl holds the hash of the trimmed body, not of a URL.
			if (calculatedUrl.equals(redisHash)) {
				response = new FetchFavoriteBookResponse();
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// Stores the body as JSONObject writes it back out, so spacing and key order
					// may differ from the received text.
					response.setmBookResponse(jsonObject.toString());

					// If responseCode is missing, getString throws and the catch leaves a response
					// whose body is set but whose success flag was never set.
					response.setSuccess(jsonObject.getString("responseCode").equalsIgnoreCase("200"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns date2 minus date1 in outputUnit, truncated by TimeUnit.convert. Two dates 150000 ms
	 * apart in MINUTES give 2, and the result is negative when date2 is earlier.
	 */
	public static long elapsedTime(Date date1, Date date2, TimeUnit outputUnit)
	{
		long diffInMillis = date2.getTime() - date1.getTime();
		return outputUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * This will be called if network call has generated some error
	 * 
	 * @param errorCode
	 *            : Error Message in string.
	 */
	@Override
	public void handleError(String errorCode) {
		// A null code leaves response as it was, so getData keeps returning any earlier result.
		if (errorCode != null) {
			response = new FetchFavoriteBookResponse();
			// The three named failures carry 1001, 1002 or 1003 both as the exception code and as
			// the connectionerror value. Any other text is treated as a JSON error body from the
			// server.
			if (errorCode.equalsIgnoreCase("ConnectTimeoutException")) {
				response.setSuccess(false);
				HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
				mAlFields.put("connectionerror", 1001);
				response.setErrorMessage(new ServiceException(1001, "SERVER_CONNECTIONEXCEPTION", getServiceType(), mAlFields));
			} else if (errorCode.equalsIgnoreCase("SocketTimeoutException")) {
				response.setSuccess(false);
				HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
				mAlFields.put("connectionerror", 1002);
				response.setErrorMessage(new ServiceException(1002, "SERVER_SOCKETTIMEOUTEXCEPTION", getServiceType(), mAlFields));
			} else if (errorCode.equalsIgnoreCase("Exception")) {
				response.setSuccess(false);
				HashMap<String, Integer> mAlFields = new HashMap<String, Integer>();
				mAlFields.put("connectionerror", 1003);
				response.setErrorMessage(new ServiceException(1003, "SERVER_UNKNOWNEXCEPTION", getServiceType(), mAlFields));
			} else {
				try {
					// Text that is not JSON is swallowed by the empty catch, leaving a new
					// response with neither a success flag nor an error set.
					JSONObject jsonObject = new JSONObject(errorCode);
					response.setSuccess(false);
					response.setErrorMessage(parseServiceException(jsonObject));
				} catch (Exception exception) {
				}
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
		// Returns false for null, for text that does not parse and for a missing responseCode. The
		// match against "200" ignores case.
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				return jsonObject.getString("responseCode").equalsIgnoreCase("200");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * invalidFields is optional here; when it is absent, a null field map is passed on. A missing
	 * or non-integer responseCode is caught and makes the whole result null.
	 */
	private ServiceException parseServiceException(JSONObject response) {
		try {
			HashMap mAlFields = null;
			if (response.has("invalidFields")) {
				mAlFields = (HashMap) JsonUtils.toMap(response.getJSONObject("invalidFields"));
			}
			return new ServiceException(response.getInt("responseCode"), (response.has("responseMsg") ? response.getString("responseMsg") : ""), getServiceType(), mAlFields);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public SERVICETYPES getServiceType() {
		return SERVICETYPES.FAVOURITE_BOOK_LIST;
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
	 * Created in the constructor; handleResponse reads the reply headers from its connection, so
	 * it must run only after that connection has answered.
	 */
	private HttpRequest request;

	@Override
	public HttpRequest getRequest() {
		return request;
	}

	@Override
	public void cancel() {
		// Reads the body already received and, when it has a responseMsg, rebuilds the URL with
		// that text in place of SERVICE_SERVER_ROOT, keeping the same path and ids.
		try {
			JSONObject mJsonObject = new JSONObject(getRequest().getResponse());
			if(mJsonObject.has("responseMsg"))
			{
				String respCode = mJsonObject.getString("responseMsg");
				request.setUrl(respCode +String.format("services/api/reader/user/%1$s/ANDROID/getFavouriteBookList?clientID=%2$s", userId, clientId));
			}
		} catch (JSONException mJsonException) {
			mJsonException.printStackTrace();
		}
	}
}
