/*
 * Builds HTTP requests for two back ends and hands each to a Volley queue. GPE proxy calls build
 * their URLs from the proxy base and sometimes embed the acid and app id. Reader-service calls
 * start from ServiceConstant.SERVICE_SERVER_ROOT. Each public method formats its URL and
 * subclasses StringRequest inline to supply headers and, for every POST, a UTF-8 body. It then
 * adds the request to the queue owned by the pt.pelbelix client. Proxy calls authenticate with an
 * x-at header, except the tools index call, which sends none. Reader-service calls send a
 * usertoken header. Nothing here checks that initialize has run before a proxy call.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.kitaboo.iconify.Iconify;
import com.rentalio.service.serviceconstant.ServiceConstant;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that each build one Volley request and queue it at once. Results and failures
 * reach the caller only through the listeners passed in, which Volley calls on the main thread by
 * default. The GPE calls go to the proxy, acid and app id that initKitaboo gives
 * pt.pelbelix.ebooks.reader.GpeServicesClient; the reader-service calls go to the root set by
 * KitabooSDK.setServiceUrl.
 */
public class GpeServicesClient {

    /**
     * Sets the one GPE configuration, the one initKitaboo sets. Until it is set, String.format
     * writes the text "null" into the GPE URLs.
     */
    public static void initialize(String gpeProxyBaseUrl, Integer acid, Integer raid)
    {
        // The values are not kept in this class. Each request below reads the proxy base, acid and
        // app id again through the pt.pelbelix getters at the moment its URL is built.
        pt.pelbelix.ebooks.reader.GpeServicesClient.initialize(gpeProxyBaseUrl, acid, raid);
    }

    private static String proxyUrl()
    {
        return pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeProxyBaseUrl();
    }

    /**
     * Delegates so that these calls and the pt.pelbelix client queue their requests together
     * rather than each creating its own queue.
     */
    private static RequestQueue requestQueue(Context context)
    {
        return pt.pelbelix.ebooks.reader.GpeServicesClient.getRequestQueue(context);
    }

