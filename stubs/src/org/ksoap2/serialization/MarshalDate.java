/*
 * Stand-in for org.ksoap2.serialization.MarshalDate of the ksoap2 SOAP client library, which is not
 * served by any package registry reachable here. Own code: java.util.Date parameters as xsd:dateTime
 * in UTC, e.g. 2024-05-31T08:15:00.000Z.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

    public static final Class<?> DATE_CLASS = Date.class;

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        writer.text(format.format((Date) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "dateTime", DATE_CLASS, this);
    }
}
