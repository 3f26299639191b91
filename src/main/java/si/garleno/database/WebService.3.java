package si.garleno.database;

import android.content.Context;
import android.util.Log;
import java.io.EOFException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.CreditPolicyInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService {

    public String _unsecureURL;
    public String _webDomain;
    public String _webPath;
    public String _webName;
    public String _webUser;
    public String _webPass;
    public int _webServiceRequestTimeOut;
    boolean _secureWebAccess;
    private Context _context;
    int repeatCount;

    public LinkedHashMap<String, String> getAllRoutesForTerminal(int terminalIdx)
    {
        for (int i=0; i < repeatCount; i++) {

            LinkedHashMap<String, String> results = new LinkedHashMap<>();

            SoapObject androidHttpResultRoutes = null;

            String methodname = "GetAllRoutesForTerminal";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/" + methodname;
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);
            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("terminalIdx");
            piRoutes.setValue(terminalIdx);
            piRoutes.setType(int.class);
            RequestRoutes.addProperty(piRoutes);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);


            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));


            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();

            // Adjust http/https
            try {
                if (_secureWebAccess) {
                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {
                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);
                }

                androidHttpResultRoutes = (SoapObject) envelope.getResponse();
                if (androidHttpResultRoutes.getPropertyCount() >= 2){
                    // paziti, da ne pride do ArrayIndexOutOfBoundsException
                    SoapObject PrilogaResult = (SoapObject) androidHttpResultRoutes.getProperty(1);
                    if (PrilogaResult.getPropertyCount() > 0){
                        SoapObject PropertyResult = (SoapObject) PrilogaResult.getProperty(0);

                        for (int f = 0; f < PropertyResult.getPropertyCount(); f++) {

                            SoapObject pii = (SoapObject) PropertyResult.getProperty(f);
                            String SubjectList = pii.getProperty("SubjectList").toString();
                            String Name_Full = pii.getProperty("Name_Full").toString();
                            results.put(SubjectList, Name_Full);
                        }
                    }
                }
                return results;

            } catch (HttpResponseException responseEx) {
                String exceptionMessage = CommonFunctions.getExceptionMessage(responseEx);
                Log.e("err", "Napaka: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika." + exceptionMessage);

            } catch (Exception e) {
                String exceptionMessage = CommonFunctions.getExceptionMessage(e);
                Log.e("err", "Splošna napaka:" + exceptionMessage);
            }

        }

        return null;
    }


    public CreditPolicyInfo getCreditPolicyInfo(int terminalIdx, Customer customer) {
        CreditPolicyInfo result = new CreditPolicyInfo();

        for (int i=0; i < repeatCount; i++) {

            SoapObject androidHttpResultRoutes = null;

            String methodname = "GetCreditPolicyInfo";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/" + methodname;
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);
            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("terminalIdx");
            piRoutes.setValue(terminalIdx);
            piRoutes.setType(PropertyInfo.INTEGER_CLASS);
            RequestRoutes.addProperty(piRoutes);

            PropertyInfo piRoutes2 = new PropertyInfo();
            piRoutes2.setName("currentDocAmount");
            piRoutes2.setValue("0.0");
            piRoutes2.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes2);

            PropertyInfo piRoutes3 = new PropertyInfo();
            piRoutes3.setName("calculationDate");
            piRoutes3.setValue(IFC.DATE_MASK_SQL.format(new Date()).replace(" ", "T"));
            piRoutes3.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes3);

            PropertyInfo piRoutes4 = new PropertyInfo();
            piRoutes4.setName("CustomerCode");
            piRoutes4.setValue(customer.get_code());
            piRoutes4.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes4);

            PropertyInfo piRoutes5 = new PropertyInfo();
            piRoutes5.setName("CustomerFirm");
            piRoutes5.setValue(customer.get_firm());
            piRoutes5.setType(PropertyInfo.INTEGER_CLASS);
            RequestRoutes.addProperty(piRoutes5);

            PropertyInfo piRoutes6 = new PropertyInfo();
            piRoutes6.setName("CustomerType");
            piRoutes6.setValue(customer.get_type());
            piRoutes6.setType(PropertyInfo.INTEGER_CLASS);
            RequestRoutes.addProperty(piRoutes6);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);

            envelope.addMapping("http://garleno.si/MobosWebService/",
                    "CreditPolicyInfo", CreditPolicyInfo.class);

            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();

            // Adjust http/https
            try {

                if (_secureWebAccess) {

                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {

                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);

                }

                androidHttpResultRoutes = (SoapObject) envelope.getResponse();

                result.set_error(Boolean.parseBoolean(androidHttpResultRoutes.getProperty("Error").toString()));
                result.set_errorMessage(androidHttpResultRoutes.getProperty("ErrorMessage").toString());
                result.set_reason(CreditPolicyInfo.getEnumLimitReasonByName(androidHttpResultRoutes.getProperty("Reason").toString()));
                result.set_method(CreditPolicyInfo.getEnumPayMethodByName(androidHttpResultRoutes.getProperty("Method").toString()));
                result.set_limit(CommonFunctions.newBigDecimal(androidHttpResultRoutes.getProperty("Limit").toString()));
                result.set_currentDebt(CommonFunctions.newBigDecimal(androidHttpResultRoutes.getProperty("CurrentDebt").toString()));

                // paziti, da ne pride do ArrayIndexOutOfBoundsException
                if (androidHttpResultRoutes.getPropertyCount() > 6){
                    result.set_unpaidDocHead(androidHttpResultRoutes.getProperty("UnpaidDocHead").toString());
                    return result;
                }

            } catch (Exception e) {
                result.set_error(true);
                result.set_errorMessage(CommonFunctions.getExceptionMessage(e));
            }

        }

        return result;
    }

    public boolean updateCreditInfo(int terminalIdx, Customer customer, BigDecimal receiptValue)  {
        for (int i=0; i < repeatCount; i++) {

            SoapPrimitive androidHttpResultRoutes = null;

            String methodname = "UpdateCreditInfo";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/" + methodname;
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);
            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("TerminalIdx");
            piRoutes.setValue(terminalIdx);
            piRoutes.setType(PropertyInfo.INTEGER_CLASS);
            RequestRoutes.addProperty(piRoutes);

            PropertyInfo piRoutes2 = new PropertyInfo();
            piRoutes2.setName("CustomerCode");
            piRoutes2.setValue(customer.get_code());
            piRoutes2.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes2);

            PropertyInfo piRoutes3 = new PropertyInfo();
            piRoutes3.setName("CustomerFirm");
            piRoutes3.setValue(String.valueOf(customer.get_firm()));
            piRoutes3.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes3);

            PropertyInfo piRoutes4 = new PropertyInfo();
            piRoutes4.setName("CustomerType");
            piRoutes4.setValue(String.valueOf(customer.get_type()));
            piRoutes4.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes4);

            PropertyInfo piRoutes5 = new PropertyInfo();
            piRoutes5.setName("receiptValue");
            piRoutes5.setValue(String.valueOf(receiptValue));
            piRoutes5.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes5);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);

            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();

            // Adjust http/https
            try {

                if (_secureWebAccess) {

                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {

                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);

                }

                androidHttpResultRoutes = (SoapPrimitive) envelope.getResponse();

                return Boolean.parseBoolean(androidHttpResultRoutes.getValue().toString());

            } catch (Exception e) {
                Log.e("updateCreditInfo", "Error: " + CommonFunctions.getExceptionMessage(e));
            }

        }

        return false;
    }

    public String getAvailableTerminals() {

        String terminalsList = "";
        for (int i=0; i < repeatCount; i++) {

            SoapPrimitive androidHttpResultRoutes;

            String methodname = "GetAvailableTerminals";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/GetAvailableTerminals";
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(RequestRoutes);

            envelope.dotNet = true;
            envelope.implicitTypes = false;


            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();

            // Adjust http/https
            try {

                if (_secureWebAccess) {

                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {

                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);
                }

                androidHttpResultRoutes = (SoapPrimitive) envelope.getResponse();
                terminalsList = androidHttpResultRoutes.toString();
                return terminalsList;

            } catch (UnknownHostException | HttpResponseException unknownHostException){
                terminalsList = "ERROR: " + _context.getString(R.string.web_service_http_404);
                // HTTP 404

            }
            catch (Exception e) {
                terminalsList =  "ERROR: pridobivanje terminalov ni uspelo: " + CommonFunctions.getExceptionMessage(e);
            }
        }

        return terminalsList;
    }

    public byte[] DownloadPhotoBinary(String GUID) {

        int i = 0;
        // Only one attempt is made.
        if (i < repeatCount) {

            SoapPrimitive androidHttpResultRoutes = null;

            String methodname = "GetPhotoBinary";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/" + methodname;
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);
            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("guid");
            piRoutes.setValue(GUID);
            piRoutes.setType(String.class);
            RequestRoutes.addProperty(piRoutes);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);

            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();

            // Adjust http/https
            try {

                if (_secureWebAccess) {

                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {

                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);

                }

                androidHttpResultRoutes = (SoapPrimitive) envelope.getResponse();

                if (androidHttpResultRoutes != null) {
                    return android.util.Base64.decode(androidHttpResultRoutes.getValue().toString(), android.util.Base64.DEFAULT);
                }
                return null;

            } catch (Exception e) {
                return null;
            }

        }

        return null;

    }

    public WebServiceTerminalLicenceResponse CheckLicence(Integer terminalIdx) {

        WebServiceTerminalLicenceResponse wsResponse = new WebServiceTerminalLicenceResponse();

        for (int i=0; i < repeatCount; i++) {

            SoapObject response;

            String methodname = "CheckLicence";

            String SOAP_ACTIONRoutes = "http://garleno.si/MobosWebService/" + methodname;
            HttpTransportSE androidHttpTransport;
            HttpsTransportSE androidHttpTransportRoutes;

            SoapObject RequestRoutes = null;
            SoapSerializationEnvelope envelope;

            // Set all input params.

            RequestRoutes = new SoapObject("http://garleno.si/MobosWebService/", methodname);
            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("terminalIdx");
            piRoutes.setValue(terminalIdx);
            piRoutes.setType(int.class);
            RequestRoutes.addProperty(piRoutes);

            // Create envelope.

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = true;
            envelope.setOutputSoapObject(RequestRoutes);

            // Auth headers.

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];

            envelope.headerOut[0] = buildAuthHeader();


            // Adjust http/https
            try {

                if (_secureWebAccess) {
                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName , _webServiceRequestTimeOut);

                    SSLSocketFactory sslSocketFactory = new MyTrustManagerFactory().getSSLSocketFactory(_context);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

                    androidHttpTransportRoutes.call(SOAP_ACTIONRoutes, envelope, headerList);

                } else {
                    androidHttpTransport = new HttpTransportSE(_unsecureURL , _webServiceRequestTimeOut);

                    androidHttpTransport.call(SOAP_ACTIONRoutes, envelope, headerList);
                }

                response = (SoapObject) envelope.getResponse();

                // GENERIRAJ NOV RESPONSE OBJEKT
                wsResponse = new WebServiceTerminalLicenceResponse();

                wsResponse.setError(Boolean.parseBoolean(response.getProperty("error").toString()));
                String message = response.getProperty("errorMessage").toString();

                if ((wsResponse.isError())
                        && (message != null)
                        && (message.contains("error 502:"))){
                    message = _context.getString(R.string.web_service_no_routing_information);
                }

                wsResponse.setMessage(message);
                return wsResponse;

            } catch (UnknownHostException | HttpResponseException ex) {
                wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));

            } catch ( EOFException ex){
                wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Connectivity error - set up your server settings");

                Log.e("CLic", wsResponse.getMessage());
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Log.e("CLicEOF", CommonFunctions.getExceptionMessage(e));
                }
            }
            catch (Exception e) {
                wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Could not connect: " + CommonFunctions.getExceptionMessage(e));
                Log.e("CLicE", wsResponse.getMessage());
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    Log.e("CLicE", CommonFunctions.getExceptionMessage(ex));
                }
            }

        }

        return wsResponse;
    }


}
