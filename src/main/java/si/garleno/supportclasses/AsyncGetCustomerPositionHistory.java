/*
 * Retrieves the position history for one document head from WebService in the background, blocking
 * the screen with a spinner until the result arrives. The constructor stores the document head,
 * terminal index and listener and shows the spinner at once, so it is visible from creation, not
 * from execute(). doInBackground calls getHistoryPositionsForCustomer with those values.
 * onPostExecute closes the spinner and forwards the response.
 */
package si.garleno.supportclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetCustomerPositionHistory extends AsyncTask<Boolean, Void, WebServiceResponse> {

    private String _documentHead;
    private OnItemsLoadedListener _onItemsLoadedListener;
    int _terminalIdx;
    ProgressDialog pbUdbWorking = null;
    Context _context;

    public AsyncGetCustomerPositionHistory(Context context, String documentHead, int terminalIdx, OnItemsLoadedListener ItemsLoadedListener) {
        try{
            _context = context;
            _documentHead = documentHead;
            _onItemsLoadedListener = ItemsLoadedListener;
            _terminalIdx = terminalIdx;

            // The inner catch only logs spinner errors, so the task can still run without the
            // dialog; other constructor errors go to CommonFunctions.crashlyticsLog.
            try{
                pbUdbWorking = new ProgressDialog(context);
                pbUdbWorking.setTitle(context.getString(R.string.document_history_positions_retrieval_wait_message));
                pbUdbWorking.setMessage("Waiting for server...");
                pbUdbWorking.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Back and outside touches are blocked, so the spinner stays until onPostExecute
                // dismisses it.
                pbUdbWorking.setCancelable(false);
                pbUdbWorking.setCanceledOnTouchOutside(false);
                pbUdbWorking.show();

            } catch (Exception ex) {
                Log.e("progress error", ex.getMessage());
            }
        }
        catch (Exception e){
            CommonFunctions.crashlyticsLog(e,"AsyncGetCustomerPositionHistory");
        }
    }

    @Override
    protected WebServiceResponse doInBackground(Boolean... params) {


        WebService webService = new WebService(_context);
        return webService.getHistoryPositionsForCustomer(_documentHead,_terminalIdx);
    }

    @Override
    protected void onPostExecute(WebServiceResponse customerPositionHistories) {

        super.onPostExecute(customerPositionHistories);
        // close progress dialog
        if (pbUdbWorking != null) {
            try {
                pbUdbWorking.dismiss();

            } catch (Exception ex) {
                Log.e("progress dismiss error", ex.getMessage());
            }
        }

        // Runs after the dismiss attempt even when it failed, and receives the WebService result
        // as returned.
        _onItemsLoadedListener.onItemsLoadedListener(customerPositionHistories);


    }

    public interface OnItemsLoadedListener {
        void onItemsLoadedListener(WebServiceResponse customerPositionHistories);
    }


}
