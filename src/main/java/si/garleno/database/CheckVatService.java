/*
 * Asks the EU VIES checkVat SOAP service, through ksoap2, whether a VAT number is valid, and turns
 * a valid answer into a Customer. Invalid numbers and every failure return null; HTTP errors are
 * logged and other exceptions go to CommonFunctions.crashlyticsLog.
 */
package si.garleno.database;

import android.util.Log;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

import si.garleno.domain.Customer;
import si.garleno.supportclasses.CommonFunctions;

public class CheckVatService {
    public final String NAMESPACE = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";

    public CheckVatService() {
    }

    public Customer getCustomer(String countryCode, String taxNumber) {
        final String METHOD_NAME = "checkVat";
        // The endpoint can be overridden with the system property vies.url.
        final String URL = System.getProperty("vies.url", "https://ec.europa.eu/taxation_customs/vies/services/checkVatService");
        final String SOAP_ACTION = "";

        SoapObject so = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sse.setOutputSoapObject(so);
        sse.dotNet = true;
        sse.implicitTypes = false;

        PropertyInfo pi1 = new PropertyInfo();
        pi1.setName("countryCode");
        pi1.setValue(countryCode);
        pi1.setType(PropertyInfo.STRING_CLASS);
        so.addProperty(pi1);


        // Removes every occurrence of the upper-cased country code from the number; for example,
        // "si12345678" with "SI" becomes "12345678".
        String requestVatNumber = taxNumber.toUpperCase().replace(countryCode.toUpperCase(), "");
        PropertyInfo pi2 = new PropertyInfo();
        pi2.setName("vatNumber");
        pi2.setValue(requestVatNumber);
        pi2.setType(PropertyInfo.STRING_CLASS);
        so.addProperty(pi2);

        try {
            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            httpTransport.call(SOAP_ACTION, sse);
            // The response is read by position: 0 and 1 are joined into the tax number, 3 is the
            // validity flag, 4 becomes both the code and the full name, and 5 becomes the address.
            Vector response = (Vector) sse.getResponse();
            // Boolean.valueOf is true only for the text "true", ignoring case, so anything else
            // returns null.
            boolean returnIsValid = Boolean.valueOf(response.get(3).toString());
            if (!returnIsValid)
                return null;

            Customer customer = new Customer();
            customer.set_taxNumber(response.get(0).toString() + response.get(1).toString());
            customer.set_code(response.get(4).toString());
            customer.set_name_full(customer.get_code());
            customer.set_address(response.get(5).toString());
            return customer;
        } catch (HttpResponseException ex) {
            Log.e("VatService.getCustomer", "Check connection: " + ex.getMessage());
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex,"VatService.getCustomer");
        }
        // Reached only after one of the caught exceptions.
        return null;
    }
}
