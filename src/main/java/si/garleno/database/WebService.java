/*
 * Wraps the app's remote operations as SOAP calls to one web service, using connection settings
 * read from shared preferences in the constructor. Most request methods follow the same path:
 * build a fresh request and envelope, attach the credentials twice (as an HTTP Basic header and as
 * an AuthHeader SOAP element from buildAuthHeader), choose the HTTPS or plain transport from
 * _secureWebAccess, and retry up to repeatCount times. A success returns the reply; failures
 * return the last error value. Building the SOAP header normally runs
 * GetMandatoryApkVersionWithUri first, so almost every operation is preceded by a version request
 * whose result is cached in preferences. Documents, inventory rows and files are serialized to
 * JSON text or byte arrays before sending. Two methods post JSON over a raw HttpURLConnection
 * instead of SOAP.
 */
package si.garleno.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;
import com.google.gson.Gson;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import si.garleno.R;
import si.garleno.domain.BData;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.CreditPolicyInfo;
import si.garleno.domain.CustomProductInfo;
import si.garleno.domain.Customer;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Documents_Stock_link;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.Head;
import si.garleno.domain.HeadLinkErpHeads;
import si.garleno.domain.InventoryDocument;
import si.garleno.domain.MandatoryVersion;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.Position;
import si.garleno.domain.PrintLabel;
import si.garleno.domain.Product;
import si.garleno.domain.ServerTime;
import si.garleno.domain.StockProductPair;
import si.garleno.domain.WebServiceResponse;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.fiscalhr.FiscalSchemaHR;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MyTrustManagerFactory;
import si.garleno.tlssocketfactory.TrustManager;

/**
 * An instance takes a snapshot of the connection settings in its constructor, and the request
 * methods read these public fields rather than the preferences. A settings change is therefore
 * only seen by a new instance. Apart from repeatCount, no shown code changes the fields after
 * construction. Android rejects network calls on the main thread, so callers must run the request
 * methods on a worker thread. Each attempt can block for up to the configured timeout.
 */
public class WebService {

    /**
     * Holds the same 36 characters, ten digits and 26 lower-case letters, that getRandomString
     * uses from its own local copy. Editing one does not change the other.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Service namespace used for the request element and, with the operation name appended, for
     * the SOAPAction value. Only the first three request methods read this field. The rest repeat
     * the same text as literals or local constants, so a namespace change must be made in every
     * method.
     */
    public final String NAMESPACE = "http://garleno.si/MobosWebService/";

    /**
     * Reply text from GetMandatoryApkVersion meaning the server enforces no version. The
     * comparison uses equals, so any other spelling or surrounding whitespace is taken as a
     * version string and then fails the comparison with the installed versionName.
     */
    public final String NO_MANDATORY = "NO_MANDATORY";
    /**
     * Reply text meaning the server found more than one enforced version. The two version-checking
     * methods then stop at once with a resource message and never call their operation.
     */
    public final String MORE_THAN_ONE_MANDATORY = "MORE_THAN_ONE_MANDATORY";
    /**
     * Prefix placed before each message that prepareDatabaseForTerminal and updateCustomerDebt
     * return when the version gate stops them. A caller can test startsWith(MANDATORY_CHECK) to
     * tell these messages apart from the operation's own reply or from exception text.
     */
    public final String MANDATORY_CHECK = "MANDATORY_CHECK";

    public String _unsecureURL = "";
    public String _webProtocol = "";
    /**
     * Host name passed to the HTTPS transport together with port 443, and the leading part of
     * _unsecureURL for the plain transport. A value that already starts with a scheme still works
     * for the plain URL, because the constructor then drops _webProtocol.
     */
    public String _webDomain = "";
    /**
     * The constructor always wraps this in slashes, so a stored "ws" becomes "/ws/" and an empty
     * preference becomes "//". The HTTPS transport receives _webPath + _webName as its file path,
     * for example "/ws/Svc.asmx".
     */
    public String _webPath = "";
    public String _webName = "";
    /**
     * The user and password go into the HTTP Basic Authorization header of every SOAP call except
     * the chunked upload, which uses its own connection settings. They are copied into the SOAP
     * AuthHeader and the mandatory-version path only when _passwordProtectedAccess is true.
     */
    public String _webUser = "";
    public String _webPass = "";

    /**
     * Preference name of the local database. SendFileToWebService uses it to resolve which file to
     * upload. GetMandatoryApkVersionWithUri reads the same preference again directly rather than
     * using this field.
     */
    public String _selectedDatabase = "";

    /**
     * Timeout handed to each ksoap2 transport. The constructor replaces the initial 1000 with the
     * stored value, or 20000 when none is stored. If the stored text is not numeric, or reading
     * fails before that line, 1000 stays.
     */
    public int _webServiceRequestTimeOut = 1000;

    /**
     * When true, calls use the HTTPS transport on _webDomain; when false, they use the plain
     * transport on _unsecureURL.
     */
    boolean _secureWebAccess = false;
    /**
     * Decides whether buildAuthHeader puts the real user and password into the SOAP header, and
     * whether GetMandatoryApkVersion includes the user in its path. With false, both places carry
     * empty text.
     */
    boolean _passwordProtectedAccess = false;

    /**
     * Used for preferences, string resources, the package name, ANDROID_ID and the SSL factory.
     * buildAuthHeader dereferences it on every SOAP call, so requests need a non-null context to
     * be built.
     */
    private Context _context = null;

    /**
     * Number of attempts each retrying method makes. At zero or below no request is sent.
     */
    int repeatCount = 3;

    /**
     * A 500-character random string, created once per instance when field initializers run, before
     * the constructor body. Only SendAndRetrieveSmallDataFromWCF sends it, so repeated small posts
     * from one instance carry identical payloads.
     */
    String payload = getRandomString(500);

