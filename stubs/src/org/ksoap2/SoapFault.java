/*
 * Stand-in for org.ksoap2.SoapFault of the ksoap2 SOAP client library, which is not served by any
 * package registry reachable here. Own code: a SOAP 1.1 fault read from a reply, thrown by
 * SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultstring;

    /** Reads soap:Fault from its start tag to its end tag; only its faultstring is kept. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultstring")) {
                faultstring = parser.nextText();
            } else {
                SoapEnvelope.skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
