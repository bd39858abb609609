/*
 * Wraps one HttpURLConnection round trip. Callers set the URL, headers and body; execute then
 * opens a new connection, applies them, writes the body for POST and reads the whole answer as
 * UTF-8 text. The connection and text of the latest call are kept in fields, and each further
 * execute replaces them. Headers and body persist between calls, so reusing an object resends
 * them.
 */
package network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the server over HttpURLConnection: its URL, headers and body. After execute, the
 * connection (for the answer's headers) and the answer's text stay available.
 */
public class HttpRequest {

    /**
     * Applied to both connecting and reading, so a stalled server fails after 30 seconds in either
     * phase.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private String url;
    /**
     * LinkedHashMap keeps headers in the order they were added; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body;
    private HttpURLConnection connection;
    private String response;

    public HttpRequest(String url, Context context) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Text sent as the body of a POST, as UTF-8. */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Sends the call and reads the answer, also when its status is an error (then the error body
     * is the answer).
     *
     * @return the answer's text
     */
    public String execute(HttpMethod method) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method.name());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A header with a null value is skipped rather than sent.
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (method == HttpMethod.POST) {
            connection.setDoOutput(true);
            // A POST with no body still opens the output stream and sends zero bytes.
            byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
        // Codes below 400 are read from the normal stream, and 400 and above from the error
        // stream. The error stream can be null, so a 404 without a body yields an empty string
        // instead of an exception.
        InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getInputStream() : connection.getErrorStream();
        response = in != null ? read(in) : "";
        return response;
    }

    /** The connection of the last execute, null before it. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    /** The answer's text of the last execute, null before it. */
    public String getResponse() {
        return response;
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decodes the whole body at once, so a multibyte character split across two buffer
            // reads still decodes correctly.
            return bytes.toString("UTF-8");
        }
    }
}
