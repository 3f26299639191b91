package si.garleno.database;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.Document;
import si.garleno.domain.Documents_Stock_link;
import si.garleno.domain.Position;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService {

    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    public final String NAMESPACE = "http://vendor.example/MobosWebService/";

    public final String NO_MANDATORY = "NO_MANDATORY";
    public final String MORE_THAN_ONE_MANDATORY = "MORE_THAN_ONE_MANDATORY";
    public final String MANDATORY_CHECK = "MANDATORY_CHECK";

    public String _unsecureURL = "";
    public String _webProtocol = "";
    public String _webDomain = "";
    public String _webPath = "";
    public String _webName = "";
    public String _webUser = "";
    public String _webPass = "";

    public String _selectedDatabase = "";

    public int _webServiceRequestTimeOut = 1000;

    boolean _secureWebAccess = false;
    boolean _passwordProtectedAccess = false;

    private Context _context = null;

    int repeatCount = 3;

    String payload = getRandomString(500);

    // Constructor
    public WebService(Context currentContext) {
        _context = currentContext;
        try {
            _webProtocol = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("secure_webservice_access", false) ? "HTTPS://" : "HTTP://";
            _webDomain = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_domain", "");
            _webPath = "/" + PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_path", "") + "/";
            _webName = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_name", "");
            _webUser = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_user", "");
            _webPass = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_pass", "");
            _secureWebAccess = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("secure_webservice_access", false);
            _webServiceRequestTimeOut = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_timeout", "20000"));
            _passwordProtectedAccess = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("password_protected_access", false);
            _selectedDatabase = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("selected_database", "");

            if (_webDomain.toUpperCase().startsWith("HTTP")) {
                _webProtocol = "";
            }

            _unsecureURL = _webProtocol + _webDomain + _webPath + _webName;
        } catch (Exception exNapaka) {
            Toast.makeText(currentContext, currentContext.getString(R.string.web_service_error_at_specifying_url) + exNapaka.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public String prepareDatabaseForTerminal(int terminalIdx, String selectedRoute) {
        String retError ="";

        for (int i = 0; i < repeatCount; i++) {

            String mandatoryApkVersion = GetMandatoryApkVersion();

            PackageInfo packageInfo;
            try {
                packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_package_error);
            }

            if (mandatoryApkVersion.equals(MORE_THAN_ONE_MANDATORY)) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_multiple_mandatory_found);
            }
            else if (!mandatoryApkVersion.equals(NO_MANDATORY) && !mandatoryApkVersion.equals(packageInfo.versionName)) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_mandatory_required);
            }

            final String methodName = "PrepareAllDataForTerminalInternalSQLite";
            String soapAction = NAMESPACE + methodName;

            SoapObject Request = new SoapObject(NAMESPACE, methodName);

            PropertyInfo pi = new PropertyInfo();
            pi.setName("terminalIdx");
            pi.setValue(terminalIdx);
            pi.setType(Integer.TYPE);
            Request.addProperty(pi);

            PropertyInfo routeName = new PropertyInfo();
            routeName.setName("route");
            routeName.setValue(selectedRoute);
            routeName.setType(String.class);
            Request.addProperty(routeName);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                HttpsTransportSE androidHttpTransportRoutes;
                HttpTransportSE androidHttpTransport;
                if (_secureWebAccess) {
                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);

                } else {
                    androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                return result.toString();
            } catch (Exception exception) {
                retError = exception.toString();
            }
        }

        return retError;
    }

    /**
     *
     * @param terminalIdx Terminal.Idx database identifier
     * @param selectedRoute Route number
     * @return Result of calling web service
     */
    public String updateCustomerDebt(int terminalIdx, String selectedRoute) {
        String retError ="";

        for (int i = 0; i < repeatCount; i++) {

            String mandatoryApkVersion = GetMandatoryApkVersion();

            PackageInfo packageInfo;
            try {
                packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_package_error);
            }

            if (mandatoryApkVersion.equals(MORE_THAN_ONE_MANDATORY)) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_multiple_mandatory_found);
            }
            else if (!mandatoryApkVersion.equals(NO_MANDATORY) && !mandatoryApkVersion.equals(packageInfo.versionName)) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_mandatory_required);
            }

            final String methodName = "UpdateCustomerDebtInternalSQLite";
            String soapAction = NAMESPACE + methodName;

            SoapObject Request = new SoapObject(NAMESPACE, methodName);

            // Parameter 1
            PropertyInfo pi = new PropertyInfo();
            pi.setName("terminalIdx");
            pi.setValue(terminalIdx);
            pi.setType(Integer.TYPE);
            Request.addProperty(pi);

            // Parameter 2
            PropertyInfo routeName = new PropertyInfo();
            routeName.setName("route");
            routeName.setValue(selectedRoute);
            routeName.setType(String.class);
            Request.addProperty(routeName);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                HttpsTransportSE androidHttpTransportRoutes;
                HttpTransportSE androidHttpTransport;
                if (_secureWebAccess) {
                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);

                } else {
                    androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                return result.toString();
            } catch (Exception exception) {
                retError = exception.toString();
            }
        }

        return retError;
    }

    /**
     *
     * @param object Object to kompress
     * @return Compressed object
     */
    public GZIPOutputStream compressJSON(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(object.toString().getBytes("utf-8"));
            return gzipOutputStream;
        }
        catch (Exception exKompresija){
            // probably cannot compress
            return null;
        }
    }

    /**
     *
     * @param document Stock inventory document
     */
    private void optimiseStockInventoryDocument(Document document){

        try {
            // read stock inventory document and find unchanged positions
            List<Integer> listOfUnchangedPositionsIndexes = new LinkedList<Integer>();
            int counter = 0;
            for (Position pos : document.get_positions()) {
                if (pos.get_changed() == null || pos.get_changed() != 1) {
                    listOfUnchangedPositionsIndexes.add(counter);
                }
                counter++;
            }
            // write temporary list of unchanged position ids
            List<Integer> listOfUnchangedPositions = new LinkedList<Integer>();
            for (int i = listOfUnchangedPositionsIndexes.size() - 1; i >= 0; i--) {
                listOfUnchangedPositions.add(document.get_positions().get(listOfUnchangedPositionsIndexes.get(i)).get_position());
                document.get_positions().remove((int)listOfUnchangedPositionsIndexes.get(i));
            }

            // find records where deleted unchanged records are used for
            List<Integer> listOfUnchangedDSLIndexes = new LinkedList<Integer>();
            counter = 0;
            for (Documents_Stock_link dsl : document.get_documentsStocklink()) {
                if (listOfUnchangedPositions.contains(dsl.get_position())) {
                    listOfUnchangedDSLIndexes.add(counter);
                }
                counter++;
            }
            // temporary write list of unchanged sIdd ids
            List<Integer> listOfUnchangedSidd = new LinkedList<Integer>();
            for (int i = listOfUnchangedDSLIndexes.size() - 1; i >= 0; i--) {
                listOfUnchangedSidd.add(document.get_documentsStocklink().get(listOfUnchangedDSLIndexes.get(i)).get_sIdd());
                document.get_documentsStocklink().remove((int)listOfUnchangedDSLIndexes.get(i));
            }

            // delete stockProducerPairs with deleted sIdd ids
            List<Integer> listOfUnchangedStockProductIndexes = new LinkedList<Integer>();
            counter = 0;
            for (StockProductPair stock : document.getStockProductPairs()) {
                if (listOfUnchangedSidd.contains(stock.get_stock().get_sIdd())) {
                    listOfUnchangedStockProductIndexes.add(counter);
                }
                counter++;
            }
            for (int i = listOfUnchangedStockProductIndexes.size() - 1; i >= 0; i--) {
                document.getStockProductPairs().remove((int)listOfUnchangedStockProductIndexes.get(i));
            }
        }
        catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "optimiseStockInventoryDocument" );
        }
    }

    public String sendCustomerContact(CustomerContact customerContact) {
        try {

            String resString = "";

            for (int r = 0; r < repeatCount; r++) {
                new DbComm(_context);
                // Zahtevek na WebService
                final String methodName = "SendJSONCustomerContactToPC";
                String soapAction = NAMESPACE + methodName;

                SoapObject Request = new SoapObject(NAMESPACE, methodName);

                JSONObject jsonCustomerContact = CommonFunctions.getJSONFromClass(customerContact);
                if (jsonCustomerContact == null)
                    throw new Exception("JSON CustomerContact Conversion failed (getJSONFromClass)");

                JSONArray jsonCustomerContactList = new JSONArray();

                try {
                    jsonCustomerContact = CommonFunctions.getJSONFromClass(customerContact);
                    if (jsonCustomerContact == null)
                        throw new Exception("JSON Position Conversion failed (getJSONFromClass)");
                    jsonCustomerContactList.put(jsonCustomerContact);
                } catch (JSONException je) {
                    je.printStackTrace();
                    throw new Exception("JSON fill exception:" + je.toString());
                }

                // Parameter 1
                PropertyInfo pi = new PropertyInfo();
                pi.setName("customerContacts");
                pi.setValue(jsonCustomerContact.toString());
                pi.setType(String.class);
                Request.addProperty(pi);

                // Parameter 2
                PropertyInfo terminalIdx = new PropertyInfo();
                terminalIdx.setName("terminalIdx");
                terminalIdx.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1")));
                terminalIdx.setType(Integer.class);
                Request.addProperty(terminalIdx);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
                envelope.dotNet = true;
                envelope.implicitTypes = false;

                envelope.setOutputSoapObject(Request);

                List<HeaderProperty> headerList = new ArrayList<>();
                headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

                envelope.headerOut = new Element[1];
                envelope.headerOut[0] = buildAuthHeader();

                try {
                    HttpsTransportSE androidHttpTransportRoutes;
                    HttpTransportSE androidHttpTransport;
                    if (_secureWebAccess) {
                        androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                        HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                        androidHttpTransportRoutes.call(soapAction, envelope, headerList);

                    } else {
                        androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                        androidHttpTransport.call(soapAction, envelope, headerList);
                    }
                    SoapObject response = (SoapObject) envelope.getResponse();
                    if (Boolean.parseBoolean(response.getProperty("error").toString())) {
                        throw new Exception(response.getProperty("errorMessage").toString());
                    } else {
                        return "";
                    }
                } catch (SocketTimeoutException ste) {
                    resString = "No connection - " + ste;
                } catch (Exception exArray) {
                    resString = exArray.getMessage();
                }
            }
            return resString;
        }
        catch (Exception ex){
            return null;
        }
    }
}
