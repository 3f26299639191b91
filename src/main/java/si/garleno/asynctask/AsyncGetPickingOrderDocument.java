/*
 * Downloads the document for one picking order from the web service on behalf of the user whose
 * index is held in the given DocInfo. A modal loading dialog covers the request. Exactly one
 * picking order must be passed to execute, and any failure comes back as an error response.
 * Dismissing the dialog is guarded, so a failure there is logged and the listener is still called.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.PickingOrder;
import si.garleno.domain.WebServiceResponse;
import si.garleno.supportclasses.CommonFunctions;

public class AsyncGetPickingOrderDocument extends AsyncTask<PickingOrder, Void, WebServiceResponse>{
	private Context mContext;
    private GetPickingOrderDocumentListener mGetPickingOrderDocumentListener;
    private ProgressDialog mDialog;
    private DocInfo _docInfo;
	
	public AsyncGetPickingOrderDocument(Context context, GetPickingOrderDocumentListener listener, DocInfo docInfo)
	{
		mContext = context;
        mGetPickingOrderDocumentListener = listener;
        mDialog = new ProgressDialog(mContext);
		_docInfo = docInfo;
	}

	@Override
	protected void onPreExecute() {
		if(mDialog != null)
		{
			mDialog.setMessage(mContext.getString(R.string.dialog_loading));
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
	}

	@Override
	protected WebServiceResponse doInBackground(PickingOrder... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		// Any other number of picking orders skips the call and yields the "No response" error
		// above.
		if(params != null && params.length == 1)
		{
			try {
	    		PickingOrder pickingOrder = params[0];
	            
	    		WebService service = new WebService(mContext);
	    		// A null DocInfo would throw here inside the try, and that exception would be
	    		// returned as an error response like any other.
	    		return service.getPickingOrderDocument(pickingOrder, _docInfo.get_userIdx());
			} catch (Exception ex) {
					return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "AsyncGetPickingDocument DIB"));
			}
		}

		return webServiceResponse;
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        if (mDialog != null && mDialog.isShowing()) {

        	// Dismissing can throw. The exception is logged and swallowed so the listener below
        	// still gets the response.
        	try
        	{
        		mDialog.dismiss();
        	}
        	catch(Exception ex)
        	{
        	    CommonFunctions.crashlyticsLog(ex, "onPostExecute");
        	}
        }

        // The listener is optional; without one the response is discarded.
        if(mGetPickingOrderDocumentListener != null)
        {
        	mGetPickingOrderDocumentListener.onPickingOrderDocumentReceived(webServiceResponse);
        }

    }
    
    public interface GetPickingOrderDocumentListener {
        public void onPickingOrderDocumentReceived(WebServiceResponse webServiceResponse);
    }
}
