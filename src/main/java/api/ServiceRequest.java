/*
 * The contract is stateful: getData holds a value only after handleResponse or handleError has
 * parsed an answer, so callers read it last. getServiceType, isRetryable and cancel let the sender
 * deal with a request without knowing its class.
 */
package api;

import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.networkcall.SERVICETYPES;

import network.HttpMethod;
import network.HttpRequest;

/**
 * One request to the reader's server: the call to send (getRequest, getMethod) and the parsing of
 * its answer into an IServiceResponse (getData). ServiceHandler sends it and hands the answer to
 * isSuccessResponse and then handleResponse, or to handleError.
 */
public interface ServiceRequest {

    HttpRequest getRequest();

    HttpMethod getMethod();

    /** Whether the answer's text is a success ("responseCode" "200"). */
    boolean isSuccessResponse(String response);

    /** Parses a successful answer. */
    void handleResponse(String response);

    /**
     * Parses a failed answer: its text, or the name of the connection failure
     * ("ConnectTimeoutException", "SocketTimeoutException" or "Exception").
     */
    void handleError(String errorCode);

    /** The parsed answer; null when the answer could not be parsed or was rejected. */
    IServiceResponse getData();

    SERVICETYPES getServiceType();

    boolean isRetryable();

    void cancel();
}
