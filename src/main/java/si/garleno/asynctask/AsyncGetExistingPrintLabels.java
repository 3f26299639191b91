/*
 * Asks the web service which print labels already exist for one product under the document head
 * given to the constructor. A modal loading dialog covers the request. The call is made only when
 * exactly one product is passed to execute; otherwise the listener gets a "No response" error
 * response. Exceptions from the call are also turned into an error response, which the listener
 * receives after the dialog closes.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetExistingPrintLabels extends AsyncTask<Product, Void, WebServiceResponse>{
	private Context mContext;
    private ResponseListener mResponseListener;
    private Head mHead;
    private ProgressDialog mDialog;
	
	public AsyncGetExistingPrintLabels(Context context, Head head, ResponseListener listener)
	{
		mContext = context;
        mResponseListener = listener;
        mHead = head;
        mDialog = new ProgressDialog(mContext);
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
	protected WebServiceResponse doInBackground(Product... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		// Null, zero or several products skip the call, and the "No response" error built above is
		// returned.
		if(params != null && params.length == 1)
		{
			try {
	            Product product = params[0];
	            
	    		WebService service = new WebService(mContext);
	    		return service.getExistingPrintLabels(mHead, product);
			} catch (Exception ex) {
					// The tag passed here identifies this task in the error message built from the
					// exception.
					return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "AsyncGetExistingPrintLabels DIB"));
			}
		}

		return webServiceResponse;
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // The dialog is closed first, so the listener runs with it already gone.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if(mResponseListener != null)
        {
        	mResponseListener.onExistingLabelsReceived(webServiceResponse);
        }

    }
    
    public interface ResponseListener {
        public void onExistingLabelsReceived(WebServiceResponse webServiceResponse);
    }
}
