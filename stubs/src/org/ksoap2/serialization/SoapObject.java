/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2 SOAP client library, which is not
 * served by any package registry reachable here. Own code, written from the app's calls: a request
 * operation with its parameters, or a complex element of a reply with its child elements in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.value = value;
        return addProperty(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name; an absent one is an error. */
    public Object getProperty(String name) {
        PropertyInfo propertyInfo = find(name);
        if (propertyInfo == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyInfo.value;
    }

    /** The property's value, or defaultThing when there is no property of that name. */
    public Object getPropertySafely(String name, Object defaultThing) {
        PropertyInfo propertyInfo = find(name);
        return propertyInfo == null ? defaultThing : propertyInfo.value;
    }

    /** The property's text, or "" when it is absent or null. */
    public String getPropertySafelyAsString(String name) {
        PropertyInfo propertyInfo = find(name);
        return propertyInfo == null || propertyInfo.value == null ? "" : propertyInfo.value.toString();
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.name)) {
                return propertyInfo;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            text.append(propertyInfo.name).append('=').append(propertyInfo.value).append("; ");
        }
        return text.append('}').toString();
    }
}
