/*
 * Sends a list of stored sales documents to the server in the background while a progress dialog
 * is shown. Before sending, doInBackground fiscalizes any documents still waiting for the
 * Slovenian or Croatian fiscal service, then refreshes the fiscal data and JSON on the documents
 * being sent. sendDocument then posts them one by one and marks each one SENT in the database.
 * onPostExecute closes the dialog, shows an error alert on failure and always broadcasts the
 * counts and messages. The background steps and the UI callbacks share the counters, _currHead and
 * _err.
 */
package si.garleno.supportclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Document;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.fiscalhr.DbCommFiscalHR;
import si.garleno.fiscalhr.FiscalHR;
import si.garleno.fiscalhr.FiscalSchemaHR;
import si.garleno.fiscalhr.SecurityHR;
import si.garleno.fiscalsi.DbCommFiscalSI;
import si.garleno.fiscalsi.FiscalSI;
import si.garleno.fiscalsi.FiscalSchemaSI;
import si.garleno.fiscalsi.SecuritySI;

/**
 * @class MultipleDocumentSender Async task to send documents from the DB to server
 */
public class MultipleDocumentSender extends AsyncTask<LinkedList<Document>, Integer, Boolean> {
    private ProgressDialog pbUdbWorking = null;

    /**
     * If true, we use secure connection to the document server
     */
    private boolean _secureWebAccess = false;

    /**
     * Last error or list of rejected documents
     */
    private String _err = "";

    /**
     * Currently sent document
     */
    private String _currHead = "";

    /**
     * Number of sent documents
     */
    private int _documentsSent = -1;

    /**
     * Number of all documents
     */
    private int _allDocuments = -1;

    private Activity activity;
    private String _webUser, _webPass;
    private DbComm db;
    private DbCommFiscalSI mDbFiscalSi;
    private DbCommFiscalHR mDbFiscalHr;

    /**
     * Constructor
     *
     * @param act Activity
     */
    public MultipleDocumentSender(Activity act) {

        // Any failure here is only logged, so the task can still be created with some fields left
        // null.
        try {
            activity = act;
            if (this.activity == null || activity.getApplicationContext() == null) {
                throw new Exception("View in ServerFileDownloader is null");
            }

            this._secureWebAccess = PreferenceManager.getDefaultSharedPreferences(act).getBoolean("secure_webservice_access", false);
            this._webUser = PreferenceManager.getDefaultSharedPreferences(act).getString("web_service_user", "");
            this._webPass = PreferenceManager.getDefaultSharedPreferences(act).getString("web_service_pass", "");

            db = new DbComm(act);
            mDbFiscalSi = new DbCommFiscalSI(act);
            mDbFiscalHr = new DbCommFiscalHR(act);

            // The dialog is shown as soon as the task is built, so it stays on screen until
            // onPostExecute dismisses it. Its own try means a failure here does not skip the setup
            // done above.
            try {
                pbUdbWorking = new ProgressDialog(act);
                pbUdbWorking.setTitle(this.activity.getString(R.string.document_transfer_progress_bar));
                pbUdbWorking.setMessage(this.activity.getString(R.string.multiple_document_sender_waiting_message));
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
                pbUdbWorking.show();
            } catch (Exception e) {
                Log.e("progress error", e.getMessage());
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "ServerFileDownloader");
        }
    }

