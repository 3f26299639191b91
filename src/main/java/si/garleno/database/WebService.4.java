package si.garleno.database;

import android.content.Context;
import android.preference.PreferenceManager;
import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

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
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;

import si.garleno.R;
import si.garleno.domain.InventoryDocument;
import si.garleno.domain.MandatoryVersion;
import si.garleno.domain.WebServiceResponse;
import si.garleno.domain.WebServiceTerminalLicenceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.MyTrustManagerFactory;
import si.garleno.tlssocketfactory.TrustManager;

public class WebService {
	public String _unsecureURL;
	public String _webDomain;
	public String _webPath;
	public String _webName;
	public String _webUser;
	public String _webPass;
	public int _webServiceRequestTimeOut;
	boolean _secureWebAccess;
	boolean _passwordProtectedAccess;
	private Context _context;
	int repeatCount;

	
	public static class WebServiceException {
		public static String getMessage(Exception exception, String tag) {
			if (tag == null ) {
				tag = "NO TAG";
			}
			if (exception == null ) {
				return "Exception not available";
			}
			if ((exception instanceof HttpResponseException) ) {
				String errMessage = CommonFunctions.getExceptionMessage(exception);
				if (errMessage.contains("status: 401")) {
					return "Couldn't authenticate user on server." + errMessage;
				}
				else {
					return "Couldn't connect to server. Check connection and try again." + errMessage;
				}
			}
			else if ((exception instanceof ConnectException) || (exception instanceof SocketTimeoutException) || (exception instanceof UnknownHostException) || (exception instanceof SocketException)) {
				return CommonFunctions.getExceptionMessage(exception);
			}
			else {
				CommonFunctions.crashlyticsLog(exception, tag);
				return CommonFunctions.getExceptionMessage(exception);
			}
		}
	}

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
				if (wsResponse.isError() && (wsResponse.getMessage() != null) && wsResponse.getMessage().contains("error 502:")) {
					wsResponse.setMessage(_context.getString(R.string.web_service_no_routing_information));
				}
				break;

			} 
			catch (UnknownHostException uhe) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));
			}
			catch (HttpResponseException hre) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage(_context.getString(R.string.web_service_http_404));
			}
			catch (EOFException efe) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Connectivity error:" + CommonFunctions.getExceptionMessage(efe));
			}
			catch (Exception ex) {
				wsResponse = WebServiceTerminalLicenceResponse.newInstanceWithErrorMessage("Internal error:" + CommonFunctions.getExceptionMessage(ex));
			}
		}
		return wsResponse;
	}
	
	public WebServiceResponse invOSSendChanges(InventoryDocument inventoryDocument) {
		WebServiceResponse wsResponse = null;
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
			je.printStackTrace();
		}
		
		PropertyInfo pi = new PropertyInfo();
		pi.setName("InventoryDocument");
		pi.setValue(jsonInventoryDocument.toString());
		pi.setType(PropertyInfo.STRING_CLASS);
		Request.addProperty(pi);

		PropertyInfo terminalIdx = new PropertyInfo();
		terminalIdx.setName("terminalIdx");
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
		envelope.headerOut[0] = buildAuthHeader();
		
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
				wsResponse = WebServiceResponse.newInstanceWithErrorMessage(WebServiceException.getMessage(e, "invOSSendChanges"));
			}
		}
		return wsResponse;
	}

	
	public String GetMandatoryApkVersion() {
		String response = "";
		for (int i = 0; i < repeatCount; i++) {
			final String METHOD_NAME = "GetMandatoryApkVersion";
			final String SOAP_ACTION = "http://garleno.si/MobosWebService/GetMandatoryApkVersion";
			final String NAMESPACE = "http://garleno.si/MobosWebService/";
			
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
				break;
			} 
			catch (HttpResponseException hre) {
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
				response = MandatoryVersion.newInstanceFromResponse(result);
				repeatCount = 3;
			} 
			catch (HttpResponseException hre) {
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
				CommonFunctions.PreferencesPutString(_context, "mandatory_version_uri" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""), response.get_uri());
				CommonFunctions.PreferencesPutString(_context, "mandatory_version" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""), response.get_version());
			}
			else {
				CommonFunctions.PreferencesRemoveKey(_context, "mandatory_version_uri" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""));		
				CommonFunctions.PreferencesRemoveKey(_context, "mandatory_version" + PreferenceManager.getDefaultSharedPreferences(_context).getString("selected_database", ""));		
			}
			if (response != null) {
				if ((response.get_error() != null) && !response.get_error().trim().isEmpty()) {
					CommonFunctions.crashlyticsLogWarning("MANDATORY_CHECK", response.get_error().trim());
				}
			}
		}
		catch (Exception e) {
			CommonFunctions.crashlyticsLog(e, "MandatoryApkVersionWith");
		}

	
	}
}
