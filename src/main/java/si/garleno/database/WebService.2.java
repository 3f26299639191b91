package si.garleno.database;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.kxml2.kdom.Element;
import si.garleno.domain.BData;
import si.garleno.domain.Document;
import si.garleno.domain.ErpHeads;
import si.garleno.domain.HeadLinkErpHeads;
import si.garleno.domain.Position;
import si.garleno.domain.StockProductPair;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.MyTrustManagerFactory;

public class WebService {
	
	private Context _context = null;
	public String _webDomain;
	public String _webPath;
	public String _webName;
	public String _unsecureURL;
	boolean _secureWebAccess = false;
	public int _webServiceRequestTimeOut;
	int repeatCount;
	public String _webUser;
	public String _webPass;

	public String sendDocument(Document document) {
		int counter = 0;
		String resString = "";
		String namespace = "http://webservice.example/MobosWebService/";
		String methodName = "SendJSONDocumentToPC";
		String soapAction = "";
		try {

			
			if (document.get_head().get_docType() == 10025) {				
				optimiseStockInventoryDocument(document);
				
			}

			while (counter < repeatCount) {
				DbComm dbComm = new DbComm(_context);
				int firmIdx = document.get_head().get_firm();
				int firmType = dbComm.getCompanyID(firmIdx);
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
				try {
					JSONObject jsonHead = CommonFunctions.getJSONFromClass(document.get_head());
					if (jsonHead == null) {
						throw new Exception("JSON Head Conversion failed (getJSONFromClass)");
					}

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
					for (int i = 0; i < document.get_positions().size(); i++) {
						((Position)document.get_positions().get(i)).set_docType(document.get_head().get_docType());
						((Position)document.get_positions().get(i)).set_firm(document.get_head().get_firm());
						((Position)document.get_positions().get(i)).set_head(document.get_head().get_head());
						((Position)document.get_positions().get(i)).set_userIdx(document.get_head().get_userIdx());
						
						((Position)document.get_positions().get(i)).set_notes(((Position)document.get_positions().get(i)).get_notes());
						JSONObject jsonPosition = CommonFunctions.getJSONFromClass(document.get_positions().get(i));
						if (jsonPosition == null) {
							throw new Exception("JSON Position Conversion failed (getJSONFromClass)");
						}
						jsonPosition.put("Code", ((Position) document.get_positions().get(i)).get_product().get_code());
						jsonPosition.put("Type", ((Position) document.get_positions().get(i)).get_product().get_type());
						positions.put(jsonPosition);
					}
					
					HashMap<String, Position> aggregatedPositions = new HashMap<>();
					if (document.getStockProductPairs() != null) {
						for (int i = 0; i < document.getStockProductPairs().size(); i++) {
							((StockProductPair) document.getStockProductPairs().get(i)).get_stock().set_userIdx(document.get_head().get_userIdx());
							JSONObject jsonStock = CommonFunctions.getJSONFromClass(((StockProductPair) document.getStockProductPairs().get(i)).get_stock());
							if (jsonStock == null) {
								throw new Exception("JSON Stock Conversion failed (getJSONFromClass)");
							}
							jsonStock.put("ObjectCode", ((StockProductPair) document.getStockProductPairs().get(i)).get_product().get_code());
							jsonStock.put("ObjectFirm", ((StockProductPair) document.getStockProductPairs().get(i)).get_product().get_firm());
							jsonStock.put("ObjectType", ((StockProductPair) document.getStockProductPairs().get(i)).get_product().get_type());
							jsonStock.put("ObjectUnit1", ((StockProductPair) document.getStockProductPairs().get(i)).get_product().get_unitType());
							jsonStock.put("ObjectUnit2", ((StockProductPair) document.getStockProductPairs().get(i)).get_product().get_packUnitType());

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
					if (document.get_head().get_customer() != null && document.get_head().get_customer().get_status() == 4) {
						customer = CommonFunctions.getJSONFromClass(document.get_head().get_customer());
						if (customer == null) {
							throw new Exception("JSON Customer Conversion failed (getJSONFromClass)");
						}
					}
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
				pi1.setValue(documents.toString());
				pi1.setType(PropertyInfo.STRING_CLASS);
				document_rpc.addProperty(pi1);

				PropertyInfo pi2 = new PropertyInfo();
				pi2.setName("terminalIdx");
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
					boolean error = Boolean.parseBoolean(response.getProperty("error").toString());
					if (error) {
						String errorMessage = response.getProperty("errorMessage").toString();
						throw new Exception(errorMessage);
					}

					return "";
				} catch (SocketTimeoutException e) {
					resString = "No connection - " + e;

				} catch (Exception ex) {
					resString = ex.getMessage();
				}
				counter++;
			}

			return resString;
		} catch (Exception ex) {
			return null;
		}
	}

	
}
