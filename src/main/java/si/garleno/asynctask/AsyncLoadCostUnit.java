/*
 * Loads the cost units that match a filter from the local database off the UI thread.
 * onPostExecute then hands the list to the listener on the UI thread.
 */
package si.garleno.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;

import si.garleno.database.DbComm;
import si.garleno.domain.CostUnit;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;

public class AsyncLoadCostUnit extends AsyncTask<MyFilter, Void, LinkedList<CostUnit>> {
    private Context mContext;
    private DocInfo _docInfo;

    private LoadCostUnitListener mloadCostUnitListener;

    public AsyncLoadCostUnit(Context context, LoadCostUnitListener loadCostUnitListener, DocInfo docInfo)
    {
        mContext = context;
        _docInfo = docInfo;

        mloadCostUnitListener = loadCostUnitListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected LinkedList<CostUnit> doInBackground(MyFilter... params) {
        DbComm dbComm = new DbComm(mContext);

        // The cost unit query is reached through DbComm's getCostUnit accessor. Only the first
        // filter passed to execute is used, and it is passed on unchanged.
        return dbComm.getCostUnit().getCostUnit(params[0]);
    }

    @Override
    protected void onPostExecute(LinkedList<CostUnit> costUnitLinkedList) {
        super.onPostExecute(costUnitLinkedList);

        // Without a listener the loaded list is dropped.
        if(mloadCostUnitListener != null)
            mloadCostUnitListener.onLoadingCostUnitFinished(costUnitLinkedList);

    }

    public interface LoadCostUnitListener {
        public void onLoadingCostUnitFinished(LinkedList<CostUnit> costUnitList);
    }
}
