/*
 * Stand-in for org.ksoap2.serialization.PropertyInfo of the ksoap2 SOAP client library, which is
 * not served by any package registry reachable here. Own code: a named value of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;

    public String name;
    public Object value;
    /** The declared type; the value's own class decides how it is written. */
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
