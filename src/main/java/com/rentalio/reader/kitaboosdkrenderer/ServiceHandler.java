/*
 * Sends the reader's HTTP requests and turns each reply into a listener callback. Every public
 * method builds a ServiceRequest (its own SaveRequest or one of the app.service requests) and
 * passes it to execute. execute calls send, which runs the HTTP call and stores the outcome inside
 * the request through handleResponse or handleError. deliver then reads that stored result back
 * with getData and calls the listener. The request object is the only state send and deliver
 * share, so deliver must run after send has returned.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.epubreader.Utility.EpubConstants;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.services.response.RefreshUserTokenResponse;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.Interface.IServiceResponseListener;
import com.rentalio.service.datamodel.UGCFetchResponseObject;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.networkcall.SERVICETYPES;
import com.rentalio.service.response.ServiceResponse;
import com.rentalio.service.response.ValidateUserTokenResponse;
import com.rentalio.service.serviceconstant.ServiceConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import api.ServiceRequest;
import app.service.FavoriteBookListRequest;
import app.service.UgcSyncRequest;
import app.service.ValidateUserTokenRequest;
import network.HttpMethod;
import network.HttpRequest;

/**
 * Sends the reader's requests to the server whose root KitabooSDK.setServiceUrl set
 * (ServiceConstant.SERVICE_SERVER_ROOT), and hands each answer to the caller's listener.
 * <p>
 * Called on the main thread, a request runs on the reader's thread pool and the listener is told
 * on the main thread; called on any other thread (a worker), it runs there and is done when the
 * call returns.
 */
public class ServiceHandler {

    /** Saves the last page of a book: book id, then the escaped page (folio id or position JSON). */
    private static final String SERVICE_SAVE_LAST_PAGE = "services/api/reader/distribution/%1$s/ANDROID/saveLastPageAccessed?lastPageFolio=%2$s";
    /** Rows of unsynced UGC sent in one saveUGC request. */
    private static final int UGC_PAGE_SIZE = 3;

    /**
     * Used for the database, for each HttpRequest and for the app.service request constructors.
     */
    private final Context context;
    /**
     * Only fetchFavouriteBookList uses this, passing it on to FavoriteBookListRequest.
     */
    private final String clientId;

