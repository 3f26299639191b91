package si.garleno.fiscalhr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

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
import si.garleno.domain.Racun;
import si.garleno.domain.User;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class FiscalHR {

	public static final int USER_TAX_NUMBER_LENGTH = 11;
	static final int STEP_UP = 1; // used as incrementUpdate
	static final int STEP_DOWN = -1; // used as incrementUpdate
	static final int STEP_NONE = 0; // used as incrementUpdate

	/**
	 * Runs fiscalization off the UI thread. The dialog is shown before the work and dismissed
	 * after it, and the listener receives the result on the UI thread.
	 */
	public static class SendInvoice extends
			AsyncTask<Document, Void, FiscalSchemaHR.RacunOdgovor>
	{

		public interface SendInvoiceListener
		{
			public abstract void onSendInvoiceFinish(FiscalSchemaHR.RacunOdgovor odgovor);
		}

		private User mUser;
		private boolean mOfflineMode = false;
		private Context mContext;
		private DocInfo mDocInfo;
		private ProgressDialog mDialog;
		private SendInvoiceListener mSendInvoiceListener;
		private DbCommFiscalHR mDbFiscalHr;
        private DbComm mDb;
        private Head mHeadIssue;
        private Head mHeadReceive;
        private Activity mActivity;

		public SendInvoice(Context context, SendInvoiceListener listener, DocInfo docInfo, ProgressDialog progressDialog)
		{
			mContext = context;
			mSendInvoiceListener = listener;
			mDialog = progressDialog;
			mDocInfo = docInfo;
			mDbFiscalHr = new DbCommFiscalHR(mContext);
		}

        public SendInvoice(Context context, SendInvoiceListener listener, DocInfo docInfo, ProgressDialog progressDialog,
                           DbComm db, Head headIssue, Head headReceive, Activity activity)
        {
            mContext = context;
            mSendInvoiceListener = listener;
            mDialog = progressDialog;
            mDocInfo = docInfo;
            mDbFiscalHr = new DbCommFiscalHR(mContext);
            mDb = db;
            mHeadIssue = headIssue;
            mHeadReceive = headReceive;
            mActivity = activity;
        }

		public void setUser(User user)
		{
			mUser = user;
		}

		public void setOfflineMode(boolean value)
		{
			mOfflineMode = value;
		}

		@Override
		protected void onPreExecute()
		{
			if (mDialog != null)
				mDialog.show();
		}

		/**
		 * Always returns a non-null response. Null params, missing certificate data, an expired
		 * certificate and exceptions all become error responses.
		 */
		@Override
		protected FiscalSchemaHR.RacunOdgovor doInBackground(Document... params)
		{
			FiscalSchemaHR.RacunOdgovor response = null;
			if (params != null)
			{
				try
				{
					// get certificate data
					FiscalSchemaHR.CertData certData = SecurityHR.getCertData(mContext);
					if (certData == null)
					{
						// send not successful => can't retrieve certData
						response = new FiscalSchemaHR.RacunOdgovor();
						response.setGreska(mContext.getString(R.string.fiscal_hr_send_invoice_fiscal_no_cert_data_message));
						Log.e("SendHrInvoice DIB", "Send not successful. CertData is null.");
					}
					else
					{
						// check if certificate is expired
						String isCertificateExpired = CommonFunctions.checkIfFiscalCertificateIsExpired(mContext, certData.get_alias());
						if (!TextUtils.isEmpty(isCertificateExpired))
						{
							response = new FiscalSchemaHR.RacunOdgovor();
							response.setGreska(isCertificateExpired);
							Log.e("isCertificateExpired", isCertificateExpired);
						}
						else
						{
							// opportunity to send not fiscaled CLOSED documents
							LinkedList<Document> documents = mDbFiscalHr.getAllNotFiscaledDocuments(mDocInfo.get_terminalIdx(), mDocInfo.get_userIdx());
							// Pending closed documents are always tried first. Their result
							// decides the outcome only when no document was passed. If they fail
							// and params is empty, no branch matches, response stays null, and the
							// null check below turns that into an error.
							if (!sendNotFiscaledClosedDocuments(documents, certData, mOfflineMode).isGreska() && params.length == 0)
							{
								// return success when there were no additional docs (apart from already collected)
								response = new FiscalSchemaHR.RacunOdgovor();
							}
							else if (params.length == 1)
							{
								// send single document
								Document document = params[0];
								response = sendSingleInvoice(document, certData);
							}
							else if (params.length > 1)
							{
								// send batch of documents
								LinkedList<Document> tempDocumentList = new LinkedList<>(Arrays.asList(params));
								FiscalSchemaHR.RacunOdgovor batchResponse = sendBatchInvoices(tempDocumentList, certData);
								if (batchResponse.isGreska())
								{
									// A batch error is returned as is. On success a fresh empty
									// response replaces the last per-document response.
									return batchResponse;
								}
								else
								{
									// return success when already sent in all documents to server
									response = new FiscalSchemaHR.RacunOdgovor();
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					response = new FiscalSchemaHR.RacunOdgovor();
					// Some exceptions carry no message, so toString keeps the error text non-null.
					response.setGreska(e.getMessage() != null ? e.getMessage() : e.toString());
					CommonFunctions.crashlyticsLog(e, "SendHrInvoice DIB");
				}
			}

			if (response == null)
			{
				response = new FiscalSchemaHR.RacunOdgovor();
				response.setGreska("Web service response is null");
				CommonFunctions.crashlyticsLogWarning("SendHrInvoice DIB", "Send not successful. Response is null.");
			}
			return response;
		}

		@Override
		protected void onPostExecute(FiscalSchemaHR.RacunOdgovor odgovor)
		{
			super.onPostExecute(odgovor);

			// dismiss the progress dialog after receiving data
			if (mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
			}

			if (mSendInvoiceListener != null)
			{
				mSendInvoiceListener.onSendInvoiceFinish(odgovor);
			}
		}

		/**
		 * Falls back to mUser when userIdx is null or no stored user matches it.
		 */
		private User getCurrentDocUser(Integer userIdx)
		{
			// get user of the document (necessary for offline mode when user can be changed)
			//	in the case of non-offline mode -> get user from document when not existing in database (in the table LoginUser)
			User docUser = null;
			if (userIdx == null)
				docUser = null;
			else
				docUser = mDbFiscalHr.getUser(userIdx);
			if (docUser == null)
				docUser = mUser;
			return docUser;
		}

		private DocInfo createCurrentDocInfo(Document document)
		{
			// create docInfo instance of document
			DocInfo tempDocInfo = new DocInfo();
			tempDocInfo.set_erpDocIdd(document.get_erpDocIdd());
			tempDocInfo.set_docType(document.get_head().get_docType());
			// The terminal always comes from the task's DocInfo, never from the document.
			tempDocInfo.set_terminalIdx(mDocInfo.get_terminalIdx());
			tempDocInfo.set_userIdx(document.get_head().get_userIdx());
			tempDocInfo.set_firm(document.get_head().get_firm());
			tempDocInfo.set_ERPId(mDbFiscalHr.getERPId(document.get_head().get_firm()));
			return tempDocInfo;
		}

		private void setFiscalHrData(Document document)
		{
			// set invoice fiscal data
			Racun racun = mDbFiscalHr.getRacun(document.get_head());
			// A missing Racun is created with the current time and gets the identifier only if
			// setFiscalHrIdentifier already set one on the head. An existing Racun without a Jir
			// instead has its stored identifier copied back to the head and is marked as a repeat
			// delivery.
			if (racun == null)
			{
				racun = new Racun();
				racun.set_head(document.get_head().get_head());
				racun.set_firm(document.get_head().get_firm());
				racun.set_docType(document.get_head().get_docType());
				racun.set_datumVrijeme(Calendar.getInstance().getTime());

				// if unique number is already set
				if (document.get_head().get_fiscal_hr_identifier() != null)
				{
					racun.set_oznPosPr(document.get_head().get_fiscal_hr_identifier().OznPosPr);
					racun.set_oznNapUr(document.get_head().get_fiscal_hr_identifier().OznNapUr);
					racun.set_brOznRac(document.get_head().get_fiscal_hr_identifier().BrOznRac);
				}
			}
			else
			{
				// set fiscal identifier when not generated and send/insert to server the request
				if (racun.get_jir() == null)
				{
					FiscalSchemaHR.BrojRacunaType hr_identifier = new FiscalSchemaHR.BrojRacunaType();
					hr_identifier.OznPosPr = racun.get_oznPosPr();
					hr_identifier.OznNapUr = racun.get_oznNapUr();
					hr_identifier.BrOznRac = racun.get_brOznRac();
					document.get_head().set_fiscal_hr_identifier(hr_identifier);
					racun.set_nakDost(1);
				}
			}
			document.set_racun(racun);
		}

		private WebServiceResponse setFiscalHrIdentifier(Document document, DocInfo docInfo)
		{
			// get lastDocNumber
			try
			{
				WebService webService = new WebService(mContext);
				WebServiceResponse response = webService.getFiscalHrLastDocumentNumber(docInfo, STEP_NONE);

				// get fiscalHr lastOfflineNumber
				Integer lastOfflineNumber = mDbFiscalHr.getNextFiscalHrNumber(docInfo, STEP_NONE);

				// get difference between server and local fiscalHr number
				if (!response.is_error() && lastOfflineNumber != null)
				{
					// Keeps the server and local counters in step before a number is used.
					// Example: server last 40, local 43 raises the server by 3 to 43; server 40,
					// local 38 raises the local counter by 2 to 40.
					if (lastOfflineNumber > response.get_response_int())
					{
						// if there were any offline documents (number increased) then update serverLastDocNumber to avoid collision with local number
						response = webService.getFiscalHrLastDocumentNumber(docInfo, lastOfflineNumber - response.get_response_int());
					}
					else
					{
						if (response.get_response_int() != lastOfflineNumber)
							// if local number is behind serverNumber -> catch up locally
							lastOfflineNumber = mDbFiscalHr.getNextFiscalHrNumber(docInfo, response.get_response_int() - lastOfflineNumber);
					}
				}
				// if server lastDocNumber isn't received, use locally available lastOfflineNumber
				if (response.is_error() && mOfflineMode && lastOfflineNumber != null)
				{
					response.set_error(false);
					response.set_response_int(lastOfflineNumber);
				}

				if (!response.is_error())
				{
					// if brOznRac is not already set and webService returned success -> set unique number
					if (document.get_racun() == null)
					{
						FiscalSchemaHR.BrojRacunaType hr_identifier = new FiscalSchemaHR.BrojRacunaType();
						// oznaka_pposlovnog_prostora
						hr_identifier.OznPosPr = UtilFiscalHR.getBusinessPremiseId(mContext);
						// oznaka_naplatnog_uredaja
						if (docInfo.get_ERPId() == 301)
						{
							hr_identifier.OznNapUr = String.valueOf(docInfo.get_erpDocIdd().substring(0, 3));
						}
						else
						{
							hr_identifier.OznNapUr = String.valueOf(docInfo.get_terminalIdx());
						}
						// increment
						hr_identifier.BrOznRac = String.valueOf(response.get_response_int() + 1);
						document.get_head().set_fiscal_hr_identifier(hr_identifier);
					}
				}
				return response;
			}
			catch (Exception e)
			{
				return WebServiceResponse.newInstanceWithErrorMessage(CommonFunctions.getExceptionMessage(e));
			}
		}

		private WebServiceResponse raiseFiscalHrIdentifier(DocInfo docInfo)
		{
			// for first fiscaling raise fiscalLastDocNumber by 1 locally and in websever
			WebService webService = new WebService(mContext);
			// The server counter is raised first; the local counter follows only if the server
			// accepted the raise.
			WebServiceResponse raiseResponse = webService.getFiscalHrLastDocumentNumber(docInfo, STEP_UP);
			if (!raiseResponse.is_error())
			{
				mDbFiscalHr.getNextFiscalHrNumber(docInfo, STEP_UP);
			}
			return raiseResponse;
		}

		private void mergeRacun(Document document)
		{
			// merge generated fiscal data
			if (mDbFiscalHr.getRacun(document.get_head()) == null)
				mDbFiscalHr.insertRacun(document.get_racun());
			else
				mDbFiscalHr.updateRacun(document.get_racun());
			// The document is closed only when a non-empty zastKod was generated.
			if (document.get_racun().get_zastKod() != null &&
					!document.get_racun().get_zastKod().equals(""))
				openDocument(document);
		}

        /**
         * Sets status 2 (closed) on the issue head, the receive head and the document head. The
         * return value reflects only the context and GPS check, not whether each head update
         * succeeded.
         */
        private boolean openDocument(Document document) {
            if (mContext != null)
            {
                ArrayList<Head> allHeads = new ArrayList<Head>();
                if (mHeadIssue != null)
                    allHeads.add(mHeadIssue);
                if (mHeadReceive != null)
                    allHeads.add(mHeadReceive);
                allHeads.add(document.get_head());
                ArrayList<String> unclosedHeads = new ArrayList<String>();
                if (CommonFunctions.turnGPSOn(mActivity, mDb, mDocInfo, document.get_head()))
                {
                    for (Head currHead : allHeads)
                    {
                        // Backup old status
                        int previousDocStatus = currHead.get_status();
                        currHead.set_status(IFC.DOCUMENT_STATUS.CLOSED);
                        currHead.set_dTLastChange(Calendar.getInstance().getTime());
                        int result = mDb.updateHead(currHead);
                        // Any result other than 1 restores the previous status in memory. For -2
                        // the restored status is not written back.
                        if(result != 1)
                        {
                            // Recover previous status when there is failure
                            currHead.set_status(previousDocStatus);
                            if(result != -2)
                            {
                                mDb.updateHead(currHead);
                            }
                            unclosedHeads.add(currHead.get_head());
                        }
                    }
                    return true;
                }
            }
            return false;
        }

		/**
		 * mOfflineMode is replaced only for a non-empty list and restored in finally, even on
		 * early return or exception. A batch is used only when every document already has a Racun
		 * with brOznRac; otherwise documents go one by one, stopping at the first error.
		 */
		public FiscalSchemaHR.RacunOdgovor sendNotFiscaledClosedDocuments(LinkedList<Document> documents, FiscalSchemaHR.CertData certData, boolean allowOffline)
		{
			// keep the reference to the previous offlineMode
			boolean _offlineMode = mOfflineMode;
			FiscalSchemaHR.RacunOdgovor response;
			try
			{
				if (documents != null)
				{
					if (documents.size() == 0)
					{
						response = new FiscalSchemaHR.RacunOdgovor();
					}
					else
					{
						// set mOfflineMode property only on successful validation
						mOfflineMode = allowOffline;

						if (documents.size() == 1)
						{
							response = sendSingleInvoice(documents.get(0), certData);
						}
						else
						{
							// if all documents have fiscal data -> send collected documents as a batch
							boolean oneAfterAnother = false;
							for (Document temp : documents)
							{
								if (temp.get_racun() == null || temp.get_racun().get_brOznRac() == null)
								{
									oneAfterAnother = true;
									break;
								}
							}
							if (oneAfterAnother)
							{
								// if not all documents have fiscal data -> send collected documents one after another
								for (Document document : documents)
								{
									response = sendSingleInvoice(document, certData);
									if (response.isGreska())
										return response;
								}
								response = new FiscalSchemaHR.RacunOdgovor();
							}
							else
							{
								response = sendBatchInvoices(documents, certData);
								if (!response.isGreska())
									response = new FiscalSchemaHR.RacunOdgovor();
							}
						}
					}
				}
				else
				{
					response = new FiscalSchemaHR.RacunOdgovor();
					response.setGreska("No documents");
				}
			}
			finally
			{
				// reset offlineMode property to the previous
				mOfflineMode = _offlineMode;
			}
			return response;
		}

		private FiscalSchemaHR.RacunOdgovor sendSingleInvoice(Document document, FiscalSchemaHR.CertData certData)
		{
			FiscalSchemaHR.RacunOdgovor response = null;
			try
			{
				User docUser = getCurrentDocUser(document.get_head().get_userIdx());
				DocInfo docInfo = createCurrentDocInfo(document);

				// get fiscalData
				document.set_racun(mDbFiscalHr.getRacun(document.get_head()));
				//*** if jir is already set -> return flow to user
				//*** if Fiscalhr identifier is already set BUT JIR is not generated yet! -> generate when OFFLINE!
				boolean isDocumentFiscaled;
				// True means a number was already assigned and stored, even if no Jir exists yet.
				if (document.get_racun() == null || document.get_racun().get_brOznRac() == null)
				{
					isDocumentFiscaled = false;
				}
				else
				{
					isDocumentFiscaled = true;
				}

				//region LAST_DOCUMENT_NUMBER
				WebServiceResponse wsRes = setFiscalHrIdentifier(document, docInfo);
				if (wsRes == null || wsRes.is_error())
				{
					response = new FiscalSchemaHR.RacunOdgovor();
					response.setGreska(wsRes == null ? "Document number not received" : wsRes.get_error_message());
					Log.e("SendHrInvoice DIB", String.format("Send not successful. LastDocNumber not received: %s", response.getGreske()));
				}
				else
				{
					// A document that already has a Jir is not sent again; its stored Jir is
					// returned as success.
					if (document.get_racun() != null && document.get_racun().get_jir() != null)
					{
						response = new FiscalSchemaHR.RacunOdgovor();
						response.Jir = document.get_racun().get_jir();
					}
					else
					{
						FiscalSchemaHR.RacunType racunType = null;
						// flag to distinguish if new fiscal document is created (then we increase last document number)
						boolean isNewFiscalDocument = true;
						// Reusing the stored RacunType keeps the original number and content.
						// NakDost is forced to true for every such resend, and isNewFiscalDocument
						// stops a second number raise.
						if (document.get_racun() != null && document.get_racun().get_racunTypeJson() != null)
						{
							isNewFiscalDocument = false;
							// get json
							Gson gson = new Gson();
							racunType = gson.fromJson(document.get_racun().get_racunTypeJson(), FiscalSchemaHR.RacunType.class);
							document.get_racun().set_nakDost(1);
							racunType.NakDost = document.get_racun().get_nakDost() == 1;
						}
						if (racunType == null)
						{
							// set HrData in `document.racun`
							setFiscalHrData(document);

							// create websServiceHr object
							racunType = UtilFiscalHR.getRacunType(document, docUser, certData);
							if (racunType != null)
							{
								// save Json - if reception of the Jir fails, the next time locally generated RacunType will be used for the sending
								Gson gson = new Gson();
								String json = gson.toJson(racunType);
								// After setFiscalHrData the Racun is never null, so the JSON can
								// be attached. It reaches the database only through mergeRacun.
								document.get_racun().set_racunTypeJson(json);
							}
						}

						//region SEND_TO_WEB_SERVICE
						if (mOfflineMode)
						{
							// Offline, a document without a stored brOznRac must first raise the
							// local counter; a null result counts as failure. Already numbered
							// documents skip the raise because of short-circuit evaluation.
							if (isDocumentFiscaled || mDbFiscalHr.getNextFiscalHrNumber(docInfo, STEP_UP) != null)
							{
								// offlineMode - save this `requeast` and return empty response
								mergeRacun(document);
								response = new FiscalSchemaHR.RacunOdgovor();
							}
							else
							{
								response = new FiscalSchemaHR.RacunOdgovor();
								response.setGreska("Last offline number not raised");
								Log.e("SendHrInvoice DIB", "Last offline number not raised");

							}
						}
						else
						{
							WebServiceHR webService = new WebServiceHR(mContext);
							response = webService.sendRacun(document.get_head(), racunType);
							if (response != null)
							{
								if (response.isGreska())
								{
									Log.e("SendHrInvoice DIB", response.getGreske());
									if (racunType != null)
										CommonFunctions.crashlyticsLog(new Exception(String.format("%s: %s", response.getGreske(), new Gson().toJson(racunType))), "FiscalHr Response");
								}
								else
								{
									// no errors
									Log.i("SendHrInvoice DIB", "Invoice fiscal successful");

									// save jirCode
									document.get_racun().set_jir(response.Jir);
									// merge
									mergeRacun(document);

									// A number is consumed only by a new document. A resend built
									// from stored JSON must not raise the counters again. If the
									// raise fails, the Jir is already saved, the local counter is
									// raised anyway (the server's is lifted to it before the next
									// number) and the error is returned.
									if (isNewFiscalDocument)
									{
										wsRes = raiseFiscalHrIdentifier(docInfo);
										if (wsRes.is_error())
										{
											mDbFiscalHr.getNextFiscalHrNumber(docInfo, STEP_UP);
											response = new FiscalSchemaHR.RacunOdgovor();
											response.setGreska(wsRes.get_error_message());
											Log.e("SendHrInvoice DIB", String.format("Send not successful. LastDocNumber not raised: %s", response.getGreske()));
											return response;
										}
									}
								}
							}
						}
						//endregion
					}
				}
				//endregion
			}
			catch (Exception e)
			{
				response = new FiscalSchemaHR.RacunOdgovor();
				response.setGreska(e.getMessage() != null ? e.getMessage() : e.toString());
				CommonFunctions.crashlyticsLog(e, "SendHrInvoice DIB");
			}

			if (response == null)
			{
				response = new FiscalSchemaHR.RacunOdgovor();
				response.setGreska("Web service response is null");
				CommonFunctions.crashlyticsLogWarning("SendHrInvoice DIB", "Send not successful. Response is null.");
			}
			return response;
		}

		private FiscalSchemaHR.RacunOdgovor sendBatchInvoices(LinkedList<Document> documents, FiscalSchemaHR.CertData certData)
		{
			FiscalSchemaHR.RacunType racunType;
			User docUser;
			DocInfo docInfo;
			FiscalSchemaHR.RacunOdgovor response = null;
			WebServiceResponse wsRes;
			try
			{
				//region MAIN_FOR_CYCLE
				// never offline
				mOfflineMode = false;
				// Stops at the first failed document; documents before it are already merged with
				// their Jir. Documents that already have a Jir are skipped.
				for (int i = 0; i < documents.size(); i++)
				{

					// set docCurrent
					Document tempDoc = documents.get(i);

					// get user of the document (necessary for offline mode when user can be changed)
					//	in the case of non-offline mode -> get user from document when not existing in database (in the table LoginUser)
					docUser = getCurrentDocUser(tempDoc.get_head().get_userIdx());
					docInfo = createCurrentDocInfo(tempDoc);

					//region LAST_DOCUMENT_NUMBER
					tempDoc.set_racun(mDbFiscalHr.getRacun(tempDoc.get_head()));
					wsRes = setFiscalHrIdentifier(tempDoc, docInfo);
					if (wsRes == null || wsRes.is_error())
					{
						response = new FiscalSchemaHR.RacunOdgovor();
						response.setGreska(wsRes == null ? "Document number not received" : wsRes.get_error_message());
						Log.e("SendHrInvoice DIB", String.format("Send not successful. LastDocNumber not received: %s", response.getGreske()));
						return response;
					}
					else
					{
						if (tempDoc.get_racun() == null || tempDoc.get_racun().get_jir() == null)
						{
							racunType = null;
							boolean isNewFiscalDocument = true;
							if (tempDoc.get_racun() != null && tempDoc.get_racun().get_racunTypeJson() != null)
							{
								isNewFiscalDocument = false;
								// get json
								Gson gson = new Gson();
								racunType = gson.fromJson(tempDoc.get_racun().get_racunTypeJson(), FiscalSchemaHR.RacunType.class);
								tempDoc.get_racun().set_nakDost(1);
								racunType.NakDost = tempDoc.get_racun().get_nakDost() == 1; // set nakDost = true
							}
							if (racunType == null)
							{
								// set HrData in `tempDoc.racun`
								setFiscalHrData(tempDoc);

								// create websServiceHr object
								racunType = UtilFiscalHR.getRacunType(tempDoc, docUser, certData);
								if (racunType != null)
								{
									// save Json - if reception of the Jir fails, the next time locally generated RacunType will be used for sending
									Gson gson = new Gson();
									String json = gson.toJson(racunType);
									tempDoc.get_racun().set_racunTypeJson(json);
								}
							}

							//region SEND_TO_WEB_SERVICE
							// no-offline mode used for batch
							WebServiceHR webService = new WebServiceHR(mContext);
							response = webService.sendRacun(tempDoc.get_head(), racunType);
							if (response != null)
							{
								if (response.isGreska())
								{
									Log.e("SendHrInvoice DIB", response.getGreske());
									if (racunType != null)
										CommonFunctions.crashlyticsLog(new Exception(String.format("%s: %s", response.getGreske(), new Gson().toJson(racunType))), "FiscalHr Response");
									return response;
								}
								else
								{
									// no errors
									Log.i("SendHrInvoice DIB", "Invoice fiscal successful");

									if (isNewFiscalDocument)
									{
										wsRes = raiseFiscalHrIdentifier(docInfo);
										if (wsRes.is_error())
										{
											response = new FiscalSchemaHR.RacunOdgovor();
											response.setGreska(wsRes.get_error_message());
											Log.e("SendHrInvoice DIB", String.format("Send not successful. LastDocNumber not raised: %s", response.getGreske()));
											return response;
										}
									}
									// save jirCode
									tempDoc.get_racun().set_jir(response.Jir);
									// merge
									mergeRacun(tempDoc);
								}
							}
							//endregion
						}
					}
					//endregion
				}
				//endregion
			}
			catch (Exception e)
			{
				response = new FiscalSchemaHR.RacunOdgovor();
				response.setGreska(e.getMessage() != null ? e.getMessage() : e.toString());
				CommonFunctions.crashlyticsLog(e, "SendHrBatchInv DIB");
			}

			if (response == null)
			{
				response = new FiscalSchemaHR.RacunOdgovor();
				response.setGreska("Web service response is null");
				Log.e("SendHrBatchInv DIB", "Send not successful. Response is null.");
			}
			return response;
		}

	}

}