    public static void getTermDefinition(String term, String callSign, String gpeAuthToken, Context context, long kitabooCloudId, Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // Only the term goes through Uri.encode, so "ice cream" becomes "ice%20cream". The
        // callSign is inserted as given, so it must already be URL-safe. The %d slots accept
        // Integer or Long. A null acid or app id prints as "null" instead of failing.
        String url =  String.format("%s/reading/acid/%d/raid/%d/kitabooCloudId/%d/dictionaryJSON/%s/%s", proxyUrl(),
                pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid(), pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAppId(), kitabooCloudId, callSign, Uri.encode(term) );
        Log.d("Dictionary_Log", url);
        // All calls share the one GPE RequestQueue.
        RequestQueue queue = requestQueue(context);
        // A plain GET with no body. The raw response text goes to completionHandler, and network
        // or HTTP errors go to errorHandler.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, but the token is the
                // parameter captured at the time of this call.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gpeAuthToken);
                return headers;
            }
        };
        // Returns at once. Retries and timeouts follow whatever policy Volley applies by default,
        // since none is set here.
        queue.add(stringRequest);
    }


    public static void saveDictionaryLanguage(Context context,  String srId, long bookId, String jsonRequestBody, Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        String url = ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/ugc/%s/ANDROID/saveUserStateData", srId );
        Log.d("Dictionary_Log", url);
        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The user token is read from the KitabooSDKModel singleton when Volley sends the
                // request, not when this method runs. A token updated between queueing and sending
                // is therefore the one used.
                headers.put("usertoken", KitabooSDKModel.getInstance()
                        .getUserToken());
                headers.put("Content-Type", "application/json");
                return headers;
            }



            // The caller's JSON string is sent unchanged as the body. UTF-8 is a charset every
            // Java platform must support, so the catch branch, which would leave an empty body, is
            // not reached in practice.
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = new byte[0];
                try
                {
                    body = jsonRequestBody.getBytes("UTF-8");
                    Log.d("Dictionary_Log", jsonRequestBody);
                }
                catch (UnsupportedEncodingException e)
                {


                    Log.e(Iconify.TAG, "Unable to gets bytes from JSON", e.fillInStackTrace());
                }

                return body;
            }
        };
        queue.add(stringRequest);
    }
    public static void FetchDictionaryLanguage(Context context,  String srId, long bookId, Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The long bookId is formatted by %s as plain decimal text, and classID is always -1. With
        // srId "abc" and bookId 42, the path is
        // ".../ugc/abc/ANDROID/42/fetchUserStateData?classID=-1".
        String url =  ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/ugc/%s/ANDROID/%s/fetchUserStateData?classID=-1", srId , bookId);
        Log.d("Dictionary_Log", url);

        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("usertoken", KitabooSDKModel.getInstance()
                        .getUserToken());
                // Declares JSON even though this GET has no body. The header only mirrors the POST
                // variant.
                headers.put("Content-Type", "application/json");

                return headers;
            }
        };
        queue.add(stringRequest);
    }
    public static void getEVToolsResponse(Context context, Integer acid, String callsign,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The acid argument fills the raid query parameter and callsign fills role, unencoded.
        // With acid 7 and callsign "teacher", the URL is
        // "<proxy>/portal/tool/index?raid=7&role=teacher". A null acid prints "null".
        String url =  String.format("%s/portal/tool/index?raid=%d&role=%s", proxyUrl(), acid , callsign);
        Log.d("EVTools", url);
        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so this is the one proxy call sent without an x-at token.
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * POSTs to the immersive access endpoint. The whole body is the bookId string, sent unchanged
     * as UTF-8 and labelled application/json, so the caller decides its exact format.
     */
    public static void getImmersiveIcon(Context context,String bookId, String gpeAuthToken,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
         String url = proxyUrl() + "/cognitiveservices/api/immersive/access";
         RequestQueue queue = requestQueue(context);
        // No URL logging here, unlike the dictionary and session calls.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gpeAuthToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = new byte[0];
                try
                {
                    body = bookId.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {


                    Log.e(Iconify.TAG, "Unable to gets bytes from JSON", e.fillInStackTrace());
                }
                return body;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Same request shape as getImmersiveIcon: x-at token, JSON content type and bookId as the
     * whole body. The only difference is the path, which ends in /token.
     */
    public static void getImmersiveToken(Context context,String bookId, String gpeAuthToken,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        String url = proxyUrl() + "/cognitiveservices/api/immersive/token";
        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gpeAuthToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }



            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = new byte[0];
                try
                {
                    body = bookId.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {


                    Log.e(Iconify.TAG, "Unable to gets bytes from JSON", e.fillInStackTrace());
                }
                return body;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Unlike the dictionary calls, the user token comes from the caller's argument rather than
     * from KitabooSDKModel. It also asks for a JSON response through the Accept header.
     */
    public static void saveSessionHistory(Context context, String bookId,String usertoken,String bodyObj,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // Uses the positional %1$s for the single argument. bookId "77" gives
        // "<root>services/api/reader/distribution/77/Android/saveSessionHistoryForMutipleBooks".
        String url =  ServiceConstant.SERVICE_SERVER_ROOT + String.format("services/api/reader/distribution/%1$s/Android/saveSessionHistoryForMutipleBooks", bookId );
        Log.d("saveSessionHistory", url);
        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("usertoken", usertoken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = new byte[0];
                try
                {
                    body =   bodyObj.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {


                    Log.e(Iconify.TAG, "Unable to gets bytes from JSON", e.fillInStackTrace());
                }
                // Runs after the encoding attempt, so the body text is logged even if the catch
                // branch left the byte array empty.
                Log.d("saveSessionHistory", bodyObj);
                return body;
            }
        };
        queue.add(stringRequest);
    }
    public static void getResultPageNumberList(Context context,long kitabooId,String gpeAuthToken,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The long kitabooId is rendered in decimal by %1$s. With id 1234, the URL is
        // "<proxy>/school-bookshelf/bookshelf/markup/kitabooCloudId/1234/pages".
        String url =  proxyUrl() + String.format("/school-bookshelf/bookshelf/markup/kitabooCloudId/%1$s/pages", kitabooId );

        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gpeAuthToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        queue.add(stringRequest);
    }

    public static void getResourceByPageNumber(Context context,long kitabooId,int currentPageId,String gpeAuthToken,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The cloud id goes in the path and the page id in the query. With kitabooId 1234 and
        // currentPageId 5, the result is
        // "<proxy>/school-lms/results/markup/kitabooCloudId/1234?page=5".
        String url =  proxyUrl() + String.format("/school-lms/results/markup/kitabooCloudId/%1$s?page=%2$s", kitabooId,currentPageId );

        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gpeAuthToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        queue.add(stringRequest);
    }
    public static void saveNoteImage(Context context,long kitabooId,String bodyObj,String gAuthToken,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The positional indexes reorder the arguments: %2$s is the proxy, %3$s the acid and %1$s
        // the id, with sid fixed at 4. With proxy "P", acid 9 and id 1234, the URL is
        // "P/reading/acid/9/sid/4/kitabooId/1234/noteimage".
        String url =  String.format("%2$s/reading/acid/%3$s/sid/4/kitabooId/%1$s/noteimage", kitabooId, proxyUrl(), pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid() );
        RequestQueue queue = requestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();


                // The headers are added only inside this try block, so if the URL fails to parse,
                // the request goes out with no headers. A proxy URL set by initKitaboo parses, so
                // in practice all three headers are sent.
                URL pdfDownloadUrl = null;
                try {
                    pdfDownloadUrl = new URL(url);
                    String protocol = pdfDownloadUrl.getProtocol();
                    String host = pdfDownloadUrl.getHost();


                    String origin = protocol + "://" + host;

                    CookieManager cm = CookieManager.getInstance();
                    cm.getCookie(origin);
                    headers.put("x-at", gAuthToken);
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                } catch (MalformedURLException e) {
                    Log.w("TAG", "Error getting cookie for DownloadManager", e);
                }


                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = new byte[0];
                try
                {
                    body =   bodyObj.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {


                    Log.e(Iconify.TAG, "Unable to gets bytes from JSON", e.fillInStackTrace());
                }
                return body;
            }
        };
        queue.add(stringRequest);
    }
    public static void deleteNoteImage(Context context,long kitabooId,String gAuthToken,String imgName,Response.Listener<String> completionHandler, Response.ErrorListener errorHandler)
    {
        // The imgName is placed in the query unencoded, so names with spaces or "&" must be
        // encoded by the caller. With id 1234, image "a.png", proxy "P" and acid 9, the URL is
        // "P/reading/acid/9/sid/4/kitabooId/1234/noteimage?img=a.png".
        String url =  String.format("%3$s/reading/acid/%4$s/sid/4/kitabooId/%1$s/noteimage?img=%2$s", kitabooId, imgName, proxyUrl(), pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid() );
        RequestQueue queue = requestQueue(context);
        // A DELETE with no body. The JSON Content-Type and Accept headers are sent anyway.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url,
                completionHandler,
                errorHandler) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-at", gAuthToken);
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }



        };
        queue.add(stringRequest);
    }
}