    public ServiceHandler(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /**
     * Runs the request and tells the listener (if any) its parsed answer, or the error: the one the
     * request parsed, else a SERVER_UNKNOWNEXCEPTION.
     */
    public void execute(final ServiceRequest request, final IServiceResponseListener listener) {
        // Off the main thread, send and deliver run one after the other on the caller's thread, so
        // the listener has already been called when execute returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            send(request);
            deliver(request, listener);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        GlobalThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(request);
                // deliver is posted only after send has finished, so getData already holds the
                // stored result when the main thread reads it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, listener);
                    }
                });
            }
        });
    }

    /**
     * On closing a book: sends the user's unsynced UGC of the book, page by page, then the tracking
     * JSON that KitabooAnalytics built, when there is one.
     */
    public void sendBackgroundServiceOnBookClose(long bookID, long userID, String version, String trackingJson) {
        // The same token and lastSynced value serve every page request and the tracking save.
        String token = KitabooSDKModel.getInstance().getUserToken();
        DatabaseManager database = DatabaseManager.getInstance(context);
        String lastSynced = database.getLastSyncedDateTime(userID, bookID);
        // Each page is its own execute call with no listener, so a failed page is neither reported
        // nor retried.
        for (JSONArray page : database.getUGCDataPagenated(userID, bookID, UGC_PAGE_SIZE)) {
            execute(new UgcSyncRequest(context, bookID, version, userID, token, false, lastSynced, page), null);
        }
        // TextUtils.isEmpty is true for both null and "", so either value skips the tracking save.
        if (!TextUtils.isEmpty(trackingJson)) {
            String url = String.format(EpubConstants.SERVICE_TRACKING, userID);
            // On success nothing happens; a failure is only logged.
            execute(new SaveRequest(SERVICETYPES.SAVE_TRACKING, url, token, trackingJson), new IServiceResponseListener() {
                @Override
                public void requestCompleted(IServiceResponse response) {
                }

                @Override
                public void requestErrorOccured(ServiceException exception) {
                    Log.d("PageTrackingRequest", "tracking not saved: " + exception.getMessage());
                }
            });
        }
    }

    /**
     * Fetches the user's UGC of the book that changed since the last sync (what the user made
     * elsewhere) and merges it into the database with updateUGCDataFromServer; the listener is told
     * once that is done. The answer lists the items under "ugcData", each in the form saveUGC sends.
     */
    public void fetchUGC(final long bookID, final UserVO user, String classID, String version, IServiceResponseListener listener) {
        final DatabaseManager database = DatabaseManager.getInstance(context);
        // The arguments fill SERVICE_FETCH_UGC in order: user id, book id, class id, last sync
        // time and version. The time is Uri-encoded because it goes into the URL.
        String url = String.format(EpubConstants.SERVICE_FETCH_UGC, user.getUserID(), bookID, classID,
                Uri.encode(database.getLastSyncedDateTime(user.getUserID(), bookID)), version);
        execute(new SaveRequest(SERVICETYPES.FETCH_UGC, url, KitabooSDKModel.getInstance().getUserToken(), "") {
            @Override
            public HttpMethod getMethod() {
                // Only the method changes; the URL, headers and empty body come from the
                // SaveRequest constructor.
                return HttpMethod.GET;
            }

            @Override
            public void handleResponse(String answer) {
                // The super call stores the successful ServiceResponse that deliver passes on.
                // Without it, getData would stay null and the listener would get
                // SERVER_UNKNOWNEXCEPTION instead.
                super.handleResponse(answer);
                ArrayList<UGCFetchResponseObject> fetched = new ArrayList<>();
                try {
                    // optJSONArray returns null when "ugcData" is absent; the loop guard then
                    // skips parsing, and an empty list is merged.
                    JSONArray items = new JSONObject(answer).optJSONArray("ugcData");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        UGCFetchResponseObject ugc = new UGCFetchResponseObject();
                        // optString returns "" for a missing key, so an item that lacks a field
                        // still gets added, with that field empty.
                        ugc.setUGCID(item.optString("id"));
                        ugc.setLocalID(item.optString("localId"));
                        ugc.setType(item.optString("type"));
                        ugc.setStatus(item.optString("status"));
                        ugc.setPageID(item.optString("pageId"));
                        ugc.setFolioID(item.optString("folioID"));
                        ugc.setImportant(item.optString("important"));
                        ugc.setCreatedOn(item.optString("createdOn"));
                        ugc.setUGCData(item.optString("ugcData"));
                        ugc.setMetaData(item.optString("metadata"));
                        ugc.setTimestamp(item.optString("timestamp"));
                        fetched.add(ugc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs inside send, so before deliver; the listener is only told after the
                // merge. When execute was called on the main thread, the merge runs on the pool
                // thread.
                database.updateUGCDataFromServer(user, fetched, bookID);
            }
        }, listener);
    }

    /**
     * Saves the page the user was on when the book closed.
     *
     * @param lastPosition the last page, already escaped (Utils.escapeString)
     */
    public void saveLastPageAccessed(String token, String lastPosition, long bookID, IServiceResponseListener listener) {
        // For example, bookID 42 and lastPosition "p12" give
        // "services/api/reader/distribution/42/ANDROID/saveLastPageAccessed?lastPageFolio=p12".
        String url = String.format(SERVICE_SAVE_LAST_PAGE, bookID, lastPosition);
        execute(new SaveRequest(SERVICETYPES.SAVE_LAST_PAGE, url, token, ""), listener);
    }

    /**
     * Validates the token with the server, which answers with the user and the token to use from
     * now on; the listener gets a RefreshUserTokenResponse holding that user.
     */
    public void refreshUserToken(String token, String uuid, final IServiceResponseListener listener) {
        // The user id comes from KitabooSDKModel, not from the caller.
        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        execute(new ValidateUserTokenRequest(context, userId, token, uuid), new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                UserVO user = new UserVO();
                user.updateUserFromService(((ValidateUserTokenResponse) response).getUserJson(), false);
                RefreshUserTokenResponse refreshed = new RefreshUserTokenResponse();
                refreshed.setSuccess(true);
                refreshed.setUserVO(user);
                // This listener is called with no null check, so callers must pass one.
                listener.requestCompleted(refreshed);
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
                // Errors are passed on unchanged.
                listener.requestErrorOccured(exception);
            }
        });
    }

    /** Fetches the user's favourite books; the answer is accepted only if its signature checks out. */
    public void fetchFavouriteBookList(String userId, String userToken, IServiceResponseListener listener) {
        execute(new FavoriteBookListRequest(context, userId, userToken, clientId), listener);
    }

    /**
     * Returns nothing. The outcome lives in the request: handleResponse for an accepted answer,
     * otherwise handleError with the raw answer or the name of the exception.
     */
    private static void send(ServiceRequest request) {
        String answer;
        try {
            answer = request.getRequest().execute(request.getMethod());
        } catch (ConnectException e) {
            // These names are not JSON, so SaveRequest.handleError turns them into a code 1003
            // ServiceException whose message is the name.
            request.handleError("ConnectTimeoutException");
            return;
        } catch (SocketTimeoutException e) {
            request.handleError("SocketTimeoutException");
            return;
        } catch (Exception e) {
            request.handleError("Exception");
            return;
        }
        if (request.isSuccessResponse(answer)) {
            request.handleResponse(answer);
        } else {
            // A reply that fails isSuccessResponse goes to handleError as the raw body, so the
            // server's own code and message can be read from it.
            request.handleError(answer);
        }
    }

    private static void deliver(ServiceRequest request, IServiceResponseListener listener) {
        // With no listener the result stays unread in the request.
        if (listener == null) {
            return;
        }
        IServiceResponse data = request.getData();
        if (data != null && data.isSuccess()) {
            listener.requestCompleted(data);
        } else {
            // The request's own error wins. The generic exception is used when data is null or
            // when it failed but holds no error.
            ServiceException error = data != null ? data.getErrorMessage() : null;
            listener.requestErrorOccured(error != null ? error
                    : new ServiceException(1003, "SERVER_UNKNOWNEXCEPTION", request.getServiceType(), null));
        }
    }

    /**
     * A save whose answer is only a status ("responseCode" "200"): POSTs the body with the user
     * token to a path under the service root. The UGC fetch GETs its path the same way.
     */
    private class SaveRequest implements ServiceRequest {

        private final SERVICETYPES type;
        private final HttpRequest request;
        /**
         * Stays null until send calls handleResponse or handleError. Each call replaces the
         * earlier result.
         */
        private ServiceResponse response;

        SaveRequest(SERVICETYPES type, String path, String token, String body) {
            this.type = type;
            request = new HttpRequest(ServiceConstant.SERVICE_SERVER_ROOT + path, context);
            request.addHeader("usertoken", token);
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Accept", "application/json");
            // The body is set even when empty, so the fetchUGC GET carries "".
            request.setBody(body);
        }

        @Override
        public HttpRequest getRequest() {
            return request;
        }

        @Override
        public HttpMethod getMethod() {
            return HttpMethod.POST;
        }

        @Override
        public boolean isSuccessResponse(String answer) {
            try {
                // {"responseCode":"200"} passes, and so does a numeric 200, because getString
                // converts numbers to text. A missing key or non-JSON text gives false.
                return new JSONObject(answer).getString("responseCode").equalsIgnoreCase("200");
            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        public void handleResponse(String answer) {
            // Success is set before parsing. The parse is the same one isSuccessResponse just did,
            // so it only fails if that check was skipped.
            response = new ServiceResponse(type);
            response.setSuccess(true);
            try {
                response.setResponse(new JSONObject(answer));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleError(String errorCode) {
            response = new ServiceResponse(type);
            try {
                // A server reply such as {"responseCode":"500","responseMsg":"x"} gives code 500
                // and message "x"; optInt converts the text. Missing keys give 0 and "".
                JSONObject jsonObject = new JSONObject(errorCode);
                response.setErrorMessage(new ServiceException(jsonObject.optInt("responseCode"), jsonObject.optString("responseMsg"), type, null));
            } catch (JSONException e) {
                // Non-JSON input such as "SocketTimeoutException" becomes code 1003, the same code
                // deliver's generic fallback uses, with the input as its message.
                response.setErrorMessage(new ServiceException(1003, errorCode, type, null));
            }
        }

        @Override
        public IServiceResponse getData() {
            return response;
        }

        @Override
        public SERVICETYPES getServiceType() {
            return type;
        }

        @Override
        public boolean isRetryable() {
            // send never retries, whatever this returns.
            return false;
        }

        @Override
        public void cancel() {
        }
    }
}
