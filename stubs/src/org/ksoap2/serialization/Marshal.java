/*
 * Stand-in for org.ksoap2.serialization.Marshal of the ksoap2 SOAP client library, which is not
 * served by any package registry reachable here. Own code: writes values of one Java class as the
 * text of a parameter element, once registered on an envelope.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