    /**
     * Called after doInBackground method is complete
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (pbUdbWorking != null) {
            try {
                pbUdbWorking.dismiss();
            } catch (Exception e) {
                Log.e("progress dismiss error", e.getMessage());
            }
        }

        // Both outcomes broadcast the same action, so receivers tell them apart by the REJECTED
        // and DOC_ERROR extras and by the counts.
        if (aBoolean) {
            // Everything went well
            Intent intent = new Intent();
            intent.setAction("si.GARLENO.DocumentsSentSuccessfuly");

            intent.putExtra("DOCUMENTS_SENT_NUMBER", _documentsSent);
            intent.putExtra("DOCUMENTS_NUMBER", _allDocuments);
            // On success _err may hold a reject list such as "REJECTS:B12,", or the missing
            // ZOI/EOR notice, or be empty.
            intent.putExtra("REJECTED", _err);
            intent.putExtra("DOC_ERROR", "");

            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.sendBroadcast(intent);

        } else {
            // Something failed

            // dialog with error
            AlertDialog.Builder alrt = new AlertDialog.Builder(activity);
            alrt.setTitle("ERROR");
            alrt.setMessage(_err);
            alrt.setCancelable(true);
            alrt.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // The broadcast is in the same try as show(), so if the alert throws, no broadcast or
            // result is sent.
            try {
                alrt.create().show();

                // send also data with document info
                Intent intent = new Intent();
                intent.setAction("si.GARLENO.DocumentsSentSuccessfuly");

                // _documentsSent includes a document that failed, because it is incremented before
                // the send. For example, a failure on the third of five documents gives 3 and 5.
                intent.putExtra("DOCUMENTS_SENT_NUMBER", _documentsSent);
                intent.putExtra("DOCUMENTS_NUMBER", _allDocuments);
                intent.putExtra("REJECTED", "");
                intent.putExtra("DOC_ERROR", _err);

                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.sendBroadcast(intent);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "onPostExecute");
            }
        }
    }

    /**
     * Update progress message
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // This runs on the UI thread and shows _currHead, the head id that sendDocument set just
        // before publishProgress.
        super.onProgressUpdate(values);
        pbUdbWorking.setMessage(_currHead);
        pbUdbWorking.setProgress(values[0]);
    }

    /**
     * Background method to send documents to server
     *
     * @param documents List of documents to be sent
     * @return boolean successful or not
     */
    @Override
    protected Boolean doInBackground(LinkedList<Document>... documents) {

        try {
            if (documents != null && documents.length > 0) {

                // The terminal and user identify which not-yet-fiscalized documents are loaded.
                // The user is taken from the first document, so an empty list throws here and ends
                // in the catch with false.
                DocInfo docInfo = new DocInfo();
                // A non-numeric terminalIdx preference throws NumberFormatException and ends in
                // the catch with false.
                docInfo.set_terminalIdx(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("terminalIdx", "1")));
                docInfo.set_userIdx(documents[0].get(0).get_head().get_userIdx());

                LinkedList<Document> documentsDontHaveEOROrZOI = new LinkedList<>();

                // This query covers all not-fiscalized documents for this terminal and user, not
                // only the list passed in.
                LinkedList<Document> toFiscalDocuments = mDbFiscalSi.getAllNotFiscaledDocuments(docInfo.get_terminalIdx(), docInfo.get_userIdx());
                if (toFiscalDocuments != null && toFiscalDocuments.size() > 0) {
                    // get schema data
                    FiscalSchemaSI.CertData certData = SecuritySI.getCertData(activity);
                    if (certData == null) {
                        _err = activity.getString(R.string.fiscal_si_send_invoice_fiscal_no_cert_data_message);
                        return false;
                    }

                    // fiscal call
                    FiscalSI.SendInvoice fiscalSi = new FiscalSI.SendInvoice(activity, null, docInfo, pbUdbWorking);
                    FiscalSchemaSI.InvoiceResponse response = fiscalSi.sendNotFiscaledClosedDocuments(toFiscalDocuments, certData, false);

                    // A fiscal error stops the whole run before anything is sent to the document
                    // server.
                    if (response.Error != null) {
                        _err = response.Error.ErrorMessage;
                        return false;
                    } else {
                        HeadFiscalSi tmpHeadFiscalSi;
                        // The iterator is used so documents can be removed during the loop without
                        // a ConcurrentModificationException. Only documents that have a fiscal
                        // record with an empty or null EOR or ZOI are removed. Documents with no
                        // fiscal record stay in the list and get a null header.
                        for (Iterator<Document> iterator = documents[0].iterator(); iterator.hasNext(); ) {
                            Document tempDoc = iterator.next();
                            tmpHeadFiscalSi = mDbFiscalSi.getHeadFiscalSi(tempDoc.get_head());
                            // documents without ZOI or EOR are not sent
                            if (tmpHeadFiscalSi != null
                                    && (tmpHeadFiscalSi.get_eor() == null || tmpHeadFiscalSi.get_eor().equals("")
                                    || tmpHeadFiscalSi.get_zoi() == null || tmpHeadFiscalSi.get_zoi().equals(""))) {
                                iterator.remove();
                                documentsDontHaveEOROrZOI.add(tempDoc);
                            } else {
                                if (tempDoc.get_headFiscalSi() != null && tempDoc.get_headFiscalSi().get_eor() == null) {
                                    tempDoc.set_headFiscalSi(tmpHeadFiscalSi);
                                } else {
                                    tempDoc.set_headFiscalSi(tmpHeadFiscalSi);
                                }
                            }
                        }

                        //We have to update Json Document (it can be fiscalized before server sending)
                        LinkedList<Integer> docTypes = CommonFunctions.getDocumentTypeSendingOrder();

                        // The stored JSON is reloaded because fiscalization may have changed it.
                        // It is copied onto the document with the same head id, and the inner loop
                        // stops at the first match.
                        LinkedList<Document> newJsonDocuments = db.getAllJsonUnsentDocuments(docTypes, docInfo.get_terminalIdx(), docInfo.get_userIdx());
                        for (Document newJsondoc : newJsonDocuments) {
                            for (Document doc : documents[0]) {
                                if (doc.get_head().get_head().equals(newJsondoc.get_head().get_head())) {
                                    doc.set_jsonDocument(newJsondoc.get_jsonDocument());
                                    break;
                                }
                            }
                        }

                    }
                }

                // Croatian fiscalization follows the same pattern, run after the Slovenian step,
                // for this terminal and user.
                LinkedList<Document> toRacunDocuments = mDbFiscalHr.getAllNotFiscaledDocuments(docInfo.get_terminalIdx(), docInfo.get_userIdx());
                if (toRacunDocuments != null && toRacunDocuments.size() > 0) {
                    FiscalSchemaHR.CertData certData = SecurityHR.getCertData(activity);
                    if (certData == null) {
                        _err = activity.getString(R.string.fiscal_hr_send_invoice_fiscal_no_cert_data_message);
                        return false;
                    }
                    FiscalHR.SendInvoice fiscalHr = new FiscalHR.SendInvoice(activity, null, docInfo, pbUdbWorking);
                    FiscalSchemaHR.RacunOdgovor response = fiscalHr.sendNotFiscaledClosedDocuments(toRacunDocuments, certData, false);

                    // When the response reports errors, their text becomes _err. The task returns
                    // false whether or not reading the error text throws.
                    if (response.isGreska()) {
                        try {
                            _err = response.getGreske();
                        } catch (Exception e) {
                            return false;
                        }
                        return false;
                    } else {

                        // Only documents that already carry a racun get it reloaded from the
                        // database.
                        for (Document tempDoc : documents[0]) {
                            if (tempDoc.get_racun() != null) {
                                tempDoc.set_racun(mDbFiscalHr.getRacun(tempDoc.get_head()));
                            }
                        }
                    }
                }

                // The skipped head ids are joined with "; ". This message survives only if
                // sendDocument returns an empty string; otherwise _err is overwritten below.
                if (!documentsDontHaveEOROrZOI.isEmpty()) {
                    String documentsThatWillNotBeSent = "";
                    for (Document doc : documentsDontHaveEOROrZOI) {
                        documentsThatWillNotBeSent += doc.get_head().get_head() + "; ";
                    }
                    _err = String.format(activity.getString(R.string.document_sender_document_is_missing_zoi_or_eor), documentsThatWillNotBeSent);
                }

                pbUdbWorking.setMax(documents[0].size());
                String result = sendDocument(documents[0], activity);
                if ("".equals(result)) {
                    return true;
                }

                // A reject list still counts as success, because rejected documents were marked
                // SENT like the rest.
                if (result.contains("REJECTS")) {
                    _err = result; // field to be processed later
                    return true;
                } else {
                    _err = result; // this is an error
                    return false;
                }
            } else {
                // Nothing to send
                return false;
            }
        } catch (Exception e) {
            CommonFunctions.crashlyticsLog(e, "doInBackground");
            _err = e.toString();
        }
        // Reached after any exception above, e.g. a parse or fiscal failure. _err then holds the
        // exception text.
        return false;
    }

    /**
     * Tries to send all documents to the server.
     * If the server returns an error, sending stops and no further documents are sent.
     *
     * @return String message: empty on success, list of rejects or error message
     */
    private String sendDocument(LinkedList<Document> documents, Activity context) {

        // Documents go out in list order, and the first failure ends the loop. Documents already
        // processed stay marked SENT, and the failing one and all later ones are left unchanged.
        try {
            String retMessage;
            _documentsSent = 0;
            _allDocuments = documents.size();
            String rejectDocs = "";

            for (Document document : documents) {

                // A new WebService is created for each document.
                WebService webService = new WebService(context);
                _documentsSent++;
                _currHead = document.get_head().get_head();

                // Documents that have JSON go through the JSON endpoint. The rest use the older
                // send method.
                if (document.get_jsonDocument() != null) {
                    //JSON send
                    retMessage = webService.sendJsonDocument(document);
                } else {
                    retMessage = webService.sendDocument(document);
                }
                publishProgress(_documentsSent);


                // Document was sent successfully or rejected by validation
                if (retMessage != null && ("".equals(retMessage) || retMessage.contains("ERRCODE:2") || retMessage.contains("ERRCODE:3"))) {

                    // Mark this document that it was rejected by validation
                    if (retMessage.contains("ERRCODE") && retMessage.contains("ERRCODE:2") == false) {
                        rejectDocs = rejectDocs.concat(_currHead + ",");
                    }

                    // update head with status
                    document.get_head().set_status(IFC.DOCUMENT_STATUS.SENT);
                    // The update must change exactly one row. Any other count aborts the loop,
                    // just like a transfer error.
                    if (db.updateHead(document.get_head()) != 1) {
                        throw new Exception(MessageFormat.format(context.getString(R.string.multiple_document_sender_unsuccessful_document_close), document.get_head().get_head()));
                    }
                    // Error happened
                } else {
                    // A null reply falls into this branch, so an unknown-error text is used in its
                    // place.
                    if (retMessage == null) {
                        retMessage = context.getString(R.string.multiple_document_sender_unsuccessful_transfer_unknown_error_message);
                    }
                    throw new Exception(MessageFormat.format(context.getString(R.string.multiple_document_sender_unsuccessful_transfer_message), document.get_head().get_head()) + ":\n" + retMessage);

                }
            }

            if (rejectDocs.length() > 0) {
                return "REJECTS:" + rejectDocs;
            } else {
                return "";
            }
        } catch (Exception ex) {
            // The exception message becomes both _err and the return value, which doInBackground
            // treats as an error because it has no "REJECTS" text.
            ex.printStackTrace();
            _err = ex.getMessage();
            return _err;
        }
    }
}
