/*
 * Holds process-wide proxy settings and a lazily built request queue, and issues dictionary
 * lookups through them. initialize must run before getTermDefinition, because the URL is built
 * from the static settings each time a lookup is made. The queue is created on first use and
 * reused by every later call. Results come back only through the supplied listeners.
 */
package pt.pelbelix.ebooks.reader;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class GpeServicesClient {

    /**
     * Static state shared by every caller; initialize overwrites all three at once, and a later
     * call changes the values used by every later request.
     */
    private static String gpeProxyBaseUrl;
    private static Integer gpeAcid;
    private static Integer gpeAppId;
    private static RequestQueue requestQueue;

    public static void initialize(String GpeProxyBaseUrl, Integer GpeAcid, Integer GpeAppId) {
        gpeProxyBaseUrl = GpeProxyBaseUrl;
        gpeAcid = GpeAcid;
        gpeAppId = GpeAppId;
    }

    public static String getGpeProxyBaseUrl() {
        return gpeProxyBaseUrl;
    }

    public static Integer getGpeAcid() {
        return gpeAcid;
    }

    public static Integer getGpeAppId() {
        return gpeAppId;
    }

    /**
     * The one request queue that every GPE call shares, built from the application context.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void getTermDefinition(final String term, final String language, final String gpeAuthToken, final Context context, final Response.Listener<String> successListener, final Response.ErrorListener errorListener ) {
        // With null settings, String.format writes "null" into the URL. Language goes into
        // the path exactly as given; the term is percent-encoded as one path segment.
        String url = String.format("%s/reading/acid/%d/raid/%d/dictionary/%s/%s", gpeProxyBaseUrl, gpeAcid, gpeAppId, language, Uri.encode(term));
        RequestQueue queue = getRequestQueue(context);

        StringRequest object = new StringRequest(Request.Method.GET, url, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token travels as a request header, not in the URL; the value is the one
                // passed when this request was built.
                headers.put("x-at", gpeAuthToken);
                return headers;
            }
        };

        // Queued requests run asynchronously, so this method returns before either listener fires.
        queue.add(object);
    }

}
