package erpstub;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 reading and writing for the ERP server stand-in: a request is one operation element in
 * the Body with one child element per parameter and an AuthHeader in the Header; a reply is
 * written in the .NET style (XResponse in the service namespace holding XResult, a complex result
 * as child elements).
 */
public final class Soap {

    public static final String NS = "http://garleno.si/MobosWebService/";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One parsed request. */
    public static final class Request {
        public String operation;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> auth = new LinkedHashMap<>();
        public boolean hasAuthHeader;

        public String get(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public int getInt(String name, int dflt) {
            String v = get(name);
            try {
                return v == null || v.isEmpty() ? dflt : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    private Soap() { }

    /** Parses a request; with no operation element in the Body, the SOAPAction names the operation. */
    public static Request parse(byte[] body, String soapAction) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element envelope = doc.getDocumentElement();
        Request r = new Request();
        for (Element part : children(envelope)) {
            if (part.getLocalName().equals("Header")) {
                for (Element h : children(part)) {
                    if (h.getLocalName().equals("AuthHeader")) {
                        r.hasAuthHeader = true;
                        for (Element a : children(h)) r.auth.put(a.getLocalName(), a.getTextContent());
                    }
                }
            } else if (part.getLocalName().equals("Body")) {
                for (Element op : children(part)) {
                    r.operation = op.getLocalName();
                    for (Element p : children(op)) {
                        boolean nil = "true".equals(p.getAttributeNS(XSI, "nil")) || "true".equals(p.getAttributeNS(XSI, "null"));
                        r.params.put(p.getLocalName(), nil ? null : p.getTextContent());
                    }
                    break;
                }
            }
        }
        if (r.operation == null && soapAction != null) {
            String a = soapAction.replace("\"", "").trim();
            r.operation = a.substring(a.lastIndexOf('/') + 1);
        }
        if (r.operation == null || r.operation.isEmpty()) throw new IllegalArgumentException("no operation in the SOAP request");
        return r;
    }

    private static java.util.List<Element> children(Element e) {
        java.util.List<Element> list = new java.util.ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    /** The reply envelope of operation op whose XResult holds resultXml (already escaped). */
    public static String envelope(String op, String resultXml) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + resultXml + "</" + op + "Result>"
                + "</" + op + "Response></soap:Body></soap:Envelope>";
    }

    public static String fault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:" + code + "</faultcode><faultstring>" + esc(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    /** Child elements of a complex result, in the given order; null values are left out. */
    public static String fields(Object... nameValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameValue.length; i += 2) {
            Object v = nameValue[i + 1];
            if (v == null) continue;
            sb.append('<').append(nameValue[i]).append('>').append(esc(String.valueOf(v)))
                    .append("</").append(nameValue[i]).append('>');
        }
        return sb.toString();
    }

    /**
     * The reply every WebServiceResponse reads: error, errorMessage, stringValue, intValue. The
     * client reads the two strings only when present (an empty element would read as a complex
     * value), so empty ones are left out.
     */
    public static String wsr(boolean error, String message, String stringValue, int intValue) {
        return fields("error", error, "errorMessage", message == null || message.isEmpty() ? null : message,
                "stringValue", stringValue == null || stringValue.isEmpty() ? null : stringValue, "intValue", intValue);
    }

    /** The {error, errorMessage} reply; the client reads the message with getProperty, so it is never empty. */
    public static String result(boolean error, String message) {
        return fields("error", error, "errorMessage", message == null || message.isEmpty() ? (error ? "ERROR" : "OK") : message);
    }

    public static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') sb.append(c);
            }
        }
        return sb.toString();
    }
}
