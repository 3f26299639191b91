/*
 * Stand-in for org.ksoap2.transport.HttpResponseException of the ksoap2 SOAP client library, which
 * is not served by any package registry reachable here. Own code: a reply whose HTTP status is an
 * error and whose body is no SOAP XML. The message names the status ("... HTTP status: 401"),
 * which the app looks for.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

    public HttpResponseException(String message) {
        super(message);
    }
}
