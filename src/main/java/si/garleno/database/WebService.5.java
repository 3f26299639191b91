package si.garleno.database;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.ServerTime;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;


/**
 * SOAP client for the service namespace used below. Every call builds a fresh request and envelope
 * and sends credentials both as an HTTP Basic header and as a SOAP header from buildAuthHeader.
 */
public class WebService {

	public String _unsecureURL;
	public String _webDomain;
	public String _webPath;
	public String _webName;
	public String _webUser;
	public String _webPass;
	public String _selectedDatabase;
	public int _webServiceRequestTimeOut;
	boolean _secureWebAccess;
	private Context _context;
	/**
	 * Number of attempts each retrying method makes. At zero or below no request is sent, and
	 * those methods return null.
	 */
	int repeatCount;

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
			String soapAction = "http://mobos.example/MobosWebService/" + methodName;
			SoapObject Request = new SoapObject("http://mobos.example/MobosWebService/", methodName);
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
					wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Avtentikacija uporabnika na strežniku ni uspela!"+CommonFunctions.getExceptionMessage(e));
				}else{
					wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Povezava s strežnikom ni uspela. Preverite povezavo in pot do strežnika."+CommonFunctions.getExceptionMessage(e));
				}
			} catch (Exception e) {
				wsResponse = WebServiceResponse.newInstanceWithErrorMessage("Shranjevanje GCM registracije na strežniku ni uspelo" + CommonFunctions.getExceptionMessage(e));
			}
		}

		return wsResponse;

	}

    public WebServiceResponse SendMessageReadConfirmation(Integer messageIdx){
        WebServiceResponse wsResponse = null;

		if(!CommonFunctions.isNetworkAvailable(_context) && _context != null){
			return WebServiceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_network_not_available));
		}

        for (int r = 0; r < repeatCount; r++) {

            String methodName = "sendGCMConfirmation";
            String soapAction = "http://mobos.example/MobosWebService/" + methodName;
            SoapObject Request = new SoapObject("http://mobos.example/MobosWebService/", methodName);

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

			file = new File(DbComm.getDatabasePath_v2(_context, _selectedDatabase));
			// The whole file is held in one array. The long length is cast to int.
			data = new byte[(int) file.length()];

		} catch (Exception e) {
			return false;
		}

		try {
			new FileInputStream(file).read(data);
		} catch (Exception e) {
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
			soapAction = "http://mobos.example/MobosWebService/" + methodName;
			Request = new SoapObject("http://mobos.example/MobosWebService/", methodName);

			PropertyInfo piDatabase = new PropertyInfo();
			piDatabase.setName("fileBinArray");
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
			File file = new File(DbComm.getDatabasePath_v2(_context, filename));
			fileLength = file.length();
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
				if (currentChunk == 0)
					numberOfBytesToRead = (int) fileLength;
				else
					numberOfBytesToRead = (int) (fileLength - (currentChunk * chunkLen));

			}

			SoapSerializationEnvelope envelope;
			List<HeaderProperty> headerList;

			try {

				byte[] data = new byte[numberOfBytesToRead];
				fis.read(data, 0, numberOfBytesToRead);


				methodName = "SaveDatabaseToServer";
				soapAction = "http://mobos.example/MobosWebService/" + methodName;
				Request = new SoapObject("http://mobos.example/MobosWebService/", methodName);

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
				envelope.headerOut[0] = buildAuthHeader(false, connection);

			} catch (Exception e) {
				CommonFunctions.crashlyticsLog(e, "SendFileToWebServiceInChunks");
				return e.getMessage();
			}

			try {

				// Built with "/" between domain, path and name. This upload ignores
				// _secureWebAccess and the fields, and uses only the connection settings.
				String url = connection.get_webServiceDomain() + "/" + connection.get_webServicePath() + "/" + connection.get_webServiceName();
				int timeout = connection.get_webServiceTimeout();

				HttpTransportSE androidHttpTransport = new HttpTransportSE(url, timeout);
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
				return e.getMessage();
			}

		}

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
            String SOAP_ACTION = "http://mobos.example/MobosWebService/" + OPERATION_NAME;


            SoapObject Request = new SoapObject("http://mobos.example/MobosWebService/", OPERATION_NAME);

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

}
