package si.garleno.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import org.json.JSONException;
import org.json.JSONObject;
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
import org.kxml2.kdom.Node;

import si.garleno.R;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.WebServiceResponse;
import si.garleno.fiscalhr.FiscalSchemaHR;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService
{
    private Context _context;

    public String _unsecureURL;

    int repeatCount;

    public String _webDomain;
    public String _webPath;
    public String _webName;
    public String _webUser;
    public String _webPass;
    public int _webServiceRequestTimeOut;
    boolean _secureWebAccess;
    boolean _passwordProtectedAccess;
    String payload;



    public static class WebServiceException{
        public static String getMessage(Exception e, String tag) {
            if (tag == null) tag = "NO TAG";

            if (e == null)
                return "Exception not available";

            if (e instanceof HttpResponseException){
                String errMessage = CommonFunctions.getExceptionMessage(e);
                if (errMessage.contains("status: 401"))
                    return "Couldn't authenticate user on server." + errMessage;
                else
                    return "Couldn't connect to server. Check connection and try again." + errMessage;
            }
            else if (e instanceof ConnectException || e instanceof SocketTimeoutException ||
                     e instanceof UnknownHostException || e instanceof SocketException) {
                return CommonFunctions.getExceptionMessage(e);
            }
            else {
                CommonFunctions.crashlyticsLog(e, tag);
                return CommonFunctions.getExceptionMessage(e);
            }
        }
    }

    public WebServiceResponse getFiscalHrLastDocumentNumber(DocInfo docInfo, int step) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null)
        {return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));}

        for (int r=0; r<this.repeatCount; r++)
        {
            String methodName = "FiscalHrGetLastDocumentNumber";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

            //PROPERTIES ..........
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            piTerminalIdx.setValue(docInfo.get_terminalIdx());
            piTerminalIdx.setType(int.class);
            Request.addProperty(piTerminalIdx);

            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(docInfo.get_firm());
            piFirm.setType(int.class);
            Request.addProperty(piFirm);

            String erpDocIdd = null;
            if (docInfo.get_ERPId() == 301) erpDocIdd = docInfo.get_erpDocIdd();
            PropertyInfo piErpDocidd = new PropertyInfo();
            piErpDocidd.setName("erpDocIdd");
            piErpDocidd.setValue(erpDocIdd);
            piErpDocidd.setType(String.class);
            Request.addProperty(piErpDocidd);

            PropertyInfo piStep = new PropertyInfo();
            piStep.setName("step");
            piStep.setValue(step);
            piStep.setType(int.class);
            Request.addProperty(piStep);

            //ENVELOPE ...........


            int timeOut = this._webServiceRequestTimeOut;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, timeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                }
                else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, timeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "getFisHrLastDocNo"));
            }
        }

        return wsResponse;
    }

    public WebServiceResponse getHRFiscalURL() {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null)
        {return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));}

        for (int r=0; r<this.repeatCount; r++)
        {
            String methodName = "GetHRFiscalURL";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

            // ENVELOPE ...........
            int timeOut = this._webServiceRequestTimeOut;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, timeOut);
                androidHttpTransport.call(soapAction, envelope, headerList);

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
            }
        }

        return wsResponse;
    }
    public WebServiceResponse fiscalHrSendRacun(Head head, FiscalSchemaHR.RacunType racunType) {    // the invoice is sent as JSON
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null)
        {return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));}

        for (int r=0; r<this.repeatCount; r++)
        {
            // Set the method name and namespace
            String methodName = "SendRacun";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(head.get_firm());
            piFirm.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piFirm);

            PropertyInfo piHead = new PropertyInfo();
            piHead.setName("head");
            piHead.setValue(head.get_head());
            piHead.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piHead);

            PropertyInfo piDocType = new PropertyInfo();
            piDocType.setName("docType");
            piDocType.setValue(head.get_docType());
            piDocType.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piDocType);

            PropertyInfo piRacun = new PropertyInfo();
            piRacun.setName("racunJson");
            piRacun.setValue(new Gson().toJson(racunType));
            piRacun.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piRacun);

            // Create the SOAP envelope
            int timeOut = this._webServiceRequestTimeOut;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, timeOut);
                androidHttpTransport.call(soapAction, envelope, headerList);

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
            }
        }

        return wsResponse;
    }

    private static String getRandomString(int sizeOfRandomString){
        String characters="0123456789qwertyuiopasdfghjklzxcvbnm";
        Random rand=new Random();
        StringBuilder res=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;i++){
            int randIndex=rand.nextInt(characters.length());
            res.append(characters.charAt(randIndex));
        }
        return res.toString();
    }

    public String SendAndRetrieveLargeDataFromWCF()
    {
        StringBuilder sb = new StringBuilder();

        String http = "http://10.103.154.200/Android/WCFDemo/RestServiceImpl.svc/JSONData";

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(http);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            // Send post request
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Host","android.schoolportal.gr");
            urlConnection.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("details", "JIHAAAA!");
            jsonParam.put("payload", getRandomString(1000000));

            OutputStreamWriter out = new   OutputStreamWriter(
                    urlConnection.getOutputStream());
            out.write(jsonParam.toString());
            out.close();

            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("" + sb.toString());
            } else {
                System.out.println(urlConnection.getResponseMessage());
            }
        }catch(JSONException | IOException e)
        {
            e.printStackTrace();
        }
        finally {
            if(urlConnection!=null)
                urlConnection.disconnect();
        }

        return "Processed..." + sb.length();
    }

    public String SendAndRetrieveSmallDataFromWCF() {
        StringBuilder sb = new StringBuilder();
        String http = "http://10.103.154.200/Android/WCFDemo/RestServiceImpl.svc/FastData";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(http);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            // Send post request
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Host", "android.schoolportal.gr");
            urlConnection.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("details", "JIHAAAA!");
            jsonParam.put("payload", payload);

            OutputStreamWriter out = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            out.write(jsonParam.toString());
            out.close();

            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                return "OK" + sb.length();
            }
            else
                return "ERROR:" + HttpResult;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public WebServiceResponse GetStockForecasting(int firm, Date forecastOnDate, String itemCode, String warehouseCode)
    {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

        if (!CommonFunctions.isNetworkAvailable(_context) && _context != null)
        {return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));}

        for (int r=0; r<this.repeatCount; r++)
        {
            String methodName = "GetStockForecasting";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

            //PROPERTIES ..........
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            piFirm.setValue(firm);
            piFirm.setType(PropertyInfo.INTEGER_CLASS);
            Request.addProperty(piFirm);

            PropertyInfo piDate = new PropertyInfo();
            piDate.setName("forecastOnDate");
            piDate.setValue((forecastOnDate == null) ? new Date() : forecastOnDate);
            piDate.setType(MarshalDate.DATE_CLASS);
            Request.addProperty(piDate);

            PropertyInfo piItem = new PropertyInfo();
            piItem.setName("itemCode");
            piItem.setValue(itemCode);
            piItem.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piItem);

            PropertyInfo piWarehouse = new PropertyInfo();
            piWarehouse.setName("warehouseCode");
            piWarehouse.setValue(warehouseCode);
            piWarehouse.setType(PropertyInfo.STRING_CLASS);
            Request.addProperty(piWarehouse);

            int timeOut = this._webServiceRequestTimeOut;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(envelope);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " +
                    Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if (_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, timeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                }
                else {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, timeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }

                SoapObject response = (SoapObject) envelope.getResponse();
                return WebServiceResponse.newInstanceFromResponse(response);
            } catch (Exception e) {
                wsResponse = WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
            }
        }

        return wsResponse;
    }




    // AuthHeader
    private Element buildAuthHeader()
    {
        return (buildAuthHeader(false));
    }

    private Element buildAuthHeader(boolean ignoreMandatoryVersionCheck)
    {
        if (!ignoreMandatoryVersionCheck)
        {
            GetMandatoryApkVersionWithUri();
        }

        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Element h = new Element().createElement("http://garleno.si/MobosWebService/", "AuthHeader");
        Element username = new Element().createElement("http://garleno.si/MobosWebService/", "user");
        username.addChild(Node.TEXT, _passwordProtectedAccess ? _webUser : "");
        h.addChild(Node.ELEMENT, username);
        Element pass = new Element().createElement("http://garleno.si/MobosWebService/", "pass");
        pass.addChild(Node.TEXT, _passwordProtectedAccess? _webPass : "");
        h.addChild(Node.ELEMENT, pass);
        Element appID = new Element().createElement("http://garleno.si/MobosWebService/", "applicationID");
        appID.addChild(Node.TEXT, _context.getPackageName());
        h.addChild(Node.ELEMENT, appID);
        Element devID = new Element().createElement("http://garleno.si/MobosWebService/", "deviceID");
        devID.addChild(Node.TEXT, android_id);
        h.addChild(Node.ELEMENT, devID);
        Element appVersion = new Element().createElement("http://garleno.si/MobosWebService/", "appVersion");
        appVersion.addChild(Node.TEXT, getAppVersion());
        h.addChild(Node.ELEMENT, appVersion);
        Element deviceInfo = new Element().createElement("http://garleno.si/MobosWebService/", "deviceInfo");
        deviceInfo.addChild(Node.TEXT, getDeviceInfo());
        h.addChild(Node.ELEMENT, deviceInfo);
        return h;
    }

    private Element buildAuthHeader(boolean ignoreMandatoryVersionCheck, ConnectionSettingsValues customSetting)
    {
        if (!ignoreMandatoryVersionCheck)
        {
            GetMandatoryApkVersionWithUri();
        }

        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Element h = new Element().createElement("http://garleno.si/MobosWebService/", "AuthHeader");
        Element username = new Element().createElement("http://garleno.si/MobosWebService/", "user");
        username.addChild(Node.TEXT, _passwordProtectedAccess ? customSetting.get_userName() : "");
        h.addChild(Node.ELEMENT, username);
        Element pass = new Element().createElement("http://garleno.si/MobosWebService/", "pass");
        pass.addChild(Node.TEXT, _passwordProtectedAccess? customSetting.get_userPassword() : "");
        h.addChild(Node.ELEMENT, pass);
        Element appID = new Element().createElement("http://garleno.si/MobosWebService/", "applicationID");
        appID.addChild(Node.TEXT, _context.getPackageName());
        h.addChild(Node.ELEMENT, appID);
        Element devID = new Element().createElement("http://garleno.si/MobosWebService/", "deviceID");
        devID.addChild(Node.TEXT, android_id);
        h.addChild(Node.ELEMENT, devID);
        Element appVersion = new Element().createElement("http://garleno.si/MobosWebService/", "appVersion");
        appVersion.addChild(Node.TEXT, getAppVersion());
        h.addChild(Node.ELEMENT, appVersion);

        return h;
    }

    private String getAppVersion()
    {
        try {
            PackageManager packageManager =
                    _context.getPackageManager();
            String packageName = _context.getPackageName();
            PackageInfo pi;

            if (packageManager != null) {
                pi = packageManager.getPackageInfo(packageName, 0);

                String version = pi.versionName;
                String appName = "v" + version;
                return appName;
            } else
                return "Ni podatka";
        } catch (PackageManager.NameNotFoundException e) {
            return "NameNotFoundException";
        }
    }
}
