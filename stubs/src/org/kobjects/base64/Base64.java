/*
 * Stand-in for org.kobjects.base64.Base64 (kobjects, shipped with the ksoap2 SOAP client library),
 * which is not served by any package registry reachable here. Own code: standard Base64 without
 * line breaks, as HTTP Basic credentials and xsd:base64Binary values need.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
