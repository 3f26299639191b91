package si.garleno.supportclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.text.MessageFormat;
import java.util.LinkedList;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.database.DbCommCustomerContact;
import si.garleno.database.WebService;
import si.garleno.domain.CustomerContact;

/**
 * @class MultipleCustomerContactSender Async task to send customer contacts from the DB to server
 */
public class MultipleCustomerContactSender extends AsyncTask<LinkedList<CustomerContact>, Integer, Boolean> {

    /**
     * Progress dialog shown by the constructor and closed in onPostExecute. It stays null if setup
     * stopped before it was created.
     */
    ProgressDialog pbUdbWorking = null;

    /**
     * If true, we use secure connection to the customer contact server
     */
    boolean _secureWebAccess = false;

    /**
     * Last error or list of rejected customer contacts
     */
    private String _err = "";

    /**
     * Currently sent customer contact
     */
    private String _currHead = "";

    /**
     * Number of sent customer contacts
     */
    private int _customerContactsSent = -1;

    /**
     * Number of all customer contacts
     */
    private int _allCustomerContacts = -1;

    private Activity activity;
    private String _webUser, _webPass;
    DbComm db;
    DbCommCustomerContact dbCommCustomerContact;

    /**
     * Constructor
     *
     * @param v   View
     * @param act Activity
     */
    public MultipleCustomerContactSender(View v, Activity act) {

        // Any failure here is only logged. The task is still created, and fields not yet reached
        // stay null.
        try {

            activity = act;
            // The Activity is needed later for the result, the broadcast and the error dialog, so
            // a null one stops setup.
            if (activity == null || activity.getApplicationContext() == null) {
                throw new Exception("View in ServerFileDownloader is null");
            }

            this._secureWebAccess = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getBoolean("secure_webservice_access", false);
            this._webUser = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("web_service_user", "");
            this._webPass = PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("web_service_pass", "");

            db = new DbComm(act);
            dbCommCustomerContact = new DbCommCustomerContact(act, db);

            // Dialog errors are caught separately, so the database helpers above stay set up even
            // without a progress display.
            try {
                pbUdbWorking = new ProgressDialog(v.getContext());
                pbUdbWorking.setTitle(v.getContext().getString(R.string.customer_contact_transfer_progress_bar));
                pbUdbWorking.setMessage("Waiting for server...");
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the user cannot dismiss it while the transfer runs. Only
                // onPostExecute closes it.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
                // The dialog is shown from the constructor, so the task must be constructed on the
                // UI thread.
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

        // true covers full success and also a finished run with validation rejects. In that case
        // _err holds the "REJECTS:" list, which goes out as the rejected extra.
        if (aBoolean) {
            // Everything went well
            Intent intent = new Intent();
            intent.setAction("si.GARLENO.CustomerContactsSentSuccessfuly");

            intent.putExtra("CUSTOMER_CONTACT_SENT_NUMBER", _customerContactsSent);
            intent.putExtra("CUSTOMER_CONTACTS_NUMBER", _allCustomerContacts);
            intent.putExtra("CUSTOMER_CONTACTS_REJECTED", _err);
            intent.putExtra("CUSTOMER_CONTACTS_ERROR", "");

            // The result Intent carries no data. Counts and messages travel only in the broadcast.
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

            alrt.create().show();

            // send also data with customer contact info
            Intent intent = new Intent();
            // The failure path broadcasts the same action as success. Receivers tell the two apart
            // by which of the rejected and error extras is non-empty.
            intent.setAction("si.GARLENO.CustomerContactsSentSuccessfuly");

            // Counts stay -1 when the list was never processed, e.g. no list was passed.
            intent.putExtra("CUSTOMER_CONTACT_SENT_NUMBER", _customerContactsSent);
            intent.putExtra("CUSTOMER_CONTACTS_NUMBER", _allCustomerContacts);
            intent.putExtra("CUSTOMER_CONTACTS_REJECTED", "");
            intent.putExtra("CUSTOMER_CONTACTS_ERROR", _err);

            activity.setResult(Activity.RESULT_CANCELED, new Intent());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Update progress message
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the number of contacts attempted so far, measured against the max set to
        // the list size, e.g. 3 of 5.
        pbUdbWorking.setMessage(_currHead);
        pbUdbWorking.setProgress(values[0]);
    }

    /**
     * Background method to send customer contacts to server
     *
     * @param customerContacts List of customer contacts to be sent
     * @return boolean successful or not
     */
    @Override
    protected Boolean doInBackground(LinkedList<CustomerContact>... customerContacts) {

        try {
            if (customerContacts != null && customerContacts.length > 0) {
                pbUdbWorking.setMax(customerContacts[0].size());

                String result = sendCustomerContact(customerContacts[0], activity);
                // sendCustomerContact returns an empty string only when every contact was
                // accepted.
                if ("".equals(result)) {
                    return true;
                }

                // Validation rejects still count as success. Any other non-empty result is an
                // error message and fails the task.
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
        } catch (Exception ex) {
            CommonFunctions.crashlyticsLog(ex, "doInBackground");
            _err = ex.toString();
            return false;
        }
    }

    /**
     * Tries to send all customer contacts to the server.
     * If the server returns an error, sending stops and no further customer contacts are sent.
     *
     * @return String message: empty on success, list of rejects or error message
     */
    private String sendCustomerContact(LinkedList<CustomerContact> customerContacts, Activity context) {

        try {

            String retMessage;
            // Counters reset here. The sent count rises before each call, so a failure on the 3rd
            // of 5 contacts reports 3 sent of 5.
            _customerContactsSent = 0;
            _allCustomerContacts = customerContacts.size();
            String rejectDocs = "";

            for (CustomerContact customerContact : customerContacts) {

                WebService webService = new WebService(context);
                _currHead = String.valueOf(customerContact.get_contactId());
                _customerContactsSent++;
                retMessage = webService.sendCustomerContact(customerContact);
                publishProgress(_customerContactsSent);

                // Customer contact was sent successfully or rejected by validation
                if (retMessage != null && ("".equals(retMessage) || retMessage.contains("ERRCODE:2") || retMessage.contains("ERRCODE:3"))) {

                    // Mark this customer contact that it was rejected by validation
                    if (retMessage.contains("ERRCODE") && retMessage.contains("ERRCODE:2") == false) {
                        // Inside this branch a code other than ERRCODE:2 means ERRCODE:3. Those
                        // contacts are listed as rejects, while ERRCODE:2 contacts are processed
                        // without being listed.
                        rejectDocs = rejectDocs.concat(_currHead + ",");
                    }

                    // mark customer contact as processed
                    if (dbCommCustomerContact.updateIsProcessed(customerContact, 0) != 1) {
                        // Accepted and rejected contacts are both marked processed. Exactly one
                        // updated row is required; otherwise the loop stops with an error naming
                        // the customer code and contact id.
                        throw new Exception(MessageFormat.format(context.getString(R.string.multiple_customer_contact_sender_unsuccessful_isProcessed_set_to_zero), customerContact.getCustomer().get_code(), customerContact.get_contactId()));
                    }
                    // Error happened
                } else {
                    // Any other answer, null included, stops the loop. Contacts already handled
                    // stay marked, and the rest are not sent.
                    if (retMessage == null) {
                        retMessage = context.getString(R.string.multiple_customer_contact_sender_unsuccessful_transfer_unknown_error_message);
                    }
                    // The message is the formatted header, a newline, then the server text.
                    throw new Exception(MessageFormat.format(context.getString(R.string.multiple_customer_contact_sender_unsuccessful_transfer_message), customerContact.getCustomer().get_code(), customerContact.get_contactId()) + ":\n" + retMessage);
                }
            }

            if (rejectDocs.length() > 0) {
                return "REJECTS:" + rejectDocs;
            } else {
                return "";
            }
        } catch (Exception ex) {
            // The exception message becomes both _err and the return value, so doInBackground
            // fails the task unless the text contains "REJECTS".
            ex.printStackTrace();
            _err = ex.getMessage();
            return _err;
        }
    }
}
