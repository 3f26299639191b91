/*
 * Retrieves the heads of documents assigned for the DocInfo passed to execute, while a modal
 * loading dialog is shown. Exactly one DocInfo is expected, and failures come back as an error
 * response. In onPostExecute, closing the dialog and notifying the listener share one try block
 * guarded against IllegalArgumentException.
 */
package si.garleno.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.DocInfo;
import si.garleno.domain.WebServiceResponse;

public class AtGetAssignedDocuments extends AsyncTask<DocInfo, Void, WebServiceResponse>{
	private Context mContext;
    private GetAssignedDocsListener mGetAssignedDocsListener;
    private ProgressDialog mDialog;
	
	public AtGetAssignedDocuments(Context context, GetAssignedDocsListener listener)
	{
		mContext = context;
        mGetAssignedDocsListener = listener;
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
	protected WebServiceResponse doInBackground(DocInfo... params) {
		WebServiceResponse webServiceResponse = WebServiceResponse.newInstanceWithErrorMessage("No response");

		// Null, zero or several DocInfo values skip the call and return the "No response" error
		// above.
		if(params != null && params.length == 1)
		{
			try {
	            DocInfo docInfo = params[0];
	            
	    		WebService service = new WebService(mContext);
	    		return service.getAssignedDocumentHeads(docInfo);
			} catch (Exception ex) {
					// Any exception from the service is turned into an error response tagged with
					// this task's name.
					return WebServiceResponse.newInstanceWithErrorMessage(WebService.WebServiceException.getMessage(ex, "ATGetAssignedDocs DIB"));
			}
		}

		return webServiceResponse;
	}

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // The listener call sits inside the same try as dismiss, so an IllegalArgumentException
        // from either one ends this block.
        try
        {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if(mGetAssignedDocsListener != null)
            {
                mGetAssignedDocsListener.onDocListReceived(webServiceResponse);
            }

        } catch (IllegalArgumentException ex ){
            // The dialog reference is dropped here. If the exception came from dismiss, the
            // listener call after it is skipped.
            mDialog = null;
        }
    }
    
    public interface GetAssignedDocsListener {
        public void onDocListReceived(WebServiceResponse webServiceResponse);
    }
}
