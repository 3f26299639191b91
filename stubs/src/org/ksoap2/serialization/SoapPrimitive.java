/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2 SOAP client library, which is
 * not served by any package registry reachable here. Own code: a reply element that holds text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    protected String namespace;
    protected String name;
    protected String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
