/*
 * Fiscalises sales documents and business premises with a remote fiscal service, using background
 * tasks. SendBusinessPremise and SendInvoice each show an optional progress dialog, do their
 * network work in doInBackground, and pass the listener a non-null response, with any failure
 * carried in its Error field. SendInvoice first resends the stored backlog of unfiscalised
 * documents for the terminal and user, then sends the passed documents singly or as a batch. For
 * each document it reconciles the invoice number between a server counter and a local counter,
 * keeps the invoice as JSON, computes a ZOI and, once acknowledged, stores the EOR in the
 * document's HeadFiscalSi row. The static documentIsOpen flag is shared by every SendInvoice task
 * and decides whether openDocument may close heads. SendEcho posts a fixed SOAP echo request and
 * shows the reply as a toast.
 */
package si.garleno.fiscalsi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.Head;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.User;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class FiscalSI {
	public static final int USER_TAX_NUMBER_LENGTH = 8;
	public static final String KOPIJA_STRING = "KOPIJA";
	static final int STEP_NONE = 0;
	static final int STEP_UP = 1;
	static final int STEP_DOWN = -1;

	/**
	 * Shared by all SendInvoice instances because it is static. doInBackground resets it to false
	 * before the backlog and again before the passed documents, and openDocument sets it from the
	 * outcome of each head update.
	 */
	public static boolean documentIsOpen = false;
	

	/**
	 * Sends one business premise record to the fiscal service on a background thread. Before
	 * sending, it stamps the record with the tax number taken from the stored certificate data.
	 */
	public static class SendBusinessPremise extends AsyncTask<FiscalSchemaSI.BusinessPremiseType, Void, FiscalSchemaSI.BusinessPremiseResponse> {
		private Context mContext;
		private ProgressDialog dialog;
		private SendBusinessPremiseListener mSendBusinessPremiseListener;
		
		/**
		 * A null progress dialog is allowed; no progress is shown in that case.
		 */
		public SendBusinessPremise(Context context, SendBusinessPremiseListener sendBusinessPremiseListener, ProgressDialog progressDialog) {
			mContext = context;
			mSendBusinessPremiseListener = sendBusinessPremiseListener;
			dialog = progressDialog;
		}
		
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}
		
		@Override
		protected FiscalSchemaSI.BusinessPremiseResponse doInBackground(FiscalSchemaSI.BusinessPremiseType... params) {
			FiscalSchemaSI.BusinessPremiseResponse result = null;
			
			if (params != null) {
				try {
					// Only a single premise is handled. A null array, an empty array or more than
					// one element falls through to the generic "Web service response is null"
					// error at the end.
					if (params.length == 1) {
						FiscalSchemaSI.BusinessPremiseType businessPremise = params[0];
						FiscalSchemaSI.CertData certData = SecuritySI.getCertData(mContext);
						if (certData == null) {
							result = new FiscalSchemaSI.BusinessPremiseResponse();
							result.Error = new FiscalSchemaSI.ErrorType(mContext.getString(R.string.fiscal_si_send_business_premise_no_cert_data_message));
							Log.e("SendSloBP DIB", "Send not successful. CertData is null");
							
							return result;
						}
						
						// This overwrites any tax number the caller set, so the premise always
						// carries the tax number of the certificate data sent with it.
						businessPremise.TaxNumber = certData.get_tax_number();
						
						WebServiceSI webServiceSI = new WebServiceSI(mContext);
						result = webServiceSI.sendBusinessPremise(businessPremise, certData);
						if (result != null) {
							if (result.Error != null) {
								Log.e("SendSloBP DIB", result.Error.ErrorMessage);
							}
							else {
								Log.i("SendSloBP DIB", "Business premise open/close successful");
							}
						}
					}
				}
				catch (Exception ex) {
					// Exceptions are turned into an error response instead of propagating, so
					// onPostExecute still runs. The message is the exception message, or its
					// toString when the message is null.
					result = new FiscalSchemaSI.BusinessPremiseResponse();
					result.Error = new FiscalSchemaSI.ErrorType(ex.getMessage() != null ? ex.getMessage() : ex.toString());
					CommonFunctions.crashlyticsLog(ex, "SendSloBP DIB");
				}
			}
			
			if (result == null) {
				result = new FiscalSchemaSI.BusinessPremiseResponse();
				result.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
				Log.e("SendSloBP DIB", "Send not successful. Response is null.");
			}
			
			return result;
		}
	
		@Override
		protected void onPostExecute(FiscalSchemaSI.BusinessPremiseResponse result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the listener is called, so the listener may open its
			// own UI without the progress dialog still showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (mSendBusinessPremiseListener != null) {
				mSendBusinessPremiseListener.onSendBusinessPremiseFinish(result);
			}
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		//LISTENER
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		public interface SendBusinessPremiseListener {
			void onSendBusinessPremiseFinish(FiscalSchemaSI.BusinessPremiseResponse result);
		}
	}
	
	/**
	 * Fiscalises invoices. Documents with a stored invoice JSON are resubmitted, and new ones are
	 * built from their heads. In offline mode, sendSingleInvoice numbers a document and stores it
	 * locally with a ZOI but does not contact the fiscal service.
	 */
	public static class SendInvoice extends AsyncTask<Document, Void, FiscalSchemaSI.InvoiceResponse> {
		private Context mContext;
		private ProgressDialog mDialog;
		private SendInvoiceListener mSendInvoiceListener;
		private DocInfo mDocInfo;
		private User mUser;
		private DbCommFiscalSI mDbFiscalSi;
		/**
		 * sendNotFiscaledClosedDocuments changes this for its own duration and restores it
		 * afterwards. sendBatchInvoices forces it to false and does not restore it.
		 */
		private boolean mOfflineMode = false;
		
		/**
		 * The four fields below are set only by the second constructor. openDocument needs
		 * mActivity and mDb to close any head.
		 */
		private DbComm mDb;
		private Head mHeadIssue;
		private Head mHeadReceive;
		private Activity mActivity;
		
		/**
		 * With this constructor mDb and mActivity stay null, so openDocument returns false and
		 * never changes a head's status.
		 */
		public SendInvoice(Context context, SendInvoiceListener sendInvoiceListener, DocInfo docInfo, ProgressDialog progressDialog) {
			mContext = context;
			mSendInvoiceListener = sendInvoiceListener;
			mDialog = progressDialog;
			mDocInfo = docInfo;
			
			mDbFiscalSi = new DbCommFiscalSI(mContext);
		}
		
		public SendInvoice(Context context, SendInvoiceListener sendInvoiceListener, DocInfo docInfo, ProgressDialog progressDialog, DbComm db, Head headIssue, Head headReceive, Activity activity) {
			mContext = context;
			mSendInvoiceListener = sendInvoiceListener;
			mDialog = progressDialog;
			mDocInfo = docInfo;
			
			mDbFiscalSi = new DbCommFiscalSI(mContext);
			mDb = db;
			mHeadIssue = headIssue;
			mHeadReceive = headReceive;
			mActivity = activity;
		}

		/**
		 * Fallback user for documents whose userIdx is null or has no local user record.
		 */
		public void setUser(User user) {
			mUser = user;
		}
		
		public void setOfflineMode(boolean offlineMode) {
			mOfflineMode = offlineMode;
		}
		
		@Override
		protected void onPreExecute() {
			if (mDialog != null) {
				mDialog.show();
			}
		}

		@Override
		protected FiscalSchemaSI.InvoiceResponse doInBackground(Document... params) {
			FiscalSchemaSI.InvoiceResponse result = null;
			
			if (params != null) {
				
				try {
					// Reset so that the first fiscalised backlog document can close its heads.
					FiscalSI.documentIsOpen = false;
					
					//GET CERTIFICATE DATA
					FiscalSchemaSI.CertData certData = SecuritySI.getCertData(mContext);
					if (certData == null) {
						result = new FiscalSchemaSI.InvoiceResponse();
						result.Error = new FiscalSchemaSI.ErrorType(mContext.getString(R.string.fiscal_si_send_invoice_fiscal_no_cert_data_message));
						Log.e("SendSloInvoice DIB", "Send not successful. CertData is null.");
						
						return result;
					}
					
					//CHECK CERTIFICATE EXPIRATION
					String fiscalMessage = CommonFunctions.checkIfFiscalCertificateIsExpired(mContext, certData.get_alias());
					// A non-empty message means the certificate check failed. Nothing is sent
					// then, not even the backlog.
					if (!TextUtils.isEmpty(fiscalMessage)) {
						result = new FiscalSchemaSI.InvoiceResponse();
						result.Error = new FiscalSchemaSI.ErrorType(fiscalMessage);
						Log.e("isCertificateExpired", fiscalMessage);
						
						return result;
					}

					//PREVERI ČE S REDNE ZAKLJUČIT ZAOSTALE HEAD_FISCAL_SI DOKUMENTE za pošiljanje poleg podanega dokumenta
					LinkedList<Document> frameDocumentList = mDbFiscalSi.getAllNotFiscaledDocuments(mDocInfo.get_terminalIdx(), mDocInfo.get_userIdx());
					// The backlog goes out with the task's current offline mode. With no documents
					// passed, a clean backlog returns an empty success, while a failed backlog
					// matches neither branch below and ends as the generic null-response error.
					// When documents are passed, the backlog outcome is not carried into the
					// result.
					FiscalSchemaSI.InvoiceResponse frameResult = sendNotFiscaledClosedDocuments(frameDocumentList, certData, mOfflineMode);
					// Reset again so that the passed documents can also close heads once, even if
					// the backlog already set the flag.
					FiscalSI.documentIsOpen = false;
					if (frameResult.Error == null && params.length == 0) {
						result = new FiscalSchemaSI.InvoiceResponse();
						return result;
					}
					
					////////////////////////////////////////////////////////////////////////////////////////////////////
					//POŠILJANJE VSEH IZBRANIH DOKUMENTOV
					////////////////////////////////////////////////////////////////////////////////////////////////////
					
					if (params.length == 1) {
						//POŠILJANJE ENEGA DOKUMENTA
						Document currentDocument = params[0];
						result = sendSingleInvoice(currentDocument, certData);
					}
					else if (params.length > 1) {
						////////////////////////////////////////////////////////////////////////////////////////////////////
						//POŠILJANJE BATCH DOKUMENTOV
						////////////////////////////////////////////////////////////////////////////////////////////////////
						LinkedList<Document> documentList = new LinkedList<Document>(Arrays.asList(params));
						// After this call mOfflineMode stays false for the rest of this task.
						FiscalSchemaSI.InvoiceListResponse response = sendBatchInvoices(documentList, certData);
						// The list response is reduced to a single invoice response. On success
						// that response carries no UniqueInvoiceID.
						if (response.Error == null) {
							result = new FiscalSchemaSI.InvoiceResponse();
						}
						else {
							result = new FiscalSchemaSI.InvoiceResponse();
							result.Error = response.Error;
						}
					}
				}
				catch (Exception ex) {
					result = new FiscalSchemaSI.InvoiceResponse();
					result.Error = new FiscalSchemaSI.ErrorType(ex.getMessage() != null ? ex.getMessage() : ex.toString());
					CommonFunctions.crashlyticsLog(ex, "SendSloInvoice DIB");
				}
			}
			
			if (result == null) {
				result = new FiscalSchemaSI.InvoiceResponse();
				result.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
				Log.e("SendSloInvoice DIB", "Send not successful. Response is null.");
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(FiscalSchemaSI.InvoiceResponse result) {		
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing()) {
				// Any exception from dismiss is only logged, so the listener is still notified.
				try {
					mDialog.dismiss();
				}
				catch (Exception ex) {
					CommonFunctions.crashlyticsLog(ex, "onPostExecute");
				}
			}
			if (mSendInvoiceListener != null) {
				mSendInvoiceListener.onSendInvoiceFinish(result);
			}
		}
		
		/**
		 * Returns the locally stored user for the index. When the index is null or not found, it
		 * returns mUser, which is null if setUser was never called.
		 */
		private User getCurrentDocUser(Integer userIdx) {
			User currentUser = null;
			
			if (userIdx == null) {
				currentUser = null;
			}
			else {
				currentUser = mDbFiscalSi.getUser(userIdx);
			}
			if (currentUser == null) {
				currentUser = mUser;
			}
			
			return currentUser; 
		}
		
		/**
		 * Builds per-document routing data. The terminal comes from the task's DocInfo, the
		 * document type, user and firm come from the document's head, and the ERPId is looked up
		 * by firm.
		 */
		private DocInfo createCurrentDocInfo(Document document) {
			DocInfo tempDocInfo = new DocInfo();
			tempDocInfo.set_erpDocIdd(document.get_erpDocIdd());
			tempDocInfo.set_docType(document.get_head().get_docType());
			tempDocInfo.set_terminalIdx(mDocInfo.get_terminalIdx());
			tempDocInfo.set_userIdx(document.get_head().get_userIdx());
			tempDocInfo.set_firm(document.get_head().get_firm());
			tempDocInfo.set_ERPId(mDbFiscalSi.getERPId(document.get_head().get_firm()));
			
			return tempDocInfo;
		}
		
		//FISCAL-SI PART
		private void setFiscalSiData(Document document) {
			//SET DATA FOR FISCAL ZOI SI (HeadFiscalSi)
			HeadFiscalSi headFiscalSi = mDbFiscalSi.getHeadFiscalSi(document.get_head());
			// With no stored row, a new one is built from the head and stamped with the current
			// time. The identifier copied into it is the one setFiscalSiIdentifier just put on the
			// head. A stored row without an EOR instead pushes its saved numbers back onto the
			// head, so a resubmission keeps its original identifier, and it is marked as a
			// subsequent submit. A stored row that already has an EOR is left as it is.
			if (headFiscalSi == null) {
				headFiscalSi = new HeadFiscalSi();
				headFiscalSi.set_head(document.get_head().get_head());
				headFiscalSi.set_firm(document.get_head().get_firm());
				headFiscalSi.set_docType(document.get_head().get_docType());
				headFiscalSi.set_issueDT(Calendar.getInstance().getTime());
				
				if (document.get_head().get_fiscal_si_identifier() != null) {
					headFiscalSi.set_businessPremise(document.get_head().get_fiscal_si_identifier().BusinessPremiseID);
					headFiscalSi.set_electronicDevice(document.get_head().get_fiscal_si_identifier().ElectronicDeviceID);
					headFiscalSi.set_invoiceNumber(document.get_head().get_fiscal_si_identifier().InvoiceNumber);
				}
			}
			else {
				if (headFiscalSi.get_eor() == null) {
					FiscalSchemaSI.IdentifierType identifier = new FiscalSchemaSI.IdentifierType();
					identifier.BusinessPremiseID = headFiscalSi.get_businessPremise();
					identifier.ElectronicDeviceID = headFiscalSi.get_electronicDevice();
					identifier.InvoiceNumber = headFiscalSi.get_invoiceNumber();
					
					document.get_head().set_fiscal_si_identifier(identifier);
					headFiscalSi.set_subsequentSubmit(1);
				}
			}
			
			document.set_headFiscalSi(headFiscalSi);
		}
		
		private WebServiceResponse setFiscalSiIdentifier(Document document, DocInfo docInfo) {
			try {
				WebService webService = new WebService(mContext);
				// Both counters are read with an increment of 0, so only the last used numbers are
				// fetched. If the local counter is ahead, the server is asked to raise its counter
				// by the difference; if the server is ahead, the local counter is raised by it.
				// Example: server 45 and local 43 raises local by 2, and the new invoice number
				// becomes 46.
				WebServiceResponse result = webService.getFiscalSiLastDocumentNumber(docInfo, 0);
				Integer lastOfflineNumber = mDbFiscalSi.getNextFiscalSiNumber(docInfo, 0);
				
				if (result.is_error() == false && lastOfflineNumber != null) {
					if (lastOfflineNumber > result.get_response_int()) {
						result = webService.getFiscalSiLastDocumentNumber(docInfo, lastOfflineNumber - result.get_response_int());
					}
					else if (result.get_response_int() != lastOfflineNumber) {
						lastOfflineNumber = mDbFiscalSi.getNextFiscalSiNumber(docInfo, result.get_response_int() - lastOfflineNumber);
					}
				}
				// In offline mode a server error is replaced by the local counter, so numbering
				// continues from the device alone.
				if (result.is_error() && mOfflineMode && lastOfflineNumber != null) {
					result.set_error(false);
					result.set_response_int(lastOfflineNumber);
				}
				
				if (result.is_error()) {
					return result;
				}
				else {
					// A new identifier is built only when the document has no stored row. Callers
					// reload the row from the database first, so documents that were numbered
					// before keep their number.
					if (document.get_headFiscalSi() == null) {
						FiscalSchemaSI.IdentifierType identifier = new FiscalSchemaSI.IdentifierType();
						identifier.BusinessPremiseID = UtilFiscalSI.getBusinessPremiseId(mContext);
						// For this ERPId, the device ID is the first three characters of
						// erpDocIdd. A shorter erpDocIdd makes substring throw, and the catch
						// below returns that as an error response.
						if (docInfo.get_ERPId() == 301) {
							identifier.ElectronicDeviceID = String.valueOf(docInfo.get_erpDocIdd().substring(0, 3));
						}
						else {										//vse ostale firme
							identifier.ElectronicDeviceID = String.valueOf(docInfo.get_terminalIdx());
						}
						// The invoice number is the last number plus one, for example 46 when the
						// response is 45.
						identifier.InvoiceNumber = String.valueOf(result.get_response_int() + 1);
						
						document.get_head().set_fiscal_si_identifier(identifier);
					}
					
					return result;
				}
				
			}
			catch (Exception ex) {
				return WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(ex));
			}
		}
		
		/* Prejme št. in povIŠŠa LastDocNumber. */
		private WebServiceResponse raiseFiscalSiIdentifier(DocInfo docInfo) {
			// Raises the server counter by one, and the local counter by one only if the server
			// call succeeded. The local call's return value is not checked, and the server's
			// response is returned as it is.
			WebService webService = new WebService(mContext);
			WebServiceResponse result = webService.getFiscalSiLastDocumentNumber(docInfo, 1);
			if (result.is_error() == false) {
				mDbFiscalSi.getNextFiscalSiNumber(docInfo, 1);
			}
			
			return result;
		}
		
		/**
		 * Inserts or updates the document's HeadFiscalSi, depending on whether a row already
		 * exists for the head. document.get_headFiscalSi() must be non-null.
		 */
		private void mergeHeadFiscalSi(Document document) {
			if (mDbFiscalSi.getHeadFiscalSi(document.get_head()) == null) {
				mDbFiscalSi.insertHeadFiscalSi(document.get_headFiscalSi());
			}
			else {
				mDbFiscalSi.updateHeadFiscalSi(document.get_headFiscalSi());
			}
			
			// Closing the document needs a non-empty ZOI. It runs at most once for the backlog and
			// once for the passed documents, while the shared flag is false.
			if (document.get_headFiscalSi().get_zoi() != null && document.get_headFiscalSi().get_zoi().equals("") == false) {
				if (documentIsOpen == false) {
					openDocument(document);
				}
			}
		}
		
		/**
		 * Sets status 2 (closed) on the issue head, the receive head and the document's own head, in
		 * that order, so the fiscalised document can be sent or, without its EOR, is fiscalised again
		 * with the closed documents. It returns true once the GPS step passes, even if some heads
		 * were not updated. The flag ends up reflecting the last head processed.
		 */
		private boolean openDocument (Document document) {
			if (mContext != null) {
				ArrayList<Head> sameSerialHeadList = new ArrayList<Head>();
				if (mHeadIssue != null) {
					sameSerialHeadList.add(mHeadIssue);
				}
				if (mHeadReceive != null) {
					sameSerialHeadList.add(mHeadReceive);
				}
				sameSerialHeadList.add(document.get_head());
				
				ArrayList<String> headNotClosedList = new ArrayList<String>();				//seznam neuspešno zaključenih GLAV
				
				if (mActivity != null) {
					if (mDb != null) {
						// If the GPS step fails, no head is touched and false is returned.
						if (CommonFunctions.turnGPSOn(mActivity, mDb, mDocInfo, document.get_head())) {
							for (Head currentHead : sameSerialHeadList) {
								int previousDocStatus = currentHead.get_status();
								
								// Each head is first set to closed in memory and then written
								// through mDb.
								currentHead.set_status(IFC.DOCUMENT_STATUS.CLOSED);
								currentHead.set_dTLastChange(Calendar.getInstance().getTime());
								int status = mDb.updateHead(currentHead);
								if (status == 1) {
									documentIsOpen = true;
								}
								else {
									// On a failed update the previous status is restored in
									// memory. Unless updateHead returned -2, it is also written
									// back.
									currentHead.set_status(previousDocStatus);
									if (status != -2) {
										mDb.updateHead(currentHead);
									}
									headNotClosedList.add(currentHead.get_head());
									documentIsOpen = false;
								}
							}
							
							return true;
						}
					}
				}
			}
			return false;
		}
		
		/**
		 * An empty list returns success and a null list returns a "No documents" error. Both
		 * return before offline mode is changed. The finally block restores the caller's offline
		 * mode even on the early returns inside the try, and it also undoes the forced false from
		 * sendBatchInvoices.
		 */
		public FiscalSchemaSI.InvoiceResponse sendNotFiscaledClosedDocuments(LinkedList<Document> documentList, FiscalSchemaSI.CertData certData, boolean offlineMode) {
			FiscalSchemaSI.InvoiceResponse result = null;
			boolean previousOfflineMode = mOfflineMode;
			
			try {
				if (documentList != null) {
					if (documentList.size() == 0) {
						result = new FiscalSchemaSI.InvoiceResponse();
						return result;
					}
					
					mOfflineMode = offlineMode;
					
					if (documentList.size() == 1) {
						result = sendSingleInvoice(documentList.get(0), certData);
						return result;
					}
					else {
						//documents without invoice number are sent one after another
						boolean sendOneAfterAnother = false;
						for (Document document : documentList) {
							// A single document without a stored row or invoice number is enough
							// to send the whole list one by one instead of as a batch.
							if (document.get_headFiscalSi() == null || document.get_headFiscalSi().get_invoiceNumber() == null) {
								sendOneAfterAnother = true;

								break;
							}
						}
						if (sendOneAfterAnother) {
							for (Document currentDocument : documentList) {
								// Sending stops at the first error. Documents before it have
								// already been fiscalised or stored, and the ones after it are
								// left for a later run.
								result = sendSingleInvoice(currentDocument, certData);
								if (result.Error != null) {
									return result;
								}
							}
							result = new FiscalSchemaSI.InvoiceResponse();
							return result;
						}
						else {
							FiscalSchemaSI.InvoiceListResponse listResponse =  sendBatchInvoices(documentList, certData);
							if (listResponse.Error == null) {
								result = new FiscalSchemaSI.InvoiceResponse();
							}
							else {
								result = new FiscalSchemaSI.InvoiceResponse();
								result.Error = listResponse.Error;
							}
							return result;
						}
					}
				}
				
				result = new FiscalSchemaSI.InvoiceResponse();
				result.Error = new FiscalSchemaSI.ErrorType("No documents");
			}
			finally {
				mOfflineMode = previousOfflineMode;
			}
			
			return result;
		}
		
		private FiscalSchemaSI.InvoiceResponse sendSingleInvoice(Document currentDocument, FiscalSchemaSI.CertData certData) {
			FiscalSchemaSI.InvoiceResponse result = null;
			
			try {
				User currentUser = getCurrentDocUser(currentDocument.get_head().get_userIdx());
				DocInfo tempDocInfo = createCurrentDocInfo(currentDocument);
				
				// The stored row replaces any in-memory one, so every decision below uses the
				// persisted state, or null for a never-stored document.
				currentDocument.set_headFiscalSi(mDbFiscalSi.getHeadFiscalSi(currentDocument.get_head()));
				// This is captured before setFiscalSiIdentifier runs. In offline mode it decides
				// whether this document still has to consume a local number.
				boolean invoiceNumberIsAlreadySetted = false;
				if (currentDocument.get_headFiscalSi() != null && currentDocument.get_headFiscalSi().get_invoiceNumber() != null) {
					invoiceNumberIsAlreadySetted = true;
				}
				
				//GET LAST INVOICE NUMBER (IF ONLINE MODE) IN SET IDENTIFIER ++1
				WebServiceResponse webServiceResponse = setFiscalSiIdentifier(currentDocument, tempDocInfo);
				if (webServiceResponse == null || webServiceResponse.is_error()) {
					result = new FiscalSchemaSI.InvoiceResponse();
					result.Error = new FiscalSchemaSI.ErrorType(webServiceResponse == null ? "Document number not received" : webServiceResponse.get_error_message());
					
					Log.e("SendSloInvoice DIB", String.format("Send not successful. LastDocNumber not received: %s", result.Error));
					
					return result;
				}
				
				//TEST FOR ACKNOWLEDGEMENT FROM THE FISCAL SERVER
				if (currentDocument.get_headFiscalSi() != null && currentDocument.get_headFiscalSi().get_eor() != null) {
					result = new FiscalSchemaSI.InvoiceResponse();
					result.UniqueInvoiceID = currentDocument.get_headFiscalSi().get_eor();
					
					return result;
				}
								
				boolean isNewDocument = false;
				FiscalSchemaSI.InvoiceType invoiceType = null;
				// Stored JSON is reused so that a resubmission sends the same invoice content.
				// SubsequentSubmit is always true here, because the row was set to 1 on the line
				// before.
				if (currentDocument.get_headFiscalSi() != null && currentDocument.get_headFiscalSi().get_invoiceJson() != null) {
					isNewDocument = false;
					invoiceType = new Gson().fromJson(currentDocument.get_headFiscalSi().get_invoiceJson(), FiscalSchemaSI.InvoiceType.class);
					currentDocument.get_headFiscalSi().set_subsequentSubmit(1);
					invoiceType.SubsequentSubmit = currentDocument.get_headFiscalSi().get_subsequentSubmit() == 1 ? true : false;
				}
				if (invoiceType == null) {
					isNewDocument = true;
					
					// A new document gets its HeadFiscalSi from setFiscalSiData before the invoice
					// is built. The JSON is saved before the rounding below, so it keeps the
					// unrounded amounts, and each later resend rounds them again.
					setFiscalSiData(currentDocument);

					invoiceType = UtilFiscalSI.getInvoiceType(currentDocument, currentUser, certData);
					if (invoiceType != null) {
						currentDocument.get_headFiscalSi().set_invoiceJson(new Gson().toJson(invoiceType));
					}
					
				}
				//PARSE INVOICE TO TWO DECIMALS
				for (FiscalSchemaSI.TaxesPerSellerType taxesPerSeller : invoiceType.TaxesPerSeller) {
					if (taxesPerSeller != null && taxesPerSeller.VAT != null) {
						for (FiscalSchemaSI.VATType vatType : taxesPerSeller.VAT) {
							if (vatType.TaxAmount != null) {
								vatType.TaxAmount = vatType.TaxAmount.setScale(2, RoundingMode.HALF_UP);
							}
						}
					}
				}
				if (invoiceType.PaymentAmount != null) {
					invoiceType.PaymentAmount = invoiceType.PaymentAmount.setScale(2, RoundingMode.HALF_UP);
				}
				if (invoiceType.ReturnsAmount != null) {
					invoiceType.ReturnsAmount = invoiceType.ReturnsAmount.setScale(2, RoundingMode.HALF_UP);
				}
				if (invoiceType.InvoiceAmount != null) {
					invoiceType.InvoiceAmount = invoiceType.InvoiceAmount.setScale(2, RoundingMode.HALF_UP);
				}
				
				//CALCULATE PROTECTED CODE ZOI
				UtilFiscalSI.calculatePrintCode_v2(currentDocument.get_headFiscalSi());
				
				//OFFLINE MODE: RAISE LAST OFFLINE NUMBER AND STORE THE DOCUMENT LOCALLY
				if (mOfflineMode) {
					// Only a document numbered for the first time raises the local counter, so a
					// retried offline document does not consume a second number.
					if (invoiceNumberIsAlreadySetted == false) {
						Integer lastOfflineNumber = mDbFiscalSi.getNextFiscalSiNumber(tempDocInfo, 1);
						if (lastOfflineNumber == null) {
							result = new FiscalSchemaSI.InvoiceResponse();
							result.Error = new FiscalSchemaSI.ErrorType("Last offline number not raised");
							
							Log.e("SendSloInvoice DIB", "Last offline number not raised");

							return result;
						}
					}
					
					// In offline mode the row is stored and an empty success is returned, with no
					// UniqueInvoiceID.
					mergeHeadFiscalSi(currentDocument);

					result = new FiscalSchemaSI.InvoiceResponse();
					
					return result;
				}

				//SEND INVOICE/PRODAJNI DOKUMENT (Fiscal SCHEME)
				WebServiceSI webServiceSI = new WebServiceSI(mContext);
				result = webServiceSI.sendInvoice(invoiceType, certData);
				
				//ACKNOWLEDGEMENT FROM THE FISCAL SERVER
				if (result != null) {
					// On a fiscal service error nothing is persisted here. A new document's
					// freshly built row and JSON exist only in memory.
					if (result.Error != null) {
						Log.e("SendSloInvoice DIB", result.Error.ErrorMessage);
						CommonFunctions.crashlyticsLogWarning("SendSloInvoice DIB", String.format("Response error: %s", result.Error.ErrorMessage));
						if (invoiceType != null) {
							CommonFunctions.crashlyticsLog(new Exception(String.format("%s: %s", result.Error.ErrorMessage, new Gson().toJson(invoiceType))), "FiscalSi Response");
						}
					}
					else {
						Log.i("SendSloInvoice DIB", "Invoice fiscal successful");
						
						//UPDATE LOCAL HEAD WITH ACKNOWLEDGEMENT
						currentDocument.get_headFiscalSi().set_eor(result.UniqueInvoiceID);
						mergeHeadFiscalSi(currentDocument);
						
						// Only new documents raise the server counter. Resubmissions reuse the
						// number they already took.
						if (isNewDocument) {
							WebServiceResponse webServiceResponseRaise = raiseFiscalSiIdentifier(tempDocInfo);				//za LastDocNumber na strežniku
							// On failure the EOR is already stored, so locally the document
							// counts as acknowledged; the error is still returned. The local counter
							// is raised anyway, so the server's is lifted to it before the next number.
							if (webServiceResponseRaise.is_error()) {
								mDbFiscalSi.getNextFiscalSiNumber(tempDocInfo, 1);
								result = new FiscalSchemaSI.InvoiceResponse();
								result.Error = new FiscalSchemaSI.ErrorType(webServiceResponseRaise.get_error_message());
								Log.e("SendSloInvoice DIB", String.format("Send not successful. LastDocNumber not raised: %s", result.Error));
								CommonFunctions.crashlyticsLogWarning("SendSloInvoice DIB", String.format("Send not successful. LastDocNumber not raised: %s", result.Error));

								return result;
							}
						}
					}
				} 
				
			}
			catch (Exception ex) {
				result = new FiscalSchemaSI.InvoiceResponse();
				result.Error = new FiscalSchemaSI.ErrorType(ex.getMessage() != null ? ex.getMessage() : ex.toString());
				CommonFunctions.crashlyticsLog(ex, "SendSloInvoice DIB");
			}
			
			// The result is still null here only when WebServiceSI.sendInvoice returned null.
			if (result == null) {
				result = new FiscalSchemaSI.InvoiceResponse();
				result.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
				Log.e("SendSloInvoice DIB", "Send not successful. Response is null.");
				CommonFunctions.crashlyticsLogWarning("SendSloInvoice DIB", "Send not successful. Response is null.");
			}
			
			return result;
		}
		
		private FiscalSchemaSI.InvoiceListResponse sendBatchInvoices(LinkedList<Document> documentList, FiscalSchemaSI.CertData certData) {
			FiscalSchemaSI.InvoiceListResponse result = null;
			
			try {
				// This value is not restored here. sendNotFiscaledClosedDocuments restores it in
				// its finally block; a direct call from doInBackground leaves it false.
				mOfflineMode = false;			//batch is sent only online
				
				FiscalSchemaSI.InvoiceList invoiceList = new FiscalSchemaSI.InvoiceList();
				if (invoiceList.RecordInfo == null) {
					invoiceList.RecordInfo = new LinkedList<FiscalSchemaSI.RecordInfo>();
				}
				for (int i = 0; i < documentList.size(); i++) {
					Document currentDocument = documentList.get(i);
					
					User currentUser = getCurrentDocUser(currentDocument.get_head().get_userIdx());
					DocInfo tempDocInfo = createCurrentDocInfo(currentDocument);
					
					currentDocument.set_headFiscalSi(mDbFiscalSi.getHeadFiscalSi(currentDocument.get_head()));
					
					//GET LAST INVOICE NUMBER (IF ONLINE MODE) IN SET IDENTIFIER ++1
					WebServiceResponse webServiceResponse = setFiscalSiIdentifier(currentDocument, tempDocInfo);
					if (webServiceResponse == null || webServiceResponse.is_error()) {
						result = new FiscalSchemaSI.InvoiceListResponse();
						result.Error = new FiscalSchemaSI.ErrorType(webServiceResponse == null ? "Document number not received" : webServiceResponse.get_error_message());

						Log.e("SendSloInvoice DIB", String.format("Send not successful. LastDocNumber not received: %s", result.Error));

						return result;
					}
					
					// Documents without a stored row raise both counters before the batch is sent,
					// unlike the single path, which raises them only after acknowledgement. A
					// later failure therefore leaves those numbers already taken.
					if (currentDocument.get_headFiscalSi() == null) {
						WebServiceResponse webServiceResponseRaise = raiseFiscalSiIdentifier(tempDocInfo);
						if (webServiceResponseRaise.is_error()) {
							result = new FiscalSchemaSI.InvoiceListResponse();
							result.Error = new FiscalSchemaSI.ErrorType(webServiceResponseRaise.get_error_message());
							return result;
						}
					}
					
					//TEST FOR ACKNOWLEDGEMENT FROM THE FISCAL SERVER
					if (currentDocument.get_headFiscalSi() == null || currentDocument.get_headFiscalSi().get_eor() == null) {
						FiscalSchemaSI.InvoiceType invoiceType = null;
						if (currentDocument.get_headFiscalSi() != null && currentDocument.get_headFiscalSi().get_invoiceJson() != null) {
							invoiceType = new Gson().fromJson(currentDocument.get_headFiscalSi().get_invoiceJson(), FiscalSchemaSI.InvoiceType.class);
							currentDocument.get_headFiscalSi().set_subsequentSubmit(1);
							invoiceType.SubsequentSubmit = currentDocument.get_headFiscalSi().get_subsequentSubmit() == 1 ? true : false;
							// The company tax number is copied from the stored invoice JSON, so
							// the row matches what is resubmitted.
							currentDocument.get_headFiscalSi().set_companyTaxNumber(String.valueOf(invoiceType.TaxNumber));
						}
						if (invoiceType == null) {
							setFiscalSiData(currentDocument);

							invoiceType = UtilFiscalSI.getInvoiceType(currentDocument, currentUser, certData);
							if (invoiceType != null) {
								currentDocument.get_headFiscalSi().set_invoiceJson(new Gson().toJson(invoiceType));
							}
						}
						
						//PARSE INVOICE TO TWO DECIMALS
						for (FiscalSchemaSI.TaxesPerSellerType taxesPerSellerType : invoiceType.TaxesPerSeller) {
							if (taxesPerSellerType != null && taxesPerSellerType.VAT != null) {
								for (FiscalSchemaSI.VATType vatType : taxesPerSellerType.VAT) {
									if (vatType.TaxAmount != null) {
										vatType.TaxAmount = vatType.TaxAmount.setScale(2, RoundingMode.HALF_UP);
									}
								}
							}
						}

						invoiceList.RecordInfo.add(new FiscalSchemaSI.RecordInfo(i + 1, invoiceType));
					}
				}
				
				WebServiceSI webServiceSI = new WebServiceSI(mContext);
				// If every document already had an EOR, this sends an empty record list.
				result = webServiceSI.sendInvoiceBatch(invoiceList, certData);
				
				//ACKNOWLEDGEMENT FROM THE FISCAL SERVER
				if (result != null) {
					if (result.Error != null) {
						Log.e("SendSloBatchInv DIB", result.Error.ErrorMessage);
						CommonFunctions.crashlyticsLog(new Exception(String.format("%s: %s", result.Error.ErrorMessage, new Gson().toJson(invoiceList))), "FiscalSi Response");
					}
					else {
						for (FiscalSchemaSI.RecordReply recordReply : result.RecordReply) {
							// RecordNumber is one-based, so record 3 maps to documentList.get(2).
							// The mapping is then checked against the document's ZOI, and on a
							// mismatch the whole list is searched by ZOI. A reply that matches no
							// ZOI is ignored, and a null ZOI throws into the catch below.
							Document tempDocument = documentList.get(recordReply.RecordNumber - 1);
							
							//MATCH THE REPLY TO THE DOCUMENT BY PROTECTED ID (ZOI)
							if (tempDocument.get_headFiscalSi().get_zoi().equals(recordReply.ProtectedID) == false) {
								boolean isElementExist = false;
								for (Document checkTempDocument : documentList) {
									if (checkTempDocument.get_headFiscalSi().get_zoi().equals(recordReply.ProtectedID)) {
										tempDocument =  checkTempDocument;
										isElementExist = true;
										
										break;
									}
								}
								if (isElementExist == false) {
									tempDocument = null;
								}
							}
							
							if (tempDocument != null) {
								//UPDATE LOCAL HEAD WITH ACKNOWLEDGEMENT
								tempDocument.get_headFiscalSi().set_eor(recordReply.UniqueInvoiceID);
								// Each matched document is persisted with its EOR, which may close
								// heads while documentIsOpen is still false.
								mergeHeadFiscalSi(tempDocument);
							}
						}
					}
				} 
				
			}
			catch (Exception ex) {
				result = new FiscalSchemaSI.InvoiceListResponse();
				result.Error = new FiscalSchemaSI.ErrorType(ex.getMessage() != null ? ex.getMessage() : ex.toString());
				CommonFunctions.crashlyticsLog(ex, "SendSloBatchInv DIB");
			}
			
			if (result == null) {
				result = new FiscalSchemaSI.InvoiceListResponse();
				result.Error = new FiscalSchemaSI.ErrorType("Web service response is null");
				Log.e("SendSloBatchInv DIB", "Send not successful. Response is null.");
			}
			
			return result;
		}
		
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		//LISTENER
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		public interface SendInvoiceListener {
			void onSendInvoiceFinish(FiscalSchemaSI.InvoiceResponse result);
		}
	}
	
	/**
	 * Sends a fixed echo request to the fiscal service and shows the raw reply as a long toast.
	 * Any parameters passed to execute are ignored.
	 */
	public static class SendEcho extends AsyncTask<String, Void, String> {
		private Context mContext;
		
		public SendEcho (Context context) {
			mContext = context;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			WebServiceSI webServiceSI = new WebServiceSI(mContext);
			String echoRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:fu=\"http://www.fu.gov.si/\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">"
								+ "  <soapenv:Body> "
								+ "  <fu:EchoRequest>test</fu:EchoRequest>        "
								+ "</soapenv:Body> </soapenv:Envelope> ";
			
			result = webServiceSI.sendEcho(echoRequest);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {		
			super.onPostExecute(result);
			// A null reply shows nothing.
			if (result != null) {
				Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
			}
		}
	}
}
