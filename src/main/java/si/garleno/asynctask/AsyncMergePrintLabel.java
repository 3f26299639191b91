/*
 * Sends one print label to the web service's merge call while a modal loading dialog is shown.
 * Exactly one label must be passed to execute. Any other count, or any exception, yields an error
 * response, and the listener receives the result after the dialog is closed.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.PrintLabel;
import si.garleno.domain.WebServiceResponse;

public class AsyncMergePrintLabel extends AsyncTask<PrintLabel, Void, WebServiceResponse>{
	private Context mContext;
    private ResponseListener mResponseListener;
    private ProgressDialog mDialog;
	
	public AsyncMergePrintLabel(Context context, ResponseListener listener)
	{
		mContext = context;
        mResponseListener = listener;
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
	protected WebServiceResponse doInBackground(PrintLabel... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		// Null, zero or several labels skip the call and return the "No response" error built
		// above.
		if(params != null && params.length == 1)
		{
			try {
	            PrintLabel labels = params[0];
	            
	    		WebService service = new WebService(mContext);
	    		return service.mergePrintLabel(labels);
			} catch (Exception ex) {
				// The exception is wrapped into an error response tagged with this task's name, so
				// nothing is thrown to the caller.
				return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "AsyncMergePrintLabel DIB"));
			}
		}

		return webServiceResponse;
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // The dialog is dismissed only if it is still showing, and before the listener runs.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if(mResponseListener != null)
        {
        	mResponseListener.onMergeFinished(webServiceResponse);
        }

    }
    
    public interface ResponseListener {
        public void onMergeFinished(WebServiceResponse webServiceResponse);
    }
}