    // Constructor
    public WebService(Context currentContext) {
        // Stored before the try, so the instance keeps its context even when reading the settings
        // fails and the Toast is shown.
        _context = currentContext;
        try {
            // The same preference sets both _webProtocol here and _secureWebAccess below. The
            // protocol prefix matters only for _unsecureURL, which the HTTPS transport never uses.
            _webProtocol = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("secure_webservice_access", false) ? "HTTPS://" : "HTTP://";
            _webDomain = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_domain", "");
            // Slashes are added on both sides without trimming, so a stored "/ws" turns into
            // "//ws/".
            _webPath = "/" + PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_path", "") + "/";
            _webName = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_name", "");
            _webUser = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_user", "");
            _webPass = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_pass", "");
            _secureWebAccess = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("secure_webservice_access", false);
            // The timeout is stored as text. A non-numeric value throws NumberFormatException here
            // and jumps to the catch. The Toast is shown, and the password flag, database name and
            // _unsecureURL keep their defaults, so plain requests then target an empty URL.
            _webServiceRequestTimeOut = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(currentContext).getString("web_service_timeout", "20000"));
            _passwordProtectedAccess = PreferenceManager.getDefaultSharedPreferences(currentContext).getBoolean("password_protected_access", false);
            _selectedDatabase = PreferenceManager.getDefaultSharedPreferences(currentContext).getString("selected_database", "");

            if (_webDomain.toUpperCase().startsWith("HTTP")) {
                _webProtocol = "";
            }

            _unsecureURL = _webProtocol + _webDomain + _webPath + _webName;
        } catch (Exception exNapaka) {
            // Any failure while reading settings is reported to the user and swallowed. The caller
            // still gets an instance, possibly only partly configured.
            Toast.makeText(currentContext, currentContext.getString(R.string.web_service_error_at_specifying_url) + exNapaka.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to prepare the terminal's local database for the given route and returns the
     * server's reply text. Each attempt first runs the version gate. A failed package lookup,
     * several enforced versions, an "ERROR:" reply, or a mismatch with the installed versionName
     * returns a MANDATORY_CHECK message at once, with no retry. When every operation attempt
     * throws, the last exception's toString() is returned. With repeatCount of zero or less the
     * result is "" and nothing is sent.
     */
    public String prepareDatabaseForTerminal(int terminalIdx, String selectedRoute) {
        String retError ="";

        // The gate sits inside the loop, so every retry repeats it. A first-try success makes four
        // requests: GetMandatoryApkVersionWithUri and GetMandatoryApkVersion for the gate, then
        // GetMandatoryApkVersionWithUri again while this call's header is built, and finally the
        // operation itself.
        for (int i = 0; i < repeatCount; i++) {

            // GetMandatoryApkVersion has its own retry loop, so one outer attempt can make up to
            // repeatCount version requests before this method continues.
            String mandatoryApkVersion = GetMandatoryApkVersion();

            PackageInfo packageInfo;
            try {
                packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_package_error);
            }

            // The order matters: the sentinel checks run before the version comparison, otherwise
            // MORE_THAN_ONE_MANDATORY would be compared as if it were a required version string.
            if (mandatoryApkVersion.equals(MORE_THAN_ONE_MANDATORY)) {
                return MANDATORY_CHECK + _context.getString(R.string.webservice_prepare_database_for_terminal_multiple_mandatory_found);
            }
            else if (mandatoryApkVersion.startsWith("ERROR:")) {
                // The server or connection error text follows the prefix unchanged, giving
                // MANDATORY_CHECK + "ERROR: ...".
                return MANDATORY_CHECK + mandatoryApkVersion;
            }
            else if (!mandatoryApkVersion.equals(NO_MANDATORY) && !mandatoryApkVersion.equals(packageInfo.versionName)) {
                // Example: the server enforces "2.1" and the installed versionName is "2.0", so
                // the method stops here. An installed "2.1", or a NO_MANDATORY reply, lets the
                // operation go ahead.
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

            // 110 is the value of ksoap2's SoapEnvelope.VER11, the SOAP 1.1 constant that the
            // other methods name directly.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<>();
            // The Basic value is the base64 of "user:password". getBytes() uses the platform
            // default charset, so non-ASCII credentials depend on the device encoding.
            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            // buildAuthHeader() runs the mandatory-version request and caches its result before
            // this call is sent. A failure in that request does not stop this one.
            envelope.headerOut[0] = buildAuthHeader();

            try {
                HttpsTransportSE androidHttpTransportRoutes;
                HttpTransportSE androidHttpTransport;
                if (_secureWebAccess) {
                    // The HTTPS transport takes host, port and file separately, so _unsecureURL
                    // and _webProtocol play no part in the secure branch.
                    androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);

                } else {
                    androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                // A reply that is a complex object rather than a primitive throws
                // ClassCastException here. The catch treats it like a network failure and retries.
                SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

                return result.toString();
            } catch (Exception exception) {
                // toString() includes the exception class name, for example
                // "java.net.SocketTimeoutException: ...". Only the last attempt's text survives
                // the loop.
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
        // Same version gate, transport choice, retry rule and return values as
        // prepareDatabaseForTerminal. Only the operation name differs, and the reply text is
        // returned unchanged.
        String retError ="";

        for (int i = 0; i < repeatCount; i++) {

            // Repeated inside each retry, as in prepareDatabaseForTerminal, so a version change on
            // the server between attempts stops the loop.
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
            else if (mandatoryApkVersion.startsWith("ERROR:")) {
                return MANDATORY_CHECK + mandatoryApkVersion;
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

                // A successful attempt returns at once. Later iterations run only after an
                // exception.
                return result.toString();
            } catch (Exception exception) {
                retError = exception.toString();
            }
        }

        // Empty only when repeatCount is zero or less. Otherwise it holds the last failure's
        // exception text.
        return retError;
    }

    /**
     *
     * @param object Object to kompress
     * @return Compressed object
     */
    public GZIPOutputStream compressJSON(Object object) {
        // Writes object.toString() as UTF-8 bytes into a gzip stream over a new in-memory buffer
        // and returns that gzip stream, still open, leaving further writes and closing to the
        // caller. A null object throws NullPointerException inside the try and yields null.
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

        // Prunes the document in place down to what changed. First it removes positions whose
        // changed flag is not 1, then the stock links that point at those position numbers, then
        // the stock-product pairs whose stock sIdd matches a removed link. Each pass collects
        // indexes first and removes afterwards, because removing inside a for-each loop would
        // throw ConcurrentModificationException.
        try {
            // read stock inventory document and find unchanged positions
            List<Integer> listOfUnchangedPositionsIndexes = new LinkedList<Integer>();
            int counter = 0;
            for (Position pos : document.get_positions()) {
                // A null flag counts as unchanged, so only positions explicitly marked 1 survive.
                if (pos.get_changed() == null || pos.get_changed() != 1) {
                    listOfUnchangedPositionsIndexes.add(counter);
                }
                counter++;
            }
            // write temporary list of unchanged position ids
            List<Integer> listOfUnchangedPositions = new LinkedList<Integer>();
            // Indexes are removed from the highest down, so each removal leaves the lower
            // collected indexes valid. For collected indexes 1 and 3, removing 3 and then 1
            // deletes both intended items. Going upward, removing 1 would shift the old index 3 to
            // 2.
            for (int i = listOfUnchangedPositionsIndexes.size() - 1; i >= 0; i--) {
                // The link pass matches against the removed positions' numbers, not their list
                // indexes.
                listOfUnchangedPositions.add(document.get_positions().get(listOfUnchangedPositionsIndexes.get(i)).get_position());
                // The int cast selects List.remove(int index). With an Integer argument the
                // remove(Object) overload would be chosen, which looks for an equal element
                // instead of removing by position.
                document.get_positions().remove((int)listOfUnchangedPositionsIndexes.get(i));
            }

            // find records where deleted unchanged records are used for
            List<Integer> listOfUnchangedDSLIndexes = new LinkedList<Integer>();
            counter = 0;
            for (Documents_Stock_link dsl : document.get_documentsStocklink()) {
                // contains compares boxed values with equals, so matching is by numeric value.
                if (listOfUnchangedPositions.contains(dsl.get_position())) {
                    listOfUnchangedDSLIndexes.add(counter);
                }
                counter++;
            }
            // temporary write list of unchanged sIdd ids
            List<Integer> listOfUnchangedSidd = new LinkedList<Integer>();
            for (int i = listOfUnchangedDSLIndexes.size() - 1; i >= 0; i--) {
                // The sIdd of every removed link is collected. Duplicates do no harm, since the
                // list is only searched with contains.
                listOfUnchangedSidd.add(document.get_documentsStocklink().get(listOfUnchangedDSLIndexes.get(i)).get_sIdd());
                document.get_documentsStocklink().remove((int)listOfUnchangedDSLIndexes.get(i));
            }

            // delete stockProducerPairs with deleted sIdd ids
            List<Integer> listOfUnchangedStockProductIndexes = new LinkedList<Integer>();
            counter = 0;
            for (StockProductPair stock : document.getStockProductPairs()) {
                // A pair with a null stock throws here and ends pruning early, leaving the
                // positions and links already removed.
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
            // Failures are logged with the method name as tag and swallowed. sendDocument then
            // carries on with a document that may be only partly pruned.
            CommonFunctions.crashlyticsLog(ex, "optimiseStockInventoryDocument" );
        }
    }

    /**
     * Sends one customer contact as JSON text together with the terminal index, and returns ""
     * when the server's error flag is false. A server error or transport failure stores that
     * message and retries. After the last attempt that text is returned, and it can be null when
     * the exception has no message. Failures outside the transport try, such as a null JSON
     * conversion or a non-numeric stored terminalIdx, end the method with null.
     */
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
                    // The contact is converted a second time, and jsonCustomerContact is
                    // overwritten with the new result before being sent.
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
                // The index is stored as a string preference, and -1 is sent when it is missing. A
                // non-numeric value throws NumberFormatException here, outside the transport try,
                // and the method returns null.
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
                    // The reply must contain both the error and errorMessage properties. A missing
                    // one throws inside the try and counts as a failed attempt.
                    if (Boolean.parseBoolean(response.getProperty("error").toString())) {
                        // A server-reported error is turned into an exception so that it lands in
                        // the generic catch below and is retried like a transport failure.
                        throw new Exception(response.getProperty("errorMessage").toString());
                    } else {
                        return "";
                    }
                } catch (SocketTimeoutException ste) {
                    // Timeouts are caught first and get a "No connection - " prefix. Every other
                    // failure keeps only its message.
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

	/**
	 * Serializes the parts of a document into one JSON object and sends it with the terminal
	 * index. Returns "" on success, or the last failure text after repeatCount attempts. A
	 * required part that converts to null, a missing list or settings object, or any unexpected
	 * exception while building ends the method with null instead of retrying. The document is
	 * changed in place: inventory documents are pruned first, and positions and stock rows receive
	 * head fields before serialization.
	 */
	public String sendDocument(Document document) {
		int counter = 0;
		String resString = "";
		// methodName may be replaced inside the loop and is not reset between attempts.
		String namespace = "http://garleno.si/MobosWebService/";
		String methodName = "SendJSONDocumentToPC";
		String soapAction = "";
		try {

			
			// Pruning runs once, before any attempt, so every retry sends the same reduced
			// document.
			if (document.get_head().get_docType() == IFC.TYPES.DOC_TYPES.INVENTURA_SKLADISCA) {				
				optimiseStockInventoryDocument(document);
				
			}

			while (counter < repeatCount) {
				// A new DbComm is created for each attempt and used for the company lookup and the
				// current year.
				DbComm dbComm = new DbComm(_context);
				int firmIdx = document.get_head().get_firm();
				int firmType = dbComm.getCompanyID(firmIdx);
				// When getCompanyID returns 412, the parcel-delivery operation is called instead.
				// The JSON content is built the same way in both cases.
				if (firmType == 412) {
					methodName = "SendJSONParcelDeliveryDocumentToPC";
				}
				soapAction = namespace + methodName;
				SoapObject document_rpc = new SoapObject(namespace, methodName);
				JSONObject documents = new JSONObject();
				JSONObject jsonSettings = new JSONObject();
				JSONObject jsonSettingsERPDoc = new JSONObject();
				JSONObject jsonHeadServiceInfo = new JSONObject();
				JSONObject jsonHeadLinkErpHeads = new JSONObject();
				JSONArray jsonHeadLinkErpHeadsArray = new JSONArray();
				JSONObject jsonErpHeads = new JSONObject();
				JSONArray jsonErpHeadsArray = new JSONArray();
				JSONArray delNotes = new JSONArray();
				JSONArray documentPhotos = new JSONArray();
				JSONArray positions = new JSONArray();
				JSONArray documents_stock_links = new JSONArray();
				JSONArray stock = new JSONArray();
				JSONArray barcodes = new JSONArray();
				JSONArray bData = new JSONArray();
				JSONObject customer = new JSONObject();
				JSONArray costUnits = new JSONArray();
				JSONObject headFiscalSi = null;
				JSONArray head_object = new JSONArray();
				JSONObject racun = null;
				// Only JSONException is caught around the building step. The plain Exceptions
				// thrown for null conversions pass through to the outer catch, and the method
				// returns null without sending.
				try {
					JSONObject jsonHead = CommonFunctions.getJSONFromClass(document.get_head());
					if (jsonHead == null) {
						throw new Exception("JSON Head Conversion failed (getJSONFromClass)");
					}

					// Optional parts that are absent stay as empty JSON objects or arrays, so the
					// server still receives those keys.
					if (document.get_headServiceInfo() != null) {
						jsonHeadServiceInfo = CommonFunctions.getJSONFromClass(document.get_headServiceInfo());
						if (jsonHeadServiceInfo == null) {
							throw new Exception("JSON HeadServiceInfo Conversion failed (getJSONFromClass)");
						}
					}
					if (document.get_erpHeads() != null) {
						for (ErpHeads tempEH : document.get_erpHeads()) {
							jsonErpHeads = CommonFunctions.getJSONFromClass(tempEH);
							if (jsonErpHeads == null) {
								throw new Exception("JSON ErpHeads Conversion failed (getJSONFromClass)");
							}
							jsonErpHeadsArray.put(jsonErpHeads);
						}						
					}
					if (document.get_headLinkErpHeads() != null) {
						for (HeadLinkErpHeads tempHLEH : document.get_headLinkErpHeads()) {
							jsonHeadLinkErpHeads = CommonFunctions.getJSONFromClass(tempHLEH);
							if (jsonHeadLinkErpHeads == null) {
								throw new Exception("JSON HeadLinkErpHeads Conversion failed (getJSONFromClass)");
							}
							jsonHeadLinkErpHeadsArray.put(jsonHeadLinkErpHeads);
						}
					}

					if (document.get_bData() != null) {
						for (BData tempBData : document.get_bData()) {
							JSONObject jsonBData = CommonFunctions.getJSONFromClass(tempBData);
							bData.put(jsonBData);
						}
					}
					
					// The delNote, documentPhoto, barcode and headObject lists are read without a
					// null check. A null list throws NullPointerException, which the outer catch
					// turns into a null result.
					for (int i = 0; i < document.get_delNote().size(); i++) {
						JSONObject jsonDelNote = CommonFunctions.getJSONFromClass(document.get_delNote().get(i));
						if (jsonDelNote == null) {
							throw new Exception("JSON DelNote Conversion failed (getJSONFromClass)");
						}
						delNotes.put(jsonDelNote);
					}
					for (int i = 0; i < document.get_documentPhoto().size(); i++) {
						JSONObject jsonDocumentPhoto = CommonFunctions.getJSONFromClass(document.get_documentPhoto().get(i));
						if (jsonDocumentPhoto == null) {
							throw new Exception("JSON DocumentPhoto Conversion failed (getJSONFromClass)");
						}
						documentPhotos.put(jsonDocumentPhoto);
					}
					// Each position gets the head's document type, firm, head number and user
					// before conversion, so the caller's Position objects keep these values after
					// the call. A retry writes the same values again.
					for (int i = 0; i < document.get_positions().size(); i++) {
						document.get_positions().get(i).set_docType(document.get_head().get_docType());
						document.get_positions().get(i).set_firm(document.get_head().get_firm());
						document.get_positions().get(i).set_head(document.get_head().get_head());
						document.get_positions().get(i).set_userIdx(document.get_head().get_userIdx());
						
						document.get_positions().get(i).set_notes(document.get_positions().get(i).get_notes());
						JSONObject jsonPosition = CommonFunctions.getJSONFromClass(document.get_positions().get(i));
						if (jsonPosition == null) {
							throw new Exception("JSON Position Conversion failed (getJSONFromClass)");
						}
						// Product code and type are added next to the converted position. A
						// position without a product throws, and the method returns null.
						jsonPosition.put("Code", document.get_positions().get(i).get_product().get_code());
						jsonPosition.put("Type", document.get_positions().get(i).get_product().get_type());
						positions.put(jsonPosition);
					}
					
					HashMap<String, Position> aggregatedPositions = new HashMap<>();
					if (document.getStockProductPairs() != null) {
						for (int i = 0; i < document.getStockProductPairs().size(); i++) {
							// Stock rows take the head's user index before conversion, which again
							// changes the caller's objects.
							document.getStockProductPairs().get(i).get_stock().set_userIdx(document.get_head().get_userIdx());
							JSONObject jsonStock = CommonFunctions.getJSONFromClass(document.getStockProductPairs().get(i).get_stock());
							if (jsonStock == null) {
								throw new Exception("JSON Stock Conversion failed (getJSONFromClass)");
							}
							// The Object* keys identify the product of each stock row by code,
							// firm, type and both unit types, all read from the paired Product.
							jsonStock.put("ObjectCode", document.getStockProductPairs().get(i).get_product().get_code());
							jsonStock.put("ObjectFirm", document.getStockProductPairs().get(i).get_product().get_firm());
							jsonStock.put("ObjectType", document.getStockProductPairs().get(i).get_product().get_type());
							jsonStock.put("ObjectUnit1", document.getStockProductPairs().get(i).get_product().get_unitType());
							jsonStock.put("ObjectUnit2", document.getStockProductPairs().get(i).get_product().get_packUnitType());

							stock.put(jsonStock);
						}
					}
					if (document.get_documentsStocklink() != null) {
						for (int i = 0; i < document.get_documentsStocklink().size(); i++) {
							JSONObject jsonDocumentsStockLink = CommonFunctions.getJSONFromClass(document.get_documentsStocklink().get(i));
							if (jsonDocumentsStockLink == null) {
								throw new Exception("JSON Documents_stock_link Conversion failed (getJSONFromClass)");
							}
							documents_stock_links.put(jsonDocumentsStockLink);
						}
					}
					for (int i = 0; i < document.get_barcode().size(); i++) {
						JSONObject jsonBarcode = CommonFunctions.getJSONFromClass(document.get_barcode().get(i));
						if (jsonBarcode == null) {
							throw new Exception("JSON Barcode Conversion failed (getJSONFromClass)");
						}
						barcodes.put(jsonBarcode);
					}
					// A customer is included only when marked NEW_ON_TERMINAL. Otherwise the key
					// carries an empty object.
					if (document.get_head().get_customer() != null && document.get_head().get_customer().get_status() == IFC.STATUS.NEW_ON_TERMINAL) {
						customer = CommonFunctions.getJSONFromClass(document.get_head().get_customer());
						if (customer == null) {
							throw new Exception("JSON Customer Conversion failed (getJSONFromClass)");
						}
					}
					// A cost unit list takes precedence, even when empty. The head's own cost unit
					// is sent only when the list is null and that unit's isNew flag equals 1.
					if (document.get_costUnits() != null) {
						for (int i = 0; i < document.get_costUnits().size(); i++) {
							JSONObject jsonCostUnit = CommonFunctions.getJSONFromClass(document.get_costUnits().get(i));
							if (jsonCostUnit == null) {
								throw new Exception("JSON CostUnit Conversion failed (getJSONFromClass)");
							}
							costUnits.put(jsonCostUnit);
						}
					} else if (document.get_head().get_costUnitObject() != null && document.get_head().get_costUnitObject().get_isNew() == 1) {
						JSONObject jsonCostUnit = CommonFunctions.getJSONFromClass(document.get_head().get_costUnitObject());
						if (jsonCostUnit == null) {
							throw new Exception("JSON CostUnit Conversion failed (getJSONFromClass)");
						}
						costUnits.put(jsonCostUnit);
					}
					if (document.get_headFiscalSi() != null) {
						headFiscalSi = CommonFunctions.getJSONFromClass(document.get_headFiscalSi());
						if (headFiscalSi == null) {
							throw new Exception("JSON HeadFiscalSi Conversion failed (getJSONFromClass)");
						}
					}
					for (int i = 0; i < document.get_headObject().size(); i++) {
						JSONObject jsonHeadObject = CommonFunctions.getJSONFromClass(document.get_headObject().get(i));
						if (jsonHeadObject == null) {
							throw new Exception("JSON Head_Object Conversion failed (getJSONFromClass)");
						}
						head_object.put(jsonHeadObject);
					}
					if (document.get_racun() != null) {
						racun = CommonFunctions.getJSONFromClass(document.get_racun());
						if (racun == null) {
							throw new Exception("JSON Racun Conversion failed (getJSONFromClass)");
						}
					}
					// Settings must be present. A null get_settings() throws, and the method
					// returns null.
					jsonSettings.put("SettIdd", document.get_settings().get_settIdd());
					jsonSettings.put("IValue", document.get_settings().get_iValue());

					Pair<Integer, Integer> year = dbComm.getCurrentYear();
					Integer currentYear = year != null ? year.second : null;
					// without a known current year the ERP document settings are always sent
					if (currentYear == null || currentYear >= Calendar.getInstance().get(Calendar.YEAR)) {						
						jsonSettingsERPDoc.put("Firm", document.get_settingsERPDoc().get_firm());
						jsonSettingsERPDoc.put("ErpDocIdd", document.get_settingsERPDoc().get_erpDocIdd());
						jsonSettingsERPDoc.put("LastUsedDocumentNumber", document.get_settingsERPDoc().get_lastUsedDocumentNumber());
					}					
					
					// The server reads these key names, so renaming any of them breaks the
					// exchange.
					documents.put("customer", customer);
					documents.put("costUnits", costUnits);
					documents.put("erpHeads", jsonErpHeads);
					documents.put("headLinkErpHeads", jsonHeadLinkErpHeads);
					documents.put("delNote", delNotes);
					documents.put("documentPhoto", documentPhotos);
					documents.put("head", jsonHead);
					documents.put("headServiceInfo", jsonHeadServiceInfo);
					documents.put("positions", positions);
					documents.put("settings", jsonSettings);
					documents.put("settingsERPDoc", jsonSettingsERPDoc);
					documents.put("stock", stock);
					documents.put("documentsStockLink", documents_stock_links);
					documents.put("barcode", barcodes);
					documents.put("bData", bData);
					// The headFiscalSi and racun keys are left out entirely when absent. All other
					// parts are always present, even when empty.
					if(headFiscalSi != null) {
						documents.put("headFiscalSi", headFiscalSi);
					}
					documents.put("headObject", head_object);
					if (racun != null) {
						documents.put("racun", racun);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					throw new Exception("JSON fill exception:" + e.toString());
				}

				PropertyInfo pi1 = new PropertyInfo();
				pi1.setName("documents");
				// The whole document travels as one JSON string inside a single SOAP string
				// parameter.
				pi1.setValue(documents.toString());
				pi1.setType(PropertyInfo.STRING_CLASS);
				document_rpc.addProperty(pi1);

				PropertyInfo pi2 = new PropertyInfo();
				pi2.setName("terminalIdx");
				// Parsed on every attempt. A non-numeric stored value throws outside the transport
				// try, and the method returns null.
				pi2.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1")));
				pi2.setType(PropertyInfo.INTEGER_CLASS);
				document_rpc.addProperty(pi2);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.implicitTypes = false;
				envelope.setOutputSoapObject(document_rpc);
				//dodam avtentikacijo
				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				String headerProperty = "Basic " + Base64.encode((_webUser + ":" + _webPass).getBytes());  
		        headerList.add(new HeaderProperty("Authorization", headerProperty));  
		        //namesto login gesla se priklapljamo na wsSecurity
				envelope.headerOut = new Element[1];
		        envelope.headerOut[0] = buildAuthHeader();
		        
				try {
					if (!_secureWebAccess) {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
						androidHttpTransport.call(soapAction, envelope, headerList);
					} else {
						HttpsTransportSE androidHttpTransport = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
						HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
						androidHttpTransport.call(soapAction, envelope, headerList);
	
					}
					SoapObject response = (SoapObject) envelope.getResponse();
					// A true error flag is thrown as an exception carrying the server message, so
					// it is retried like a transport failure.
					boolean error = Boolean.parseBoolean(response.getProperty("error").toString());
					if (error) {
						String errorMessage = response.getProperty("errorMessage").toString();
						throw new Exception(errorMessage);
					}

					return "";
				} catch (SocketTimeoutException e) {
					// Timeouts get a "No connection - " prefix. Other failures keep only their
					// message, which may be null.
					resString = "No connection - " + e;

				} catch (Exception ex) {
					resString = ex.getMessage();
				}
				// Reached only after a failure, since a success returns from inside the try.
				counter++;
			}

			return resString;
		} catch (Exception ex) {
			// Any failure outside the transport try returns null, while transport and server
			// errors return text, so callers must handle both kinds of result.
			return null;
		}
	}

    /**
     * Fetches the routes assigned to a terminal as an ordered map from SubjectList to Name_Full. A
     * reply without the expected nesting gives an empty map. Null comes back only when every
     * attempt throws or repeatCount is zero or less, and the error details are only logged. A
     * repeated SubjectList keeps its first position in the map but takes the last Name_Full,
     * because LinkedHashMap keeps the insertion order when a key is put again.
     */
    public LinkedHashMap<String, String> getAllRoutesForTerminal(int terminalIdx)
    {
        for (int i=0; i < repeatCount; i++) {

            // Recreated for each attempt, so rows from a failed parse never carry over into the
            // next attempt's result.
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
                // Property 0 of the reply is not read. Property 1 holds the data, and that
                // property's first child lists one entry per route.
                if (androidHttpResultRoutes.getPropertyCount() >= 2){
                    // paziti, da ne pride do ArrayIndexOutOfBoundsException
                    SoapObject PrilogaResult = (SoapObject) androidHttpResultRoutes.getProperty(1);
                    if (PrilogaResult.getPropertyCount() > 0){
                        SoapObject PropertyResult = (SoapObject) PrilogaResult.getProperty(0);

                        for (int f = 0; f < PropertyResult.getPropertyCount(); f++) {

                            // Each entry must have both SubjectList and Name_Full. A missing field
                            // throws, discards this attempt's partial map, and leads to a retry.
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
                // The log text is a fixed message plus the exception detail. None of it reaches
                // the caller.
                Log.e("err", "Napaka: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika." + exceptionMessage);

            } catch (Exception e) {
                String exceptionMessage = CommonFunctions.getExceptionMessage(e);
                Log.e("err", "Splošna napaka:" + exceptionMessage);
            }

        }

        return null;
    }


    /**
     * Queries the customer's credit policy for a zero current amount at the present time, and
     * copies the reply fields into one CreditPolicyInfo shared by all attempts. The method returns
     * early only when the reply has more than six properties. A shorter reply is parsed and then
     * the request is sent again, and the values from the last attempt are returned after the loop.
     * An exception marks the result as an error with its message and leaves fields set by earlier
     * attempts in place.
     */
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
            // The amount under evaluation is always the string "0.0", so the server checks the
            // customer's standing without a pending document.
            piRoutes2.setValue("0.0");
            piRoutes2.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes2);

            PropertyInfo piRoutes3 = new PropertyInfo();
            piRoutes3.setName("calculationDate");
            // Same date-to-string conversion as in getAutomaticRestockProductsAndAmounts, taken at
            // the moment of each attempt.
            piRoutes3.setValue(IFC.DATE_MASK_SQL.format(new Date()).replace(" ", "T"));
            piRoutes3.setType(PropertyInfo.STRING_CLASS);
            RequestRoutes.addProperty(piRoutes3);

            PropertyInfo piRoutes4 = new PropertyInfo();
            piRoutes4.setName("CustomerCode");
            // Customer code, firm and type together identify the customer. A null customer throws
            // here, outside the try, and the exception reaches the caller.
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

            // Registers CreditPolicyInfo for that type name on the envelope. The code below still
            // casts the response to SoapObject and reads each field by name.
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

                // These property names start with capitals, unlike the lower-case error and
                // errorMessage used by most other operations. A missing one throws and counts as a
                // failed attempt.
                result.set_error(Boolean.parseBoolean(androidHttpResultRoutes.getProperty("Error").toString()));
                result.set_errorMessage(androidHttpResultRoutes.getProperty("ErrorMessage").toString());
                // Reason and Method are turned into enum values through name lookups in
                // CreditPolicyInfo.
                result.set_reason(CreditPolicyInfo.getEnumLimitReasonByName(androidHttpResultRoutes.getProperty("Reason").toString()));
                result.set_method(CreditPolicyInfo.getEnumPayMethodByName(androidHttpResultRoutes.getProperty("Method").toString()));
                // Limit and current debt arrive as text and are converted with
                // CommonFunctions.newBigDecimal.
                result.set_limit(CommonFunctions.newBigDecimal(androidHttpResultRoutes.getProperty("Limit").toString()));
                result.set_currentDebt(CommonFunctions.newBigDecimal(androidHttpResultRoutes.getProperty("CurrentDebt").toString()));

                // paziti, da ne pride do ArrayIndexOutOfBoundsException
                if (androidHttpResultRoutes.getPropertyCount() > 6){
                    // UnpaidDocHead is read only when the reply has at least seven properties, and
                    // only then does the method return at once.
                    result.set_unpaidDocHead(androidHttpResultRoutes.getProperty("UnpaidDocHead").toString());
                    return result;
                }

            } catch (Exception e) {
                // The error is recorded on the shared result and the loop continues. A later
                // success overwrites these fields.
                result.set_error(true);
                result.set_errorMessage(CommonFunctions.getExceptionMessage(e));
            }

        }

        // Reached after all attempts. The result holds either the last recorded failure or the
        // parsed values of the last short reply.
        return result;
    }

    /**
     * Reports a receipt against the customer's credit and returns the server's boolean. A false
     * reply and a run in which every attempt threw both return false, so a caller cannot tell them
     * apart. Failures are only logged.
     */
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
            // This operation names its terminal parameter "TerminalIdx" with a capital T, while
            // most operations use "terminalIdx". The name must match the server exactly.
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
            // Firm and type are sent as strings here, while getCreditPolicyInfo sends the same
            // values as integers.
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
            // String.valueOf uses BigDecimal.toString, which can switch to exponent notation: a
            // value with unscaled 12 and scale -2 prints as "1.2E+3". A null receiptValue is sent
            // as the text "null".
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

                // parseBoolean returns true only for "true", in any letter case. Any other reply
                // text gives false with no retry.
                return Boolean.parseBoolean(androidHttpResultRoutes.getValue().toString());

            } catch (Exception e) {
                Log.e("updateCreditInfo", "Error: " + CommonFunctions.getExceptionMessage(e));
            }

        }

        return false;
    }

    /**
     * Returns the server's terminal list as raw text, or an "ERROR: "-prefixed message from the
     * last failed attempt. It returns "" when repeatCount is zero or less. Both outcomes are plain
     * strings, so callers must test the prefix.
     */
    public String getAvailableTerminals() {

        String terminalsList = "";
        for (int i=0; i < repeatCount; i++) {

            SoapPrimitive androidHttpResultRoutes;

            String methodname = "GetAvailableTerminals";

            // The SOAPAction is written out in full rather than built from methodname, so both
            // must be changed together.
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
                // Other failures carry the exception detail after a fixed prefix that also starts
                // with "ERROR: ".
                terminalsList =  "ERROR: pridobivanje terminalov ni uspelo: " + CommonFunctions.getExceptionMessage(e);
            }
        }

        return terminalsList;
    }

