/*
 * HttpRequest.execute sends name() as the request method, so the names must stay HTTP verbs.
 */
package network;

/**
 * The HTTP method a service request is sent with.
 */
public enum HttpMethod {
    GET,
    POST
}
