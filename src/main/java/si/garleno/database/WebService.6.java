package si.garleno.database;

import android.content.Context;
import android.util.Log;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.Product;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService {
    /**
     * Turns a failed call into user-facing text. Every method here except getSerialDetails uses
     * it.
     */
    public static class WebServiceException {
        public static String getMessage(Exception e, String tag) {
            // A null tag is replaced so the crash log always carries a label.
            if (tag == null) {
                tag = "NO TAG";
            }
            // Callers may pass null, and the placeholder text keeps the return value non-null.
            if (e == null) {
                return "Exception not available";
            } else if (e instanceof HttpResponseException) {
                String errMessage = CommonFunctions.getExceptionMessage(e);
                // A 401 is recognised only by finding "status: 401" in the message text. Any other
                // wording falls through to the generic connection message.
                if (errMessage.contains("status: 401")) {
                    return "Couldn't authenticate user on server." + errMessage;
                }
                return "Couldn't connect to server. Check connection and try again." + errMessage;
            } else if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof SocketException) {
                return CommonFunctions.getExceptionMessage(e);
            } else {
                // log the exception to crashlytics
                CommonFunctions.crashlyticsLog(e, tag);

                // return the default error message
                return  CommonFunctions.getExceptionMessage(e);
            }
        }
    }

    private Context _context;
    public String _webDomain;
    public String _unsecureURL;
    public String _webPath;
    public String _webName;
    public String _webUser;
    public String _webPass;
    public int _webServiceRequestTimeOut;
    /**
     * Package-private and never assigned in this class, so it stays 0 unless set elsewhere. At 0
     * no request is sent: getSerialDetails returns null and the other methods return the "No
     * response" error.
     */
    int repeatCount;                                                                                 // Defines how many times to try to get web service data

    public List<String> getSerialDetails(Product product, int terminalIdx, String serial, Date serDate) {

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetSerialDetails";
            final String namespace = "http://vendor.example/MobosWebService/";
            // The SOAPAction is the namespace followed by the method name, and both must match the
            // server's operation exactly.
            final String soapAction = namespace + methodName;

            SoapObject RequestRoutes = new SoapObject(namespace, methodName);

            PropertyInfo piCode = new PropertyInfo();
            // XML element names are case-sensitive. This method uses capitalised parameter names,
            // while the other methods use lower camel case.
            piCode.setName("Code");
            piCode.setValue(product.get_code());
            piCode.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piCode);

            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("TerminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            RequestRoutes.addProperty(piTerminalIdx);

            PropertyInfo piSerial = new PropertyInfo();
            piSerial.setName("Serial");
            piSerial.setValue(serial);
            piSerial.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piSerial);

            PropertyInfo piSerDate = new PropertyInfo();
            piSerDate.setName("SerDate");
            // A null serDate is replaced by the current time, so the server always receives a
            // date.
            piSerDate.setValue((serDate == null) ? new Date() : serDate);
            piSerDate.setType(MarshalDate.DATE_CLASS);
            RequestRoutes.addProperty(piSerDate);

            // A fresh envelope on every attempt means getResponse() only sees this attempt's
            // reply, never a body left over from an earlier try.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Registering MarshalDate lets the Date in SerDate serialize as xsd:dateTime. The
            // other methods skip this and send dates as preformatted strings.
            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);
            List<HeaderProperty> headerList = new ArrayList<>();
            // The credentials are sent twice: as an HTTP Basic Authorization header passed to
            // call(), and in the SOAP header element set just below. For user "u" and password "p"
            // the header value is "Basic dTpw".
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                if (_secureWebAccess) {
                    // Secure access always targets port 443 on _webDomain, with the path built as
                    // _webPath followed by _webName. Plain access instead uses the complete
                    // _unsecureURL.
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    // This replaces the process-wide default socket factory, so every
                    // HttpsURLConnection opened afterwards anywhere in the app uses it, not only
                    // this call. It is set before call() so that this request picks it up.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                // A reply that is not a SoapPrimitive, or a null response, throws inside the try
                // and counts as one more failed attempt.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

                // The reply is a single comma-separated string, so "A,B,C" becomes ["A", "B",
                // "C"]. An empty reply gives a one-element list holding "". Arrays.asList returns
                // a fixed-size list, so callers cannot add or remove entries.
                return Arrays.asList(response.toString().split(","));
            } catch (HttpResponseException ex) {
                Log.e("err", "Napaka: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika." + ex.getMessage());
            } catch (Exception ex) {
                Log.e("err", "Splošna napaka:" + ex.getMessage());
            }
        }
        // Reached only when every attempt failed or repeatCount is 0, so callers must handle null.
        return null;
    }

    /**
     * Returns the server reply wrapped in a WebServiceResponse, or an error response when the
     * network is unavailable or every attempt fails.
     */
    public WebServiceResponse getAssignedDocumentHeads(DocInfo docInfo) {

        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        // The early return happens only when a context is present. With a null context the retry
        // loop runs anyway, and failures come back through the catch blocks instead.
        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null) {
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetAssignedDocumentHeads";
            final String namespace = "http://vendor.example/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(docInfo.get_terminalIdx());
            piTerminalIdx.setType(Integer.TYPE);
            Request.addProperty(piTerminalIdx);

            PropertyInfo piUserIdx = new PropertyInfo();
            piUserIdx.setName("userIdx");
            piUserIdx.setValue(docInfo.get_userIdx());
            piUserIdx.setType(Integer.TYPE);
            Request.addProperty(piUserIdx);

            PropertyInfo piErpDocIdd = new PropertyInfo();
            piErpDocIdd.setName("exportERPDocIdd");
            piErpDocIdd.setValue(docInfo.get_erpDocIdd());
            piErpDocIdd.setType(String.class);
            Request.addProperty(piErpDocIdd);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            // With dotNet set, ksoap2 writes the child elements in the form .NET services expect.
            // With implicitTypes false, each parameter also carries an xsi:type attribute.
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                // Each failed attempt overwrites the previous error, so only the last attempt's
                // message is returned. A successful attempt returns at once and ends the retries.
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getAssignedDocs"));
            }

        }

        return wsResponse;
    }

    /**
     * Same retry and error handling as getAssignedDocumentHeads. Only the operation name and
     * parameters differ.
     */
    public WebServiceResponse getPickingOrderDocument(PickingOrder pickingOrder, int userIdx) {

        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null) {
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetPickingDocumentData";
            final String namespace = "http://vendor.example/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(pickingOrder.getFirm());
            piFirm.setType(Integer.TYPE);
            Request.addProperty(piFirm);

            PropertyInfo piDocType = new PropertyInfo();
            piDocType.setName("docType");
            piDocType.setValue(pickingOrder.getDocType());
            piDocType.setType(Integer.TYPE);
            Request.addProperty(piDocType);

            PropertyInfo piHead = new PropertyInfo();
            piHead.setName("head");
            piHead.setValue(pickingOrder.getHead());
            piHead.setType(String.class);
            Request.addProperty(piHead);

            PropertyInfo piUserIdx = new PropertyInfo();
            piUserIdx.setName("userIdx");
            piUserIdx.setValue(userIdx);
            piUserIdx.setType(Integer.TYPE);
            Request.addProperty(piUserIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getPickingOrderDocument"));
            }

        }

        return wsResponse;
    }

    /**
     * Same retry and error handling as getAssignedDocumentHeads, sending the firm, document type
     * and head of pickingHead.
     */
    public WebServiceResponse returnPickingOrderDocument(Head pickingHead) {

        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null) {
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "ReturnPickingDocumentData";
            final String namespace = "http://vendor.example/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(pickingHead.get_firm());
            piFirm.setType(Integer.TYPE);
            Request.addProperty(piFirm);

            PropertyInfo piDocType = new PropertyInfo();
            piDocType.setName("docType");
            piDocType.setValue(pickingHead.get_docType());
            piDocType.setType(Integer.TYPE);
            Request.addProperty(piDocType);

            PropertyInfo piHead = new PropertyInfo();
            piHead.setName("head");
            piHead.setValue(pickingHead.get_head());
            piHead.setType(String.class);
            Request.addProperty(piHead);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "returnPickingOrderDocument"));
            }

        }

        return wsResponse;
    }

    /**
     * Identical to returnPickingOrderDocument except for the operation name.
     */
    public WebServiceResponse returnServiceOrderDocument(Head pickingHead) {

        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null) {
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "ReturnServiceDocumentData";
            final String namespace = "http://vendor.example/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(pickingHead.get_firm());
            piFirm.setType(Integer.TYPE);
            Request.addProperty(piFirm);

            PropertyInfo piDocType = new PropertyInfo();
            piDocType.setName("docType");
            piDocType.setValue(pickingHead.get_docType());
            piDocType.setType(Integer.TYPE);
            Request.addProperty(piDocType);

            PropertyInfo piHead = new PropertyInfo();
            piHead.setName("head");
            piHead.setValue(pickingHead.get_head());
            piHead.setType(String.class);
            Request.addProperty(piHead);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "returnServiceOrderDocument"));
            }

        }

        return wsResponse;
    }

    /**
     * The dates travel as strings rather than through MarshalDate, so their format is fixed by
     * IFC.DATE_MASK_SQL.
     */
    public WebServiceResponse getAutomaticRestockProductsAndAmounts(Date startDate, Date stopDate, String issueWarehouseCode, int terminalIdx, int userIdx) {

        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null) {
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetAutomaticRestockProductsAndAmounts";
            final String namespace = "http://vendor.example/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piStartDate = new PropertyInfo();
            piStartDate.setName("startDate");
            // Every space in the formatted value becomes "T", the separator xsd:dateTime uses
            // between the date and time parts.
            piStartDate.setValue(IFC.DATE_MASK_SQL.format(startDate).replace(" ", "T"));
            piStartDate.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piStartDate);

            PropertyInfo piStopDate = new PropertyInfo();
            piStopDate.setName("stopDate");
            piStopDate.setValue(IFC.DATE_MASK_SQL.format(stopDate).replace(" ", "T"));
            piStopDate.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piStopDate);

            PropertyInfo piIssueWarehouseCode = new PropertyInfo();
            piIssueWarehouseCode.setName("issueWarehouseCode");
            piIssueWarehouseCode.setValue(issueWarehouseCode);
            piIssueWarehouseCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piIssueWarehouseCode);

            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);

            PropertyInfo piUserIdx = new PropertyInfo();
            piUserIdx.setName("userIdx");
            piUserIdx.setValue(userIdx);
            piUserIdx.setType(Integer.TYPE);
            Request.addProperty(piUserIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getAutomaticRestockProductsAndAmounts"));
            }

        }

        return wsResponse;
    }

    /**
     * When true, calls use the HTTPS transport on _webDomain; when false, they use the plain
     * transport on _unsecureURL.
     */
    boolean _secureWebAccess;

}