    /**
     * Downloads a photo by its GUID as base64 text and returns the decoded bytes. Returns null on
     * any failure or on a null reply.
     */
    public byte[] DownloadPhotoBinary(String GUID) {

        // With repeatCount of zero or less the block is skipped, and null is returned without a
        // request.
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
                    // android.util.Base64 with DEFAULT flags decodes the text and tolerates line
                    // breaks. For example "QUJD" gives the three bytes of "ABC". Malformed base64
                    // throws IllegalArgumentException, which the catch turns into null.
                    return android.util.Base64.decode(androidHttpResultRoutes.getValue().toString(), android.util.Base64.DEFAULT);
                }
                return null;

            } catch (Exception e) {
                // Every failure is silent, so a null result does not say whether the photo is
                // missing or the request failed.
                return null;
            }

        }

        return null;

    }

    /**
     * Asks the server whether the terminal is licensed and returns a response carrying the error
     * flag and message. Each failure builds an error response and leads to a retry, and the last
     * attempt's result is returned. When repeatCount is zero or less, an empty response object is
     * returned untouched.
     */
    public WebServiceTerminalLicenceResponse CheckLicence(Integer terminalIdx) {

        // Replaced on each attempt, so the returned response reflects only the last attempt.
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

                // The reply must contain both error and errorMessage. A missing one throws and is
                // handled by the generic catch below.
                wsResponse.setError(Boolean.parseBoolean(response.getProperty("error").toString()));
                String message = response.getProperty("errorMessage").toString();

                // A server error whose message contains "error 502:" is replaced by a resource
                // message. The test is a plain substring match on the server text.
                if ((wsResponse.isError())
                        && (message != null)
                        && (message.contains("error 502:"))){
                    message = _context.getString(R.string.web_service_no_routing_information);
                }

                wsResponse.setMessage(message);
                return wsResponse;

            } catch (UnknownHostException | HttpResponseException ex) {
                // These two failures return the resource text and retry without a pause.
                wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));

            } catch ( EOFException ex){
                // EOF failures get a fixed hint to check the server settings instead of the
                // exception detail.
                wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Connectivity error - set up your server settings");

                Log.e("CLic", wsResponse.getMessage());
                try {
                    // EOF and generic failures wait 300 ms before the next attempt, blocking the
                    // calling thread meanwhile.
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

	/**
	 * Asks the server to record a licence for the terminal. A reply is turned into a response by
	 * newInstanceFromResponse, and then its error flag and message are set again from the same
	 * reply. The loop breaks on the first reply and otherwise keeps the last failure. With
	 * repeatCount of zero or less the result is null.
	 */
	public WebServiceTerminalLicenceResponse WriteLicence(Integer terminalIdx) {
		WebServiceTerminalLicenceResponse wsResponse = null;
		for (int i = 0; i < repeatCount; i++) {
			wsResponse = new WebServiceTerminalLicenceResponse();
			final String NAMESPACE = "http://garleno.si/MobosWebService/";
			final String METHOD_NAME = "WriteLicence";
			final String SOAP_ACTION = "http://garleno.si/MobosWebService/" + METHOD_NAME;
			
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("terminalIdx");
			pi.setValue(terminalIdx);
			pi.setType(int.class);
			Request.addProperty(pi);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			String authorization = "Basic "+Base64.encode((_webUser+":"+_webPass).getBytes());
			headerList.add(new HeaderProperty("Authorization", authorization));
			
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();
			
			try {
				HttpTransportSE androidHttpTransportRoutes = null;

				if (_secureWebAccess) {
					androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath+_webName, _webServiceRequestTimeOut);
					HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				else {
					androidHttpTransportRoutes = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
					TrustManager.WildcardX509TrustManager.allowWildcardSSL();
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				SoapObject response = null;
				response = (SoapObject) envelope.getResponse();
				
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceFromResponse(response);
				wsResponse.setError( Boolean.parseBoolean(response.getProperty("error").toString()) );
				wsResponse.setMessage( response.getProperty("errorMessage").toString() );
				// Same "error 502:" substitution as in CheckLicence.
				if (wsResponse.isError() && (wsResponse.getMessage() != null) && wsResponse.getMessage().contains("error 502:")) {
					wsResponse.setMessage(_context.getString(R.string.web_service_no_routing_information));
				}
				// break rather than return: both paths end at the final return with this response.
				break;

			} 
			catch (UnknownHostException uhe) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));
			}
			catch (HttpResponseException hre) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));
			}
			catch (EOFException efe) {
				// EOF failures report the exception detail here, whereas CheckLicence uses a fixed
				// connectivity text.
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Connectivity error:" + CommonFunctions.getExceptionMessage(efe));
			}
			catch (Exception ex) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Internal error:" + CommonFunctions.getExceptionMessage(ex));
			}
		}
		return wsResponse;
	}
	
	/**
	 * Sends inventory barcodes, inventory rows and stock rows as one JSON string. The payload,
	 * envelope and header are built once, and the same envelope is sent on every attempt. The loop
	 * stops at the first reply, which newInstanceFromResponse wraps, and otherwise keeps the last
	 * error. An offline device with a context gets the resource message back without any request
	 * being sent.
	 */
	public WebServiceResponse invOSSendChanges(InventoryDocument inventoryDocument) {
		WebServiceResponse wsResponse = null;
		// Returned unchanged only when repeatCount is zero or less.
		wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
		
		if (!CommonFunctions.isNetworkAvailable(_context) && (_context != null)) {
			return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
		}
		
		final String NAMESPACE = "http://garleno.si/MobosWebService/";
		final String METHOD_NAME = "SendJSONInventoryToPC";
		final String SOAP_ACTION = "http://garleno.si/MobosWebService/" + METHOD_NAME;
		
		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
		
		JSONObject jsonInventoryDocument = new JSONObject();
		JSONObject jsonInvBarcode;
		JSONArray jsonInvBarcodeList = new JSONArray();
		JSONObject jsonInvInventory;
		JSONArray jsonInvInventoryList = new JSONArray();
		JSONObject jsonInvStock;
		JSONArray jsonInvStockList = new JSONArray();
		
		try {
			// The JSON keys are written by hand here, so a key change must be made both here and
			// on the server.
			for (int row = 0; row < inventoryDocument.get_invBarCode().size(); row++) {
				jsonInvBarcode = new JSONObject();
				
				jsonInvBarcode.put("BIdd", inventoryDocument.get_invBarCode().get(row).get_bidd());
				jsonInvBarcode.put("Code", inventoryDocument.get_invBarCode().get(row).get_code());
				jsonInvBarcode.put("Firm", inventoryDocument.get_invBarCode().get(row).get_firm());
				jsonInvBarcode.put("Type", inventoryDocument.get_invBarCode().get(row).get_type());
				jsonInvBarcode.put("CBarcode", inventoryDocument.get_invBarCode().get(row).get_cBarcode());
				
				jsonInvBarcodeList.put(jsonInvBarcode);
			}
			for (int row = 0; row < inventoryDocument.get_invInventory().size(); row++) {
				jsonInvInventory = new JSONObject();
				
				jsonInvInventory.put("Code", inventoryDocument.get_invInventory().get(row).get_code());
				jsonInvInventory.put("Firm", inventoryDocument.get_invInventory().get(row).get_firm());
				jsonInvInventory.put("Type", inventoryDocument.get_invInventory().get(row).get_type());
				jsonInvInventory.put("Status", inventoryDocument.get_invInventory().get(row).get_status());
				jsonInvInventory.put("NameFull", inventoryDocument.get_invInventory().get(row).get_nameFull());
				// The ByPcs, BadSticker, ForRemove and NewProduct values are copied from their
				// getters without conversion.
				jsonInvInventory.put("ByPcs", inventoryDocument.get_invInventory().get(row).get_byPcs());
				jsonInvInventory.put("BadSticker", inventoryDocument.get_invInventory().get(row).get_badSticker());
				jsonInvInventory.put("ForRemove", inventoryDocument.get_invInventory().get(row).get_forRemove());
				jsonInvInventory.put("NewProduct", inventoryDocument.get_invInventory().get(row).get_newProduct());
				
				jsonInvInventoryList.put(jsonInvInventory);
			}
			for (int row = 0; row < inventoryDocument.get_invStock().size(); row++) {
				jsonInvStock = new JSONObject();
				
				jsonInvStock.put("ObjectCode", inventoryDocument.get_invStock().get(row).get_objectCode());
				jsonInvStock.put("ObjectFirm", inventoryDocument.get_invStock().get(row).get_objectFirm());
				jsonInvStock.put("ObjectType", inventoryDocument.get_invStock().get(row).get_objectType());
				jsonInvStock.put("LocCode", inventoryDocument.get_invStock().get(row).get_locCode());
				jsonInvStock.put("LocFirm", inventoryDocument.get_invStock().get(row).get_locFirm());
				jsonInvStock.put("LocType", inventoryDocument.get_invStock().get(row).get_locType());
				jsonInvStock.put("OwnCode", inventoryDocument.get_invStock().get(row).get_ownCode());
				jsonInvStock.put("OwnFirm", inventoryDocument.get_invStock().get(row).get_ownFirm());
				jsonInvStock.put("OwnType", inventoryDocument.get_invStock().get(row).get_ownType());
				jsonInvStock.put("ObjectAmount1", inventoryDocument.get_invStock().get(row).get_objectAmount1());
				jsonInvStock.put("ObjectAmount2", inventoryDocument.get_invStock().get(row).get_objectAmount2());
				jsonInvStock.put("ObjectSerial", inventoryDocument.get_invStock().get(row).get_objectSerial());
				jsonInvStock.put("MWrite1", inventoryDocument.get_invStock().get(row).get_mWrite1());
				// Android's JSONObject.put with a null value removes the key. A row with no change
				// or insert time is therefore sent without that key, not with null. The same
				// applies to any other field whose getter returns null, such as Note.
				jsonInvStock.put("ChangeDateTime", inventoryDocument.get_invStock().get(row).get_changeDateTime() == null ? null : IFC.DATE_MASK_SQL.format(inventoryDocument.get_invStock().get(row).get_changeDateTime()));
				jsonInvStock.put("InsertDateTime", inventoryDocument.get_invStock().get(row).get_insertDateTime() == null ? null : IFC.DATE_MASK_SQL.format(inventoryDocument.get_invStock().get(row).get_insertDateTime()));
				jsonInvStock.put("UserIdx", inventoryDocument.get_invStock().get(row).get_userIdx());
				jsonInvStock.put("Status", inventoryDocument.get_invStock().get(row).get_status());
				jsonInvStock.put("Note", inventoryDocument.get_invStock().get(row).get_note());
				
				jsonInvStockList.put(jsonInvStock);
			}
			
			jsonInventoryDocument.put("barCode", jsonInvBarcodeList);
			jsonInventoryDocument.put("inventory", jsonInvInventoryList);
			jsonInventoryDocument.put("stock", jsonInvStockList);
		} 
		catch (JSONException je) {
			// A JSON failure is only printed. The method goes on and sends whatever was built so
			// far, which may be an object missing some lists.
			je.printStackTrace();
		}
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("InventoryDocument");
		pi.setValue(jsonInventoryDocument.toString());
		pi.setType(PropertyInfo.STRING_CLASS);
		Request.addProperty(pi);

		PropertyInfo terminalIdx = new PropertyInfo();
		terminalIdx.setName("terminalIdx");
		// Parsed outside any try, so a non-numeric stored terminalIdx throws NumberFormatException
		// to the caller.
		terminalIdx.setValue(Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1") ));
		terminalIdx.setType(PropertyInfo.INTEGER_CLASS);
		Request.addProperty(terminalIdx);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = false;
		envelope.setOutputSoapObject(Request);
		
		List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		String authorization = "Basic "+Base64.encode((_webUser+":"+_webPass).getBytes());
		headerList.add(new HeaderProperty("Authorization", authorization));
		
		envelope.headerOut = new Element[1];
		// Built once for all attempts, so only one version request is made however many retries
		// follow.
		envelope.headerOut[0] = buildAuthHeader();
		
		// Only the transport is created per attempt. The request, envelope and header above are
		// reused.
		for (int i = 0; i < repeatCount; i++) {
			try {
				HttpTransportSE androidHttpTransportRoutes = null;

				if (!_secureWebAccess) {
					androidHttpTransportRoutes = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
					TrustManager.WildcardX509TrustManager.allowWildcardSSL();
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				else {
					androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
					HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				
				SoapObject response = null;
				response = (SoapObject) envelope.getResponse();
				
				wsResponse = WebServiceResponse.newInstanceFromResponse(response);
				break;
				
			} 
			catch (Exception e) {
				// WebServiceException.getMessage classifies the failure and logs unexpected
				// exception types under this tag.
				wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "invOSSendChanges"));
			}
		}
		return wsResponse;
	}

	
	/**
	 * Asks the server which app version is mandatory for this package and returns its text: a
	 * version, NO_MANDATORY or MORE_THAN_ONE_MANDATORY. A failure returns text starting with
	 * "ERROR:", and a 401 gets its own fixed message. Only the last attempt's message survives.
	 * With repeatCount of zero or less the result is "". prepareDatabaseForTerminal and
	 * updateCustomerDebt then treat it as a required version that does not match.
	 */
	public String GetMandatoryApkVersion() {
		String response = "";
		for (int i = 0; i < repeatCount; i++) {
			final String METHOD_NAME = "GetMandatoryApkVersion";
			final String SOAP_ACTION = "http://garleno.si/MobosWebService/GetMandatoryApkVersion";
			final String NAMESPACE = "http://garleno.si/MobosWebService/";
			
			// Example: with protected access, user "u" and package "a.b", the path is
			// "transfer/u/a.b/". Without protection it is "transfer//a.b/".
			String passwordGetPath = "transfer/" + (_passwordProtectedAccess ?  _webUser : "") + "/" + _context.getPackageName() + "/";
			
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			PropertyInfo pi = new PropertyInfo();
			pi.setName("path");
			pi.setValue(passwordGetPath);
			pi.setType(String.class);
			Request.addProperty(pi);
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
			envelope.setOutputSoapObject(Request);
			envelope.dotNet = true;
			envelope.implicitTypes = false;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			String authorization = "Basic "+Base64.encode((_webUser+":"+_webPass).getBytes());
			headerList.add(new HeaderProperty("Authorization", authorization));
			
			
			envelope.headerOut = new Element[1];
			// Building this header first calls GetMandatoryApkVersionWithUri, so each attempt here
			// makes two requests.
			envelope.headerOut[0] = buildAuthHeader();
	
			try {
				HttpTransportSE androidHttpTransportRoutes = null;
				if (_secureWebAccess) {
					androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath+_webName, _webServiceRequestTimeOut);
					HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				else {
					androidHttpTransportRoutes = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
					TrustManager.WildcardX509TrustManager.allowWildcardSSL();
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
	
				SoapPrimitive sresponse = (SoapPrimitive) envelope.getResponse();
				response = sresponse.toString();
				// Leaves the loop on the first reply. The response text is used as returned,
				// without trimming.
				break;
			} 
			catch (HttpResponseException hre) {
				// A 401 is told apart from other HTTP errors only by finding "status: 401" in the
				// exception text.
				if (CommonFunctions.getExceptionMessage(hre).contains("status: 401")) {
					response = "ERROR: Pridobivanje mandatory verzije ni uspelo!";
				}
				else {
					response = "ERROR: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika.";
				}
			}
			catch (Exception e) {
				response = "ERROR: Pridobivanje mandatory verzije ni uspelo: " + CommonFunctions.getExceptionMessage(e);
			}
		}
		return response;
	}
	
	/**
	 * Fetches the mandatory version with its download URI once, without retries, and caches both
	 * in preferences under keys ending with the selected database name. Both keys are written only
	 * when the reply has no error and a non-empty version and URI. Any other outcome, including a
	 * failed request, removes both keys. Errors are logged as warnings; nothing is returned or
	 * thrown.
	 */
	public void GetMandatoryApkVersionWithUri() {
		try {
			MandatoryVersion response = null;
			
			final String METHOD_NAME = "GetMandatoryApkVersionWithUri";
			final String SOAP_ACTION = "http://garleno.si/MobosWebService/" + METHOD_NAME;
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
			envelope.dotNet = true;
			
			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			String authorization = "Basic "+Base64.encode((_webUser+":"+_webPass).getBytes());
			headerList.add(new HeaderProperty("Authorization", authorization));
			
			envelope.headerOut = new Element[1];
			// true skips the version check inside buildAuthHeader. With false, buildAuthHeader
			// would call this method again and recurse without end.
			envelope.headerOut[0] = buildAuthHeader(true);
	
			try {
				HttpTransportSE androidHttpTransportRoutes = null;
				if (_secureWebAccess) {
					androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath+_webName, _webServiceRequestTimeOut);
					HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
				else {
					androidHttpTransportRoutes = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
					TrustManager.WildcardX509TrustManager.allowWildcardSSL();
					androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
				}
	
				SoapObject result = (SoapObject) envelope.getResponse();
				// MandatoryVersion.newInstanceFromResponse reads the reply fields.
				response = MandatoryVersion.newInstanceFromResponse(result);
				// A successful reply sets repeatCount back to 3 for this instance, replacing any
				// value set before.
				repeatCount = 3;
			} 
			catch (HttpResponseException hre) {
				// response is still null here when call() or the cast threw, so an empty
				// MandatoryVersion is created to carry the error text.
				if (response == null) {
					response = new MandatoryVersion();
				}
				if (CommonFunctions.getExceptionMessage(hre).contains("status: 401")) {
					response.set_error("ERROR: Pridobivanje mandatory verzije ni uspelo!");
				}
				else {
					response.set_error("ERROR: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika.");
				}
			}
			catch (Exception e) {
				if (response == null) {
					response = new MandatoryVersion();
				}
				response.set_error("ERROR: Pridobivanje mandatory verzije ni uspelo: " + CommonFunctions.getExceptionMessage(e));
			}
			if ((response != null) && ((response.get_error() == null) || response.get_error().isEmpty()) && (response.get_version() != null) && !response.get_version().isEmpty() && (response.get_uri() != null) && !response.get_uri().isEmpty()) {
				// Example: with selected_database "main", the keys are "mandatory_version_urimain"
				// and "mandatory_versionmain". The database name is read from preferences again,
				// not taken from _selectedDatabase.
				CommonFunctions.PreferencesPutString(_context, "mandatory_version_uri" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""), response.get_uri());
				CommonFunctions.PreferencesPutString(_context, "mandatory_version" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""), response.get_version());
			}
			else {
				// Because the keys are removed on failure, an unreachable server clears a
				// previously cached requirement.
				CommonFunctions.PreferencesRemoveKey(_context, "mandatory_version_uri" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""));		
				CommonFunctions.PreferencesRemoveKey(_context, "mandatory_version" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""));		
			}
			if (response != null) {
				if ((response.get_error() != null) && !response.get_error().trim().isEmpty()) {
					// Only non-blank error text is logged, with MANDATORY_CHECK as the tag.
					CommonFunctions.crashlyticsLogWarning("MANDATORY_CHECK", response.get_error().trim());
				}
			}
		}
		catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "MandatoryApkVersionWith");
		}

	
	}

    /*
     * SOAP client for the service namespace used below. Every call builds a fresh request and envelope
     * and sends credentials both as an HTTP Basic header and as a SOAP header from buildAuthHeader.
     */
    public WebServiceResponse StoreGoogleCloudMessagingDeviceID(Integer terminalIdx, String DeviceID, String GCMRegistrationID){
		WebServiceResponse wsResponse = null;

		// The early return needs _context for the message text, so with a null _context the check
		// never returns and the calls are tried anyway.
		if(!CommonFunctions.isNetworkAvailable(_context) && _context != null){
			return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
		}

		// A successful attempt returns at once. A failed one overwrites wsResponse, so the caller
		// sees only the last failure.
		for (int r = 0; r < repeatCount; r++) {

			String methodName = "StoreGoogleCloudMessagingDeviceID";
			String soapAction = "http://garleno.si/MobosWebService/" + methodName;
			SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);
			// A new response is filled from the reply on each attempt and returned on success.
			// wsResponse only ever holds failure results.
			WebServiceResponse wsResponse1 = new WebServiceResponse();

			PropertyInfo piTerminalIdx = new PropertyInfo();
			piTerminalIdx.setName("terminalIdx");
			piTerminalIdx.setValue(terminalIdx);
			piTerminalIdx.setType(int.class);
			Request.addProperty(piTerminalIdx);

			PropertyInfo piDeviceID = new PropertyInfo();
			piDeviceID.setName("deviceID");
			piDeviceID.setValue(DeviceID);
			piDeviceID.setType(PropertyInfo.STRING_CLASS);
			Request.addProperty(piDeviceID);

			PropertyInfo piGCMRegistrationID = new PropertyInfo();
			piGCMRegistrationID.setName("GCMRegistrationID");
			piGCMRegistrationID.setValue(GCMRegistrationID);
			piGCMRegistrationID.setType(PropertyInfo.STRING_CLASS);
			Request.addProperty(piGCMRegistrationID);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(Request);
			// Sets the SOAP style expected by a .NET service. All methods here set it the same
			// way.
			envelope.dotNet = true;
			envelope.implicitTypes = false;

			List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			headerList.add(new HeaderProperty("Authorization", "Basic "+ org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();

			try {
                if(_secureWebAccess) {
                    // The path is _webPath and _webName joined with no separator, so one of them
                    // must carry the slash, e.g. "/svc/" + "Service.asmx".
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    // This replaces the default SSL socket factory for every HttpsURLConnection in
                    // the process, not only this call. It is set before call() so the request
                    // picks it up.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                }
                else{
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    // The plain branch also installs the custom SSL factory process-wide before
                    // its call.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
				// A reply that is not a SoapObject, or lacks "error" or "errorMessage", throws
				// here. The generic catch then counts it as a failed attempt.
				SoapObject response = (SoapObject) envelope.getResponse();
				wsResponse1.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
				wsResponse1.set_error_message(response.getProperty("errorMessage").toString());
				return wsResponse1;
			} catch (HttpResponseException e) {
				// A 401 is told apart from other HTTP errors only by this text in the exception
				// message.
				if(CommonFunctions.getExceptionMessage(e).contains("status: 401")){
					// The exception detail is appended straight after the fixed text, with no
					// separator.
					wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Avtentikacija uporabnika na strežniku ni uspela!"+CommonFunctions.getExceptionMessage(e));
				}else{
					wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika."+CommonFunctions.getExceptionMessage(e));
				}
			} catch (Exception e) {
				wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Shranjevanje GCM registracije na strežniku ni uspelo" + CommonFunctions.getExceptionMessage(e));
			}
		}

		// Null when repeatCount is zero or less, because wsResponse starts as null and the loop
		// never runs.
		return wsResponse;

	}

    /**
     * Tells the server that the message with messageIdx was read, and returns the reply's error
     * flag and message. Each failure produces an error response whose text starts with "ERROR: "
     * and leads to a retry. Null comes back when repeatCount is zero or less.
     */
    public WebServiceResponse SendMessageReadConfirmation(Integer messageIdx){
        WebServiceResponse wsResponse = null;

		if(!CommonFunctions.isNetworkAvailable(_context) && _context != null){
			return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
		}

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "sendGCMConfirmation";
            String soapAction = "http://garleno.si/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

            // Replaced on each attempt, so a failure response from an earlier attempt never
            // survives a later success.
            wsResponse = new WebServiceResponse();

            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("messageIdx");
            piTerminalIdx.setValue(messageIdx);
            piTerminalIdx.setType(int.class);
            Request.addProperty(piTerminalIdx);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;
            envelope.implicitTypes = false;

            List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
            headerList.add(new HeaderProperty("Authorization", "Basic " + org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try {
                if(_secureWebAccess) {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(soapAction, envelope, headerList);
                }
                else{
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransport.call(soapAction, envelope, headerList);
                }
                SoapObject response = (SoapObject) envelope.getResponse();
                wsResponse.set_error(Boolean.parseBoolean(response.getProperty("error").toString()));
                wsResponse.set_error_message(response.getProperty("errorMessage").toString());
                return wsResponse;
            } catch (HttpResponseException e) {
                // The 401 case is recognised by the text "status: 401" in the exception message.
                if(e.getMessage().contains("status: 401")){
                    wsResponse = new WebServiceResponse();
                    wsResponse.set_error(true);
                    wsResponse.set_error_message("ERROR: Avtentikacija uporabnika na strežniku ni uspela!"+e.getMessage());
                }else{
                    wsResponse = new WebServiceResponse();
                    wsResponse.set_error(true);
                    wsResponse.set_error_message("ERROR: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika."+e.getMessage());
                }
            } catch (Exception e) {
                wsResponse = new WebServiceResponse();
                wsResponse.set_error(true);
                wsResponse.set_error_message("ERROR: zapis potrdila branja sporočila na strežniku ni uspel: "+e.getMessage());
            }
        }

        return wsResponse;

    }

	/**
	 * The file sent is always the database named by _selectedDatabase. The filename argument is
	 * only the name reported to the server. The parameter _webPath hides the field of the same
	 * name.
	 */
	public boolean SendFileToWebService(String filename, String _webPath) {

		String methodName;
		String soapAction;
		SoapObject Request;
		byte[] data;
		File file;

		try {

			// The path comes from DbComm.getDatabasePath_v2 for _selectedDatabase. Any exception
			// here returns false before the file is read.
			file = new File(DbComm.getDatabasePath_v2(_context, _selectedDatabase));
			// The whole file is held in one array. The long length is cast to int.
			data = new byte[(int) file.length()];

		} catch (Exception e) {
			return false;
		}

		// try-with-resources closes the stream on every path, including the early returns in the
		// catch.
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			int offset = 0;
			int count;
			// read may return fewer bytes than requested, so the loop keeps reading at the
			// advanced offset until the array is full or read returns -1 at end of file. For a
			// 10-byte file read in pieces of 6 and 4, the offset goes 0, 6, 10 and the loop stops.
			while (offset < data.length && (count = fileInputStream.read(data, offset, data.length - offset)) > 0) {
				offset += count;
			}
		} catch (Exception e) {
			// The nested try around printStackTrace returns false either way.
			try {
				e.printStackTrace();
				return false;
			} catch (Exception e2) {
				return false;
			}
		}

		SoapSerializationEnvelope envelope;
		List<HeaderProperty> headerList;

		try {

			methodName = "SaveDatabaseToServer";
			soapAction = "http://garleno.si/MobosWebService/" + methodName;
			Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

			PropertyInfo piDatabase = new PropertyInfo();
			piDatabase.setName("fileBinArray");
			// The whole file goes as one byte array. MarshalBase64, registered below, encodes it
			// into the envelope.
			piDatabase.setValue(data);
			piDatabase.setType(byte[].class);
			Request.addProperty(piDatabase);

			PropertyInfo piName = new PropertyInfo();
			piName.setName("fileName");
			piName.setValue(filename);
			piName.setType(String.class);
			Request.addProperty(piName);

			PropertyInfo terminalIdx = new PropertyInfo();
			terminalIdx.setName("terminalIdx");
			// A stored value that is not numeric throws NumberFormatException, which makes the
			// method return false. If the preference is absent, -1 is sent.
			terminalIdx.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(_context).getString("terminalIdx", "-1")));
			terminalIdx.setType(PropertyInfo.INTEGER_CLASS);
			Request.addProperty(terminalIdx);

			envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Registering MarshalBase64 lets the byte[] property be serialized as base64.
			MarshalBase64 marshal = new MarshalBase64();
			marshal.register(envelope);

			envelope.setOutputSoapObject(Request);
			envelope.dotNet = true;
			envelope.implicitTypes = false;

			headerList = new ArrayList<HeaderProperty>();
			headerList.add(new HeaderProperty("Authorization", "Basic " + org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));
			envelope.headerOut = new Element[1];
			envelope.headerOut[0] = buildAuthHeader();

		} catch (Exception e) {
			// A failure while building the request returns false before anything is sent. This
			// method has no retry.
			return false;
		}

		try {
			// Uses the _webPath argument as the full URL, or _unsecureURL when it is null. It
			// always uses plain HttpTransportSE, whatever _secureWebAccess says.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(_webPath != null ? _webPath : _unsecureURL, _webServiceRequestTimeOut);
			HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));

			androidHttpTransport.call(soapAction, envelope, headerList);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

			// Any reply value other than "true" (ignoring case) yields false.
			return Boolean.parseBoolean(response.getValue().toString());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Returns "" on success, otherwise the exception message, which may be null. An empty file
	 * gives zero chunks, so no request is sent and "" is returned.
	 */
	public String SendFileToWebServiceInChunks(String filename, ConnectionSettingsValues connection) {

		String methodName;
		String soapAction;
		SoapObject Request;

		//each chunk length in bytes
		final int chunkLen = 512000;

		// numberofChunks counts the parts still to send, and currentChunk numbers the part being
		// sent.
		int currentChunk, numberofChunks = 0;

		long fileLength;

		// current date time
		String currentDateandTime;

		FileInputStream fis;

		try {
			// Computed once, so all parts of one upload share the timestamp, e.g.
			// "db_TS_20240101_120000_part_2".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			currentDateandTime = sdf.format(new Date());
			// Unlike SendFileToWebService, the file here is resolved from the filename argument,
			// and that name also starts every part name.
			File file = new File(DbComm.getDatabasePath_v2(_context, filename));
			fileLength = file.length();
			// One stream is opened for the whole upload and read in order. Every later return
			// closes it through closeQuietly.
			fis = new FileInputStream(DbComm.getDatabasePath_v2(_context, filename));

			// Ceiling division. For 1,200,000 bytes: 1,200,000 / 512,000 = 2, and 2 * 512,000 =
			// 1,024,000 < 1,200,000, so there are 3 chunks.
			numberofChunks = (int) (file.length() / chunkLen);
			if (numberofChunks * chunkLen < fileLength)
				numberofChunks++;
			currentChunk = 0;

		} catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "SendFileToWebServiceInChunks");
			return e.getMessage();
		}

		while (numberofChunks > 0) {

			int numberOfBytesToRead;

			// Full chunks are 512,000 bytes. In the example the sizes are 512,000, 512,000 and
			// 1,200,000 - 1,024,000 = 176,000. A file shorter than one chunk is sent whole as part
			// 0.
			if ((currentChunk + 1) * chunkLen <= fileLength && fileLength >= chunkLen)
				numberOfBytesToRead = chunkLen;
			else {
				// currentChunk 0 on this branch means the file is shorter than one chunk, so all
				// of it is read. Otherwise the remainder after the full chunks is read.
				if (currentChunk == 0)
					numberOfBytesToRead = (int) fileLength;
				else
					numberOfBytesToRead = (int) (fileLength - (currentChunk * chunkLen));

			}

			SoapSerializationEnvelope envelope;
			List<HeaderProperty> headerList;

			try {

				byte[] data = new byte[numberOfBytesToRead];
				// Reads the next bytes from the shared stream into a fresh array sized for this
				// part.
				fis.read(data, 0, numberOfBytesToRead);


				methodName = "SaveDatabaseToServer";
				soapAction = "http://garleno.si/MobosWebService/" + methodName;
				Request = new SoapObject("http://garleno.si/MobosWebService/", methodName);

				PropertyInfo piDatabase = new PropertyInfo();
				piDatabase.setName("fileBinArray");
				piDatabase.setValue(data);
				piDatabase.setType(byte[].class);
				Request.addProperty(piDatabase);

				PropertyInfo piName = new PropertyInfo();
				piName.setName("fileName");
				// The part number in the name lets the server order the pieces.
				piName.setValue(filename + "_TS_" + currentDateandTime + "_part_" + currentChunk);
				piName.setType(String.class);
				Request.addProperty(piName);

				PropertyInfo terminalIdx = new PropertyInfo();
				terminalIdx.setName("terminalIdx");
				// The terminal index and the credentials come from the connection argument, not
				// from this instance's fields or preferences.
				terminalIdx.setValue(connection.get_terminalIdx());
				terminalIdx.setType(PropertyInfo.INTEGER_CLASS);
				Request.addProperty(terminalIdx);

				envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				MarshalBase64 marshal = new MarshalBase64();
				marshal.register(envelope);

				envelope.setOutputSoapObject(Request);
				envelope.dotNet = true;
				envelope.implicitTypes = false;

				headerList = new ArrayList<HeaderProperty>();
				headerList.add(new HeaderProperty("Authorization", "Basic " + org.kobjects.base64.Base64.encode((connection.get_userName() + ":" + connection.get_userPassword()).getBytes())));
				envelope.headerOut = new Element[1];
				// buildAuthHeader(false, connection) still runs GetMandatoryApkVersionWithUri
				// before each part, and that request uses this instance's own settings.
				envelope.headerOut[0] = buildAuthHeader(false, connection);

			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "SendFileToWebServiceInChunks");
				closeQuietly(fis);
				return e.getMessage();
			}

			try {

				// Built with "/" between domain, path and name. This upload ignores
				// _secureWebAccess and the fields, and uses only the connection settings.
				String url = connection.get_webServiceDomain() + "/" + connection.get_webServicePath() + "/" + connection.get_webServiceName();
				// The timeout also comes from the connection settings, not from
				// _webServiceRequestTimeOut.
				int timeout = connection.get_webServiceTimeout();

				HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeout);
				// The custom SSL factory is installed before each part's call.
				HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));

				androidHttpTransport.call(soapAction, envelope, headerList);
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

				// A false reply is turned into an exception so its message names the part that
				// failed. There is no retry, and the first failure ends the upload.
				if (!Boolean.parseBoolean(response.getValue().toString()))
					throw new Exception(String.format("Failed to send part %s", currentChunk));

				// Counters move on only after the server accepts the part, so the next read
				// continues from the current stream position.
				numberofChunks--;
				currentChunk++;

			} catch (Exception e) {
				closeQuietly(fis);
				return e.getMessage();
			}

		}

		closeQuietly(fis);
		// Reached after the last part is accepted.
		return "";

	}



    /***
	 * Get time on server
	 *
	 * @return structure with server milliseconds and time offset or null
	 * (if error occurs)
	 */
	public ServerTime getServerTimeInMiliseconds(int terminalIdx)
	{

	    // Returns null when every attempt fails or repeatCount is zero or less. Errors are only
	    // logged, never passed to the caller.
	    for(int r = 0; r < repeatCount; r++ )
        {
            String OPERATION_NAME = "GetServerMillis";
            String SOAP_ACTION = "http://garleno.si/MobosWebService/" + OPERATION_NAME;


            SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", OPERATION_NAME);

            PropertyInfo piRoutes = new PropertyInfo();
            piRoutes.setName("terminalIdx");
            piRoutes.setValue(terminalIdx);
            piRoutes.setType(int.class);
            Request.addProperty(piRoutes);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);

            List<HeaderProperty> headerList = new ArrayList<>();
            headerList.add(new HeaderProperty("Authorization", "Basic "+
                    org.kobjects.base64.Base64.encode((_webUser + ":" + _webPass).getBytes())));

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();

            try
            {
                if (_secureWebAccess)
                {
                    HttpsTransportSE androidHttpTransportRoutes = new HttpsTransportSE(_webDomain, 443, _webPath + _webName, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransportRoutes.call(SOAP_ACTION, envelope, headerList);
                }
                else
                {
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(_unsecureURL, _webServiceRequestTimeOut);
                    HttpsURLConnection.setDefaultSSLSocketFactory(new MyTrustManagerFactory().getSSLSocketFactory(_context));
                    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                }

                // gets the response
                SoapObject response = (SoapObject) envelope.getResponse();

                // The result object is returned only after both values parse, so a partly parsed
                // reply never reaches the caller.
                ServerTime st = new ServerTime();
                // The property names "miliseconds" and "timeOffSet" must match the reply exactly,
                // including spelling and case. A missing or non-numeric value fails the attempt.
                st.set_miliseconds(Long.parseLong(response.getProperty("miliseconds").toString()));
                st.set_timeOffset(Long.parseLong(response.getProperty("timeOffSet").toString()));

                return st;

            } catch (HttpResponseException ex) {
                Log.e("err", "Napaka: Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika."+ex.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("err", "Splošna napaka:"+ex.getMessage());
            }
        }



        return null;
    }

    /**
     * Turns a failed call into user-facing text.
     */
    public static class WebServiceException {
        /**
         * Always reports through the returned text. HTTP errors get an English prefix chosen by
         * the 401 test. Connection-level failures return their bare message without logging. Every
         * other exception is sent to the crash log under the tag before its message is returned.
         */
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
                // These connection-level types return the bare message and are not logged.
                return CommonFunctions.getExceptionMessage(e);
            } else {
                // log the exception to crashlytics
                CommonFunctions.crashlyticsLog(e, tag);

                // return the default error message
                return  CommonFunctions.getExceptionMessage(e);
            }
        }
    }

    /**
     * Looks up a product serial on the server. It sends the product code, terminal, serial and
     * serial date, and returns the comma-separated reply split into strings.
     */
    public List<String> getSerialDetails(Product product, int terminalIdx, String serial, Date serDate) {

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "GetSerialDetails";
            final String namespace = "http://garleno.si/MobosWebService/";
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
            final String namespace = "http://garleno.si/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piTerminalIdx = new PropertyInfo();
            piTerminalIdx.setName("terminalIdx");
            // The terminal and user indexes come from docInfo and are sent as primitive ints.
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
            // The ERP document id is sent as text under the parameter name exportERPDocIdd.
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
            final String namespace = "http://garleno.si/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            // firm, docType and head identify the picking document. userIdx comes from the
            // argument, not from pickingOrder.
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
                // On success the reply is wrapped directly, and reading its contents is left to
                // WebServiceResponse and the caller.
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
            final String namespace = "http://garleno.si/MobosWebService/";
            final String soapAction = namespace + methodName;

            // Create request
            SoapObject Request = new SoapObject(namespace, methodName);

            // Add parameters in the request
            PropertyInfo piFirm = new PropertyInfo();
            piFirm.setName("firm");
            // Firm, type and head are read from the Head passed in. A null pickingHead throws
            // outside the try, and the exception reaches the caller.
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

            // Only this operation name sets it apart from returnPickingOrderDocument. The
            // parameters are identical.
            String methodName = "ReturnServiceDocumentData";
            final String namespace = "http://garleno.si/MobosWebService/";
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
            final String namespace = "http://garleno.si/MobosWebService/";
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
            // A null startDate or stopDate makes format throw outside the try, so the exception
            // reaches the caller instead of becoming an error response.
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
     * Sends a document whose JSON was prepared earlier, using the same operation and return rule
     * as sendDocument. Returns "" on success, the last failure text after the retries, or null
     * when building the request throws.
     */
    public String sendJsonDocument(Document document) {
        try {
            String resString = "";
            for (int r = 0; r < repeatCount; r++) {
                String methodNameString = "SendJSONDocumentToPC";
                String soapAction = "http://garleno.si/MobosWebService/" + methodNameString;

                SoapObject Request = new SoapObject("http://garleno.si/MobosWebService/", methodNameString);
                PropertyInfo p1 = new PropertyInfo();
                p1.setName("documents");
                // get_jsonDocument() is sent as is. A null value throws, and the method returns
                // null.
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

    /**
     * Writes the document's prepared JSON to a file in the app's external data folder, then
     * uploads that file's bytes under the fixed name "document.dat". Returns "" when the server
     * reports no error, or the last error message after the retries. Returns null when there is no
     * JSON document, or when anything outside the transport try throws.
     */
    public String sendFileDocument(Document document) {
        try {
            String resString = "";
            File file = null;
            File dir;

            if (document != null && document.get_jsonDocument() != null) {
                // The folder is created when missing. A failure to create it is only logged, and
                // the write below then fails and is logged too.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + _context.getPackageName() + "/Files";
                dir = new File(path);
                boolean success = true;
                if (!dir.exists()) {
                    success = dir.mkdirs();
                }
                if (!success) {
                    Log.e("dirCreate", "Directory not created");
                }

                // Example: firm 5 and head "A12" give ".../Files/5_A12.dat". An existing file with
                // that name is overwritten.
                path = Environment.getExternalStorageDirectory() + "/Android/data/" + _context.getPackageName() + "/Files/" + String.valueOf(document.get_head().get_firm()) + "_" + String.valueOf(document.get_head().get_head()) + ".dat";
                // getBytes() uses the platform default charset. A write failure is only logged and
                // the upload goes on with whatever is on disk. If no file exists, opening it below
                // throws and the method returns null.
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

                // The file is read again on each attempt, with one read call into an array sized
                // from its length.
                byte[] data = new byte[(int) file.length()];
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    fileInputStream.read(data);
                }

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
                // The server always receives this fixed name, not the firm_head name used on the
                // device.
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
                    // Every failure, including server-reported errors, keeps only its message.
                    resString = e.getMessage();
                }

            }

            return resString;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Asks the server for print labels already stored for one product on one document. The
     * document is identified by head number, firm and type, and the product by code and type.
     * Unlike the methods with an early return, the offline case assigns the error response and
     * falls through to the single return.
     */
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

    /**
     * Sends the labels as one JSON string made by Gson from the PrintLabel object. Returns the
     * wrapped reply or the last error response.
     */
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
                // Gson names the JSON keys after the Java fields unless they are annotated, so
                // renaming a field in PrintLabel changes what the server receives.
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

    /**
     * Asks the server for the last fiscal document number of a firm on this terminal, passing step
     * through unchanged.
     */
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
                // For any other ERP id, this parameter is sent with a null value.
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

    /**
     * Fetches the fiscal service URL. It always uses the plain transport on _unsecureURL, whatever
     * _secureWebAccess says. Failures are reported with the bare exception message rather than
     * through WebServiceException.
     */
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
                    // Plain transport only, although the SSL factory is still installed first.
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

    /**
     * Same request as getFiscalSiLastDocumentNumber against the HR operation, except that an
     * offline device returns at once.
     */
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
            // As in the SI variant, the ERP document id is sent only for ERP id 301 and is null
            // otherwise.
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

    /**
     * Fetches the HR fiscal URL. Like getSIFiscalURL, it always uses the plain transport and
     * returns bare exception messages.
     */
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
    /**
     * Sends one invoice, identified by firm, head and document type, together with its Gson JSON,
     * over the plain transport only. Returns the wrapped reply or the last bare error message.
     */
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
            // Gson serializes racunType by its field names. A null racunType becomes the JSON text
            // "null".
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

    /**
     * Closes the stream and ignores IOException, so cleanup never replaces the error message being
     * returned. A null stream would still throw NullPointerException.
     */
    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Builds a string of the requested length from the 36 digits and lower-case letters, each
     * chosen uniformly with java.util.Random. A length of zero gives "", and a negative length
     * makes the StringBuilder constructor throw.
     */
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

    /**
     * Posts a JSON object with a one-million-character random payload to a fixed REST endpoint. It
     * prints the reply or the status message, and returns "Processed..." followed by the number of
     * characters read. Errors are printed and still reach that return, so "Processed...0" covers
     * both an empty reply and a failure.
     */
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
            // Connect and read limits of 10 seconds each, independent of
            // _webServiceRequestTimeOut.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            // Send post request
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Host","android.schoolportal.gr");
            // connect() only opens the connection. The body is written afterwards through
            // getOutputStream.
            urlConnection.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("details", "JIHAAAA!");
            jsonParam.put("payload", getRandomString(1000000));

            OutputStreamWriter out = new   OutputStreamWriter(
                    urlConnection.getOutputStream());
            out.write(jsonParam.toString());
            out.close();

            // getResponseCode() completes the request and waits for the server's status.
            int HttpResult = urlConnection.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Each line is stored with "\n", so the returned count includes one extra
                    // character per line.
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

        // Reached on success, on a non-OK status and after a caught exception alike.
        return "Processed..." + sb.length();
    }

    /**
     * Same exchange as the large variant, but with the instance's 500-character payload and a
     * different endpoint path. Returns "OK" plus the reply length, "ERROR:" plus the status code
     * (for example "ERROR:404"), or "" when an exception occurs.
     */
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

    /**
     * Asks for a stock forecast of one item in one warehouse of a firm on a given date, sending
     * the date through MarshalDate.
     */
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
            // A null date is replaced by the current time, as in getSerialDetails.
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
        // Defaults to running the version check, which is why almost every request triggers a
        // GetMandatoryApkVersionWithUri call while its header is built.
        return (buildAuthHeader(false));
    }

    /**
     * Builds the AuthHeader SOAP element, optionally running the mandatory-version request first.
     * That request's outcome only updates cached preferences and never changes the header built
     * here.
     */
    private Element buildAuthHeader(boolean ignoreMandatoryVersionCheck)
    {
        if (!ignoreMandatoryVersionCheck)
        {
            GetMandatoryApkVersionWithUri();
        }

        // ANDROID_ID fills the deviceID element.
        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Element h = new Element().createElement("http://garleno.si/MobosWebService/", "AuthHeader");
        Element username = new Element().createElement("http://garleno.si/MobosWebService/", "user");
        // The child order is user, pass, applicationID, deviceID, appVersion, deviceInfo. The
        // credentials are empty strings when password protection is off.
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
        // Same check as the single-flag overload. The version request still uses this instance's
        // settings, not customSetting.
        if (!ignoreMandatoryVersionCheck)
        {
            GetMandatoryApkVersionWithUri();
        }

        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Element h = new Element().createElement("http://garleno.si/MobosWebService/", "AuthHeader");
        Element username = new Element().createElement("http://garleno.si/MobosWebService/", "user");
        // The protection flag comes from this instance, while the credentials come from
        // customSetting.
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

        // This header ends after appVersion and has no deviceInfo element.
        return h;
    }

    private String getAppVersion()
    {
        // Returns "v" plus versionName, for example "v2.3". A null versionName gives "vnull", a
        // null PackageManager gives a fixed text, and a missing package gives
        // "NameNotFoundException".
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

    private String getDeviceInfo() {
        try {
            // Example: manufacturer "M", model "X1" and release "13" give "M X1 - 13". "/" is
            // returned if formatting throws.
            return String.format("%s %s - %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
        } catch (Exception e) {
            return "/";
        }
    }

    /**
     * Fetches custom information on a product for this terminal. There is no network check, and
     * the plain transport on _unsecureURL is always used. Returns the wrapped reply or the last
     * bare exception message.
     */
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
            // Registers CustomProductInfo for that reply type. The code still casts the response
            // to SoapObject and wraps it.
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

    /**
     * Fetches the customer's past document heads for this terminal, with the usual offline check,
     * transport choice and last-error result.
     */
    public WebServiceResponse getHistoryHeadsForCustomer(String customerCode, int terminalIdx) {
        WebServiceResponse wsResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");
        // The non-short-circuit & evaluates both operands, but the outcome equals that of && here
        // because the right side has no side effects.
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
            // MarshalDate is registered even though no request parameter is a date.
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
    
    /**
     * Same pattern as getHistoryHeadsForCustomer, for the positions of one document head. The
     * PropertyInfo variable named after the customer code carries documentHead.
     */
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
    
    /**
     * Same pattern, filtered by both customer code and product code.
     */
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
    
    /**
     * Same pattern, returning the customer's open items.
     */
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
}
