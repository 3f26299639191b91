/*
 * Queries the web service for a stock forecast of one item in one warehouse of a firm on a given
 * date. The context is passed to execute rather than to the constructor, and no dialog is shown.
 * The listener gets the response only when the task completes normally.
 */
package si.garleno.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

public class AsyncGetStockForecasting extends AsyncTask<Context, Void, WebServiceResponse> {
    private AsyncGetStockForecastingListener mListener;

    private int mFirm;
    private Date mForecastOnDate;
    private String mItemCode;
    private String mWarehouseCode;

    public AsyncGetStockForecasting(AsyncGetStockForecastingListener listener, int firm, Date forecastOnDate, String itemCode, String warehouseCode)
    {
        mListener = listener;

        mFirm = firm;
        mForecastOnDate = forecastOnDate;
        mItemCode = itemCode;
        mWarehouseCode = warehouseCode;
    }

    @Override
    protected WebServiceResponse doInBackground(Context... params) {

        // execute must receive at least one context, and only the first one is used.
        WebService webService = new WebService(params[0]);
        return webService.GetStockForecasting(mFirm, mForecastOnDate, mItemCode, mWarehouseCode);
    }
    
    @Override
    protected void onCancelled(WebServiceResponse response) {
    	// On cancellation the real result is replaced by a "Cancelled" error response before it
    	// reaches the base class. The listener is not told on this path, since only onPostExecute
    	// notifies it.
    	super.onCancelled(WebServiceResponse.newInstanceWithErrorMessage("Cancelled"));
    }

    @Override
    protected void onPostExecute(WebServiceResponse webServiceResponse) {
        super.onPostExecute(webServiceResponse);

        // With no listener the response is dropped.
        if(mListener != null)
        {
            mListener.onFinish(webServiceResponse);
        }
    }

    public interface AsyncGetStockForecastingListener {
        void onFinish(WebServiceResponse webServiceResponse);
    }
}
