package si.garleno.database;

import android.content.Context;
import android.os.Build;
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
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.CustomProductInfo;
import si.garleno.domain.Product;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;
import si.garleno.tlssocketfactory.TrustManager;

public class WebService {
    
    public String _unsecureURL, _webDomain, _webPath, _webName, _webUser, _webPass;
    boolean _secureWebAccess;
    public int _webServiceRequestTimeOut;
    int repeatCount;
    private Context _context;

    private String getDeviceInfo() {
        try {
            return String.format("%s %s - %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        } catch (Exception e) {
            return "/";
        }
    }

    public WebServiceResponse getCustomProductInfo(int terminalIdx, Product product){
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        for (int r =0; r < repeatCount; r++) {
            String methodName = "GetCustomProductInfo";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
            // Set parameters
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);
            PropertyInfo piCode = new PropertyInfo();
            piCode.setName("code");
            piCode.setValue(product.get_code());
            piCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piCode);
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(product.get_firm());
            piFirm.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piFirm);
            PropertyInfo piType = new PropertyInfo();
            piType.setName("type");
            piType.setValue(product.get_type());
            piType.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piType);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            envelope.addMapping("http://garleno.si/MobosWebService/", "CustomProductInfo", CustomProductInfo.class);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                TrustManager.WildcardX509TrustManager.allowWildcardSSL();
                androidHttpTransport.call(soapAction, envelope, headerList);

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                String message = CommonFunctions.getExceptionMessage(e);
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(message);
                continue;
            }
        }
        return wsResponse;
    }

    public WebServiceResponse getHistoryHeadsForCustomer(String customerCode, int terminalIdx) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (!CommonFunctions.isNetworkAvailable(_context) & _context != null){
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        for (int r =0; r < repeatCount; r++) {
            String methodName = "GetCustomerHeadHistory";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
            // Set parameters
            PropertyInfo piCustomerCode = new PropertyInfo();
            piCustomerCode.setName("customerCode");
            piCustomerCode.setValue(customerCode);
            piCustomerCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piCustomerCode);
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory((new MyTrustManagerFactory()).getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    TrustManager.WildcardX509TrustManager.allowWildcardSSL();
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                String message = CommonFunctions.getExceptionMessage(e);
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(message);
                continue;
            }
        }
        return wsResponse;
    }
    
    public WebServiceResponse getHistoryPositionsForCustomer(String documentHead, int terminalIdx) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (!CommonFunctions.isNetworkAvailable(_context) & _context != null){
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        for (int r =0; r < repeatCount; r++) {
            String methodName = "GetCustomerPositionHistory";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
            // Set parameters
            PropertyInfo piCustomerCode = new PropertyInfo();
            piCustomerCode.setName("documentHead");
            piCustomerCode.setValue(documentHead);
            piCustomerCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piCustomerCode);
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                if (_secureWebAccess) {
                HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                HttpsURLConnection.setDefaultSSLSocketFactory((new MyTrustManagerFactory()).getSSLSocketFactory(_context));
                androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    TrustManager.WildcardX509TrustManager.allowWildcardSSL();
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                String message = CommonFunctions.getExceptionMessage(e);
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(message);
                continue;
            }
        }
        return wsResponse;
    }
    
    public WebServiceResponse getCustomerHistoryForProduct(String customerCode, String productCode, int terminalIdx) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (!CommonFunctions.isNetworkAvailable(_context) & _context != null){
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        for (int r =0; r < repeatCount; r++) {
            String methodName = "GetCustomerHistoryForProduct";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
            // Set parameters
            PropertyInfo piCustomerCode = new PropertyInfo();
            piCustomerCode.setName("customerCode");
            piCustomerCode.setValue(customerCode);
            piCustomerCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piCustomerCode);
            PropertyInfo piProduct = new PropertyInfo();
            piProduct.setName("productCode");
            piProduct.setValue(productCode);
            piProduct.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piProduct);
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory((new MyTrustManagerFactory()).getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    TrustManager.WildcardX509TrustManager.allowWildcardSSL();
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                String message = CommonFunctions.getExceptionMessage(e);
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(message);
                continue;
            }
        }
        return wsResponse;
    }
    
    public WebServiceResponse getOpenItemsForCustomer(String customerCode, int terminalIdx) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        if (!CommonFunctions.isNetworkAvailable(_context) & _context != null){
            return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
        }
        for (int r =0; r < repeatCount; r++) {
            String methodName = "GetCustomerOpenItems";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
            // Set parameters
            PropertyInfo piCustomerCode = new PropertyInfo();
            piCustomerCode.setName("customerCode");
            piCustomerCode.setValue(customerCode);
            piCustomerCode.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piCustomerCode);
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(terminalIdx);
            piTerminalIdx.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piTerminalIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory((new MyTrustManagerFactory()).getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                } else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    TrustManager.WildcardX509TrustManager.allowWildcardSSL();
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                String message = CommonFunctions.getExceptionMessage(e);
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(message);
                continue;
            }
        }
        return wsResponse;
    }


    public static class WebServiceException {
        public static String getMessage(Exception e, String tag){
            String message;
            if (tag == null) tag = "NO TAG";
            if (e == null) {
                message = "Exception not available";
            } else if (e instanceof HttpResponseException) {
                message = CommonFunctions.getExceptionMessage(e);
                if (message.contains("status: 401")) {
                    message = "Couldn't authenticate user on server." + message;
                } else {
                    message = "Couldn't connect to server. Check connection and try again." + message;
                }
            } else if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof SocketException) {
                message = CommonFunctions.getExceptionMessage(e);
            } else {
                CommonFunctions.crashlyticsLog(e, tag);
                message = CommonFunctions.getExceptionMessage(e);
            }
            return message;
        }
    }
}
