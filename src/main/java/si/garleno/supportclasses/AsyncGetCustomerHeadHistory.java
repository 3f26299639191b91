/*
 * Fetches one customer's document-head history from WebService on a background thread while a
 * spinner dialog blocks the screen. The dialog is shown in the constructor, so it appears as soon
 * as the task is created, before execute() is called. doInBackground makes the call with the
 * stored context, customer code and terminal index. onPostExecute, on the UI thread, closes the
 * dialog and then passes the response to the listener.
 */
package si.garleno.supportclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetCustomerHeadHistory extends AsyncTask<Boolean, Void, WebServiceResponse> {

    private String _customerCode;
    private OnItemsLoadedListener _onItemsLoadedListener;
    int _terminalIdx;
    ProgressDialog pbUdbWorking = null;
    Context _context;

    public AsyncGetCustomerHeadHistory(Context context, String CustomerCode,int terminalIdx, OnItemsLoadedListener ItemsLoadedListener) {
        try{
            _context = context;
            _customerCode = CustomerCode;
            _onItemsLoadedListener = ItemsLoadedListener;
            _terminalIdx = terminalIdx;

            // Dialog errors are caught separately, so a failed show is only logged and the task
            // can still run; the outer catch sends anything else to
            // CommonFunctions.crashlyticsLog.
            try{
                pbUdbWorking = new ProgressDialog(context);
                pbUdbWorking.setTitle(context.getString(R.string.document_history_head_retrieval_wait_message));
                pbUdbWorking.setMessage("Waiting for server...");
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Neither back nor an outside touch closes the spinner; only onPostExecute does.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
                pbUdbWorking.show();

            } catch (Exception ex) {
                Log.e("progress error", ex.getMessage());
            }
        }
        catch (Exception e){
           CommonFunctions.crashlyticsLog(e, "AsyncGetCustomerHeadHistory");
        }
    }

    @Override
    protected WebServiceResponse doInBackground(Boolean... params) {


        WebService webService = new WebService(_context);
        return webService.getHistoryHeadsForCustomer(_customerCode,_terminalIdx);
    }

    @Override
    protected void onPostExecute(WebServiceResponse customerHeadHistories) {

        super.onPostExecute(customerHeadHistories);
        // close progress dialog
        if (pbUdbWorking != null) {
            try {
                pbUdbWorking.dismiss();

            } catch (Exception ex) {
                Log.e("progress dismiss error", ex.getMessage());
            }
        }

        // The listener runs after the dismiss attempt even if that attempt threw, and it gets the
        // response just as WebService returned it.
        _onItemsLoadedListener.onItemsLoadedListener(customerHeadHistories);


    }

    public interface OnItemsLoadedListener {
        void onItemsLoadedListener(WebServiceResponse customerHeadHistories);
    }


}
