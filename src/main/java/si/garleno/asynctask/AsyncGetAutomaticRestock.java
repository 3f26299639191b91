/*
 * Fetches automatic restock products and amounts from the web service for a date range, an issuing
 * warehouse, a terminal and a user, all fixed in the constructor. onPreExecute shows a modal
 * loading dialog, doInBackground runs the request, and onPostExecute closes the dialog before
 * passing the response to the listener. Failures never reach the caller as exceptions; they come
 * back as an error response.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetAutomaticRestock extends AsyncTask<Void, Void, WebServiceResponse>{
	private Context mContext;
    private GetAutomaticRestockListener mGetAutomaticRestockListener;
    private ProgressDialog mDialog;

    private int _terminalIdx;
    private int _userIdx;
    private String _issueWarehouseCode;
    private Date _startDate;
    private Date _stopDate;
	
	public AsyncGetAutomaticRestock(Context context, GetAutomaticRestockListener listener, Date startDate, Date stopDate, String issueWarehouseCode, int terminalIdx, int userIdx)
	{
		mContext = context;
        mGetAutomaticRestockListener = listener;
        // The dialog is built once per task, and an AsyncTask can be executed only once, so each
        // run gets its own dialog from the given context.
        mDialog = new ProgressDialog(mContext);

        _terminalIdx = terminalIdx;
        _userIdx = userIdx;

        _issueWarehouseCode = issueWarehouseCode;

        _startDate = startDate;
        _stopDate = stopDate;
	}

	@Override
	protected void onPreExecute() {
		if(mDialog != null)
		{
			mDialog.setMessage(mContext.getString(R.string.dialog_loading));
			// Touching outside does not close the dialog, so it stays up until onPostExecute
			// dismisses it.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
	}

	@Override
	protected WebServiceResponse doInBackground(Void... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		try {
			WebService service = new WebService(mContext);
			return service.getAutomaticRestockProductsAndAmounts(_startDate, _stopDate, _issueWarehouseCode, _terminalIdx, _userIdx);
		} catch (Exception ex) {
			// Any exception becomes an error response whose message WebServiceException.getMessage
			// builds with this tag, so the listener always receives a response object.
			return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "AsyncGetAutomaticRestock DIB"));
		}
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // The dialog is dismissed only while it is visible, before the listener runs, so the
        // listener sees the screen without the dialog.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if(mGetAutomaticRestockListener != null)
        {
        	mGetAutomaticRestockListener.onAutomaticRestockReceived(webServiceResponse);
        }

    }
    
    public interface GetAutomaticRestockListener {
        public void onAutomaticRestockReceived(WebServiceResponse response);
    }
}
