/*
 * Stand-in for org.ksoap2.serialization.MarshalBase64 of the ksoap2 SOAP client library, which is
 * not served by any package registry reachable here. Own code: byte[] parameters as xsd:base64Binary.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class MarshalBase64 implements Marshal {

    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(Base64.encode((byte[]) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.XSD, "base64Binary", byte[].class, this);
    }
}
