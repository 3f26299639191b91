/*
 * Loads a customer's open items from WebService off the UI thread and shows a blocking spinner
 * meanwhile. Creating the task already shows the spinner, before execute() runs. doInBackground
 * calls getOpenItemsForCustomer with the customer code and terminal index from the constructor.
 * onPostExecute then closes the spinner on the UI thread and hands the response to the listener.
 */
package si.garleno.supportclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetCustomerOpenItems extends AsyncTask<Boolean, Void, WebServiceResponse> {

    private String _customerCode;
    private OnItemsLoadedListener _onItemsLoadedListener;
    int _terminalIdx;
    ProgressDialog pbUdbWorking = null;
    Context _context;

    public AsyncGetCustomerOpenItems(Context context, String CustomerCode,int terminalIdx, OnItemsLoadedListener ItemsLoadedListener) {
        try{
            _context = context;
            _customerCode = CustomerCode;
            _onItemsLoadedListener = ItemsLoadedListener;
            _terminalIdx = terminalIdx;

            // A failure to build or show the spinner is only logged, so the fields above stay set
            // and the task still works without it.
            try{
                pbUdbWorking = new ProgressDialog(context);
                pbUdbWorking.setTitle(context.getString(R.string.document_open_items_retrieval_wait_message));
                pbUdbWorking.setMessage("Waiting for server...");
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The spinner cannot be closed by back or by a touch outside it, only by
                // onPostExecute.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
                pbUdbWorking.show();

            } catch (Exception ex) {
                Log.e("progress error", ex.getMessage());
            }
        }
        catch (Exception e){
           CommonFunctions.crashlyticsLog(e, "AsyncGetCustomerOpenItems");
        }
    }

    @Override
    protected WebServiceResponse doInBackground(Boolean... params) {

        WebService webService = new WebService(_context);
        return webService.getOpenItemsForCustomer(_customerCode,_terminalIdx);
    }

    @Override
    protected void onPostExecute(WebServiceResponse customerOpenItems) {

        super.onPostExecute(customerOpenItems);
        // close progress dialog
        if (pbUdbWorking != null) {
            try {
                pbUdbWorking.dismiss();

            } catch (Exception ex) {
                Log.e("progress dismiss error", ex.getMessage());
            }
        }

        // Called after the dismiss attempt whether or not that attempt threw; the response is
        // passed on unchanged.
        _onItemsLoadedListener.onItemsLoadedListener(customerOpenItems);


    }

    public interface OnItemsLoadedListener {
        void onItemsLoadedListener(WebServiceResponse customerOpenItems);
    }


}
