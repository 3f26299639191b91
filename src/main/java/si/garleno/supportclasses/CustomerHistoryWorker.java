package si.garleno.supportclasses;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import si.garleno.R;
import si.garleno.database.WebService;
import si.garleno.domain.WebServiceResponse;

/**
 * Fetches one customer's sale history for one product and returns it under the output key
 * "CUSTOMER_SALE_HISTORY". The same key carries the error text on failure, so callers must check
 * the work state to tell the two apart.
 */
public class CustomerHistoryWorker extends Worker {
    boolean forceFinish;
    private WebServiceResponse result;

    public CustomerHistoryWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // Do the work here-get the customer sale history
        if (!forceFinish) {
            // If "TERMINALIDX" is absent from the input it falls back to -1. Absent code keys
            // arrive as null.
            result = getCustomerHistoryForProduct(getInputData().getString("CUSTOMER_CODE"),
                    getInputData().getString("PRODUCT_CODE"),
                    getInputData().getInt("TERMINALIDX", -1));

            // Indicate whether the task finished successfully with the Result
            if (!result.is_error()) {
                // Set the output values here (e.g. to whatever was fetched from the web)
                Data outputData = new Data.Builder().putString("CUSTOMER_SALE_HISTORY", result.get_response_string()).build();
                return Worker.Result.success(outputData);
            } else {
                //set output with error message
                Data outputData = new Data.Builder().putString("CUSTOMER_SALE_HISTORY", result.get_error_message()).build();
                return Worker.Result.failure(outputData);
            }//end if-else
        } else {
            // forceFinish is set only by onStopped. It is checked only before the request starts,
            // so a stop during the web call does not cut it short.
            Data outputData = new Data.Builder().putString("CUSTOMER_SALE_HISTORY", getApplicationContext().getString(R.string.customer_history_worker_force_end)).build();
            return Worker.Result.failure(outputData);
        }//end if-else
    }//end doWork method

    private WebServiceResponse getCustomerHistoryForProduct(String customerCode, String productCode, int _terminal_idx) {
        WebService ws = new WebService(getApplicationContext());
        WebServiceResponse wsResult = ws.getCustomerHistoryForProduct(customerCode, productCode, _terminal_idx);
        return wsResult;
    }//end getCustomerHistoryForProduct

    @Override
    public void onStopped() {
        super.onStopped();
        forceFinish = true;
    }//end onStopped
}//end class
