/*
 * Stand-in for org.ksoap2.HeaderProperty of the ksoap2 SOAP client library, which is not served by
 * any package registry reachable here. Own code: one HTTP request header the transport sends.
 */
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
