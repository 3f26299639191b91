/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 SOAP client library,
 * which is not served by any package registry reachable here. Own code, written from the app's
 * calls. Writes the request SoapObject as the body (dotNet: the operation element declares its
 * namespace as the default one, its parameters are children in it, each with an xsi:type unless
 * implicitTypes) and reads the reply's body into SoapObject (an element with child elements, or an
 * empty one), SoapPrimitive (an element with text), null (xsi:nil) or SoapFault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes the values of String, Integer, Long and Boolean as their text. */
    private static final Marshal TEXT = new Marshal() {
        public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
            writer.text(instance.toString());
        }

        public void register(SoapSerializationEnvelope envelope) {
        }
    };

    public boolean dotNet;
    public boolean implicitTypes;

    /** Java class -> {type namespace, type name, Marshal or null}. */
    private final Map<Class<?>, Object[]> classToQName = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        addMapping(XSD, "string", String.class, TEXT);
        addMapping(XSD, "int", Integer.class, TEXT);
        addMapping(XSD, "long", Long.class, TEXT);
        addMapping(XSD, "boolean", Boolean.class, TEXT);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void addMapping(String namespace, String name, Class<?> clazz) {
        addMapping(namespace, name, clazz, null);
    }

    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        classToQName.put(clazz, new Object[] {namespace, name, marshal});
    }

    /**
     * The result of the reply: the only child of the body's element, null if it has none, a Vector
     * of its children if it has several. A fault in the reply is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> results = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            results.add(body.getProperty(i));
        }
        return results;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut == null) {
            return;
        }
        SoapObject operation = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", operation.getNamespace());
        }
        writer.startTag(operation.getNamespace(), operation.getName());
        writeObjectBody(writer, operation, dotNet ? operation.getNamespace() : "");
        writer.endTag(operation.getNamespace(), operation.getName());
    }

    private void writeObjectBody(XmlSerializer writer, SoapObject object, String childNamespace)
            throws IOException {
        for (PropertyInfo property : object.properties) {
            writer.startTag(childNamespace, property.name);
            Object value = property.value;
            if (value == null) {
                writer.attribute(XSI, "null", "true");
            } else if (value instanceof SoapObject) {
                writeObjectBody(writer, (SoapObject) value, childNamespace);
            } else {
                Object[] qName = classToQName.get(value.getClass());
                if (qName == null || qName[2] == null) {
                    throw new RuntimeException("Cannot serialize: " + value);
                }
                if (!implicitTypes) {
                    writer.attribute(XSI, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
                }
                ((Marshal) qName[2]).writeInstance(writer, value);
            }
            writer.endTag(childNamespace, property.name);
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            Object element;
            if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
                SoapFault fault = new SoapFault();
                fault.parse(parser);
                element = fault;
            } else {
                element = read(parser, parser.getNamespace(), parser.getName());
            }
            if (bodyIn == null) {
                bodyIn = element;
            }
            parser.nextTag();
        }
    }

    /** Reads one element, from its start tag to its end tag. */
    private Object read(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        String elementNamespace = parser.getNamespace();
        String elementName = parser.getName();
        String nil = parser.getAttributeValue(XSI, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(XSI, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() == XmlPullParser.TEXT) {
            text.append(parser.getText());
        }
        Object result;
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text.toString().trim().length() > 0) {
                throw new XmlPullParserException("Mixed content in " + elementName, parser, null);
            }
            SoapObject object = new SoapObject(namespace, name);
            while (parser.getEventType() == XmlPullParser.START_TAG) {
                String childName = parser.getName();
                object.addProperty(childName, read(parser, XSD, "anyType"));
                parser.nextTag();
            }
            result = object;
        } else if (text.length() > 0) {
            result = new SoapPrimitive(namespace, name, text.toString());
        } else {
            result = new SoapObject(namespace, name);
        }
        parser.require(XmlPullParser.END_TAG, elementNamespace, elementName);
        return result;
    }
}
