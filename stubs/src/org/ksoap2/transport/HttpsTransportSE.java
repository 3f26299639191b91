/*
 * Stand-in for org.ksoap2.transport.HttpsTransportSE of the ksoap2 SOAP client library, which is
 * not served by any package registry reachable here. Own code: HttpTransportSE to
 * https://host:port/file (the socket factory is HttpsURLConnection's default, which the app sets).
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
