package si.garleno.database;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.PrintLabel;
import si.garleno.domain.Product;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService {
    public String _unsecureURL , _webName, _webPath, _webDomain, _webUser, _webPass;
    public int _webServiceRequestTimeOut;

    private Context _context;
    int repeatCount;
    boolean _secureWebAccess;

    public static class WebServiceException{
        public static String getMessage(Exception e, String function){
            if(function == null)
                function = "NO TAG";
            if(e == null)
                return "Exception not available";

            if(e instanceof HttpResponseException){
                String errMessage = CommonFunctions.getExceptionMessage(e);
                if(errMessage.contains("status: 401")){
                    return "Couldn't authenticate user on server." + errMessage;
                }
                else{
                    return "Couldn't connect to server. Check connection and try again." + errMessage;
                }
            }
            else if(       e instanceof ConnectException
                        || e instanceof SocketTimeoutException
                        || e instanceof UnknownHostException
                        || e instanceof SocketException){
                return CommonFunctions.getExceptionMessage(e);
            }
            else {
                // unexpected errors are reported to the crash log
                CommonFunctions.crashlyticsLog(e, function);
                return CommonFunctions.getExceptionMessage(e);
            }
        }

    }

    public String sendJsonDocument(Document document) {
        try {
            String resString = "";
            for (int r = 0; r < repeatCount; r++) {
                String methodNameString = "SendJSONDocumentToPC";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);
                PropertyInfo p1 = new PropertyInfo();
                p1.setName("documents");
                p1.setValue(document.get_jsonDocument().toString());
                p1.setType(PropertyInfo.STRING_CLASS);
                Request.addProperty(p1);

                // (fixed param) terminalIdx
                PropertyInfo p4 = new PropertyInfo();
                p4.setName("terminalIdx");
                p4.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1")));
                p4.setType(PropertyInfo.INTEGER_CLASS);
                Request.addProperty(p4);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                envelope.setOutputSoapObject(Request);
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();


                try {
                    if (_secureWebAccess) {
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }

                    // Get the response
                    SoapObject response = (SoapObject) envelope.getResponse();
                    boolean errorJson = Boolean.parseBoolean(response.getProperty("error").toString());
                    if (errorJson) {
                        throw new Exception(response.getProperty("errorMessage").toString());
                    }
                    return "";
                } catch (SocketTimeoutException ste) {
                    resString = "No connection - " + ste;
                } catch (Exception e) {
                    resString = e.getMessage();
                }
            }

            return resString;
        } catch (Exception ignored) {
            return null;
        }
    }

    public String sendFileDocument(Document document) {
        try {
            String resString = "";
            File file = null;
            File dir;

            if (document != null && document.get_jsonDocument() != null) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + _context.getPackageName() + "/Files";
                dir = new File(path);
                boolean success = true;
                if (!dir.exists()) {
                    success = dir.mkdirs();
                }
                if (!success) {
                    Log.e("dirCreate", "Directory not created");
                }

                path = Environment.getExternalStorageDirectory() + "/Android/data/" + _context.getPackageName() + "/Files/" + String.valueOf(document.get_head().get_firm()) + "_" + String.valueOf(document.get_head().get_head()) + ".dat";
                try (FileOutputStream streamWriter = new FileOutputStream((path))) {
                    streamWriter.write(document.get_jsonDocument().toString().getBytes());
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }
                file = new File(path);
            }

            if (file == null) {
                return null;
            }
            
            for (int r = 0; r < repeatCount; r++) {

                byte[] data = new byte[(int) file.length()];
                new FileInputStream(file).read(data);

                String methodNameString = "SendFileDocumentToPC";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);
                PropertyInfo p1 = new PropertyInfo();
                p1.setName("fileBinArray");
                p1.setValue(data);
                p1.setType(byte[].class);
                Request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("fileName");
                p2.setValue("document.dat");
                p2.setType(String.class);
                Request.addProperty(p2);

                // (fixed param) terminalIdx
                PropertyInfo p4 = new PropertyInfo();
                p4.setName("terminalIdx");
                p4.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1")));
                p4.setType(PropertyInfo.INTEGER_CLASS);
                Request.addProperty(p4);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                MarshalBase64 marshal = new MarshalBase64();
                marshal.register(envelope);

                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                List<HeaderProperty> headerList = new ArrayList<>();
                String authValue = "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes());
                headerList.add(new HeaderProperty("Authorization", authValue));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    if (_secureWebAccess) {
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }

                    // Get the response
                    SoapObject response = (SoapObject) envelope.getResponse();
                    boolean errorJson = Boolean.parseBoolean(response.getProperty("error").toString());
                    String errorMessage = "";
                    if (errorJson) {
                        errorMessage = response.getProperty("errorMessage").toString();
                        throw new Exception(errorMessage);
                    }
                    return "";
                } catch (Exception e) {
                    resString = e.getMessage();
                }

            }

            return resString;
        } catch (Exception ignored) {
            return null;
        }
    }

    public WebServiceResponse getExistingPrintLabels(Head head, Product product){
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if(!CommonFunctions.isNetworkAvailable(_context) && _context != null)
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        else {
            for (int r = 0; r < repeatCount; r++) {

                String methodNameString = "GetExistingPrintLabels";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);
                PropertyInfo p1 = new PropertyInfo();
                p1.setName("head");
                p1.setValue(head.get_head());
                p1.setType(String.class);
                Request.addProperty(p1);

                PropertyInfo p2 = new PropertyInfo();
                p2.setName("firm");
                p2.setValue(head.get_firm());
                p2.setType(int.class);
                Request.addProperty(p2);

                PropertyInfo p3 = new PropertyInfo();
                p3.setName("docType");
                p3.setValue(head.get_docType());
                p3.setType(int.class);
                Request.addProperty(p3);

                PropertyInfo p4 = new PropertyInfo();
                p4.setName("productCode");
                p4.setValue(product.get_code());
                p4.setType(String.class);
                Request.addProperty(p4);

                PropertyInfo p5 = new PropertyInfo();
                p5.setName("productType");
                p5.setValue(product.get_type());
                p5.setType(int.class);
                Request.addProperty(p5);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    if (_secureWebAccess) {
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }

                    // Get the response
                    SoapObject response = (SoapObject) envelope.getResponse();
                    return WebServiceResponse.newInstanceFromResponse(response);
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getExistingPrintLabels"));
                }
            }
        }
        return wsResponse;
    }

    public WebServiceResponse mergePrintLabel(PrintLabel labels){
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if(!CommonFunctions.isNetworkAvailable(_context) && _context != null)
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        else {
            for (int r = 0; r < repeatCount; r++) {

                String methodNameString = "MergePrintLabel";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);

                PropertyInfo p1 = new PropertyInfo();
                p1.setName("labelsJson");
                p1.setValue(new Gson().toJson(labels));
                p1.setType(PropertyInfo.STRING_CLASS);
                Request.addProperty(p1);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    if (_secureWebAccess) {
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }

                    // Get the response
                    SoapObject response = (SoapObject) envelope.getResponse();
                    return WebServiceResponse.newInstanceFromResponse(response);
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "mergePrintLabel"));
                }
            }
        }
        return wsResponse;
    }

    public WebServiceResponse getFiscalSiLastDocumentNumber(DocInfo docInfo, int step){
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if(!CommonFunctions.isNetworkAvailable(_context) && _context != null)
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        else {
            for (int r = 0; r < repeatCount; r++) {
                String methodNameString = "FiscalSiGetLastDocumentNumber";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);
                // terminalIdx
                PropertyInfo pTerminalIdx = new PropertyInfo();
                pTerminalIdx.setName("terminalIdx");
                pTerminalIdx.setValue(docInfo.get_terminalIdx());
                pTerminalIdx.setType(int.class);
                Request.addProperty(pTerminalIdx);

                //firm
                PropertyInfo pFirm = new PropertyInfo();
                pFirm.setName("firm");
                pFirm.setValue(docInfo.get_firm());
                pFirm.setType(int.class);
                Request.addProperty(pFirm);

                String erpDocIdd = null;
                // the ERP document id is sent only for ERP 301
                if(docInfo.get_ERPId() == 301)
                {
                    erpDocIdd = docInfo.get_erpDocIdd();
                }

                //erpDocIdd
                PropertyInfo pErpDocidd = new PropertyInfo();
                pErpDocidd.setName("erpDocIdd");
                pErpDocidd.setValue(erpDocIdd);
                pErpDocidd.setType(String.class);
                Request.addProperty(pErpDocidd);

                PropertyInfo pStep = new PropertyInfo();
                pStep.setName("step");
                pStep.setValue(step);
                pStep.setType(int.class);
                Request.addProperty(pStep);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    if (_secureWebAccess) {
                        HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));

                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                    } else {
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }

                    // Get the response
                    SoapObject response = (SoapObject) envelope.getResponse();
                    return WebServiceResponse.newInstanceFromResponse(response);
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getFisSiLastDocNo"));
                }
            }
        }
        return wsResponse;
    }

    public WebServiceResponse getSIFiscalURL() {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null)
            wsResponse = WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        else {
            for (int r = 0; r < repeatCount; r++) {
                String methodNameString = "GetSIFiscalURL";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);

                new WebServiceResponse();

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(Request);
                envelope.dotNet = true;
                envelope.implicitTypes = false;
                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                // authentication element in the SOAP header
                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransport.call(soapAction, envelope, headerList);

                    // Get the response
                    SoapObject resultSoap = (SoapObject) envelope.getResponse();
                    return WebServiceResponse.newInstanceFromResponse(resultSoap);
                } catch (Exception e) {
                    wsResponse = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
                }
            }
        }
        return wsResponse;
    }

}
