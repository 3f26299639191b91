/*
 * Sends one service order head back to the web service through its return call while a modal
 * loading dialog is shown. Exactly one head must be passed to execute. Any other count, or any
 * exception during the call, produces an error response instead. onPostExecute closes the dialog
 * and then hands the response to the listener.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.WebServiceResponse;

public class AsyncReturnServiceOrderDocument extends AsyncTask<Head, Void, WebServiceResponse>{
	private Context mContext;
    private ReturnServiceOrderDocumentListener mReturnServiceOrderDocumentListener;
    private ProgressDialog mDialog;
    private DocInfo _docInfo;
	
	public AsyncReturnServiceOrderDocument(Context context, ReturnServiceOrderDocumentListener listener, DocInfo docInfo)
	{
		mContext = context;
        mReturnServiceOrderDocumentListener = listener;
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
	protected WebServiceResponse doInBackground(Head... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		// Null, zero or several heads skip the call and return the "No response" error above.
		if(params != null && params.length == 1)
		{
			try {
	            Head serviceOrder = params[0];
	            
	    		WebService service = new WebService(mContext);
	    		return service.returnServiceOrderDocument(serviceOrder);
			} catch (Exception ex) {
					// The tag names this task in the message built from the exception, and the
					// error response reaches the listener like a normal result.
					return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "AsyncReturnServiceDocument DIB"));
			}
		}

		return webServiceResponse;
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // The dialog must be closed before the listener runs, and only while it is showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // The listener is optional; when it is null the response is discarded.
        if(mReturnServiceOrderDocumentListener != null)
        {
        	mReturnServiceOrderDocumentListener.onServiceOrderDocumentReturned(webServiceResponse);
        }

    }
    
    public interface ReturnServiceOrderDocumentListener {
        public void onServiceOrderDocumentReturned(WebServiceResponse webServiceResponse);
    }
}
