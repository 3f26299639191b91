/*
 * Loads a list of customers from the local database off the UI thread and hands it to a listener.
 * doInBackground picks one of three DbComm queries: by the route code saved in preferences under
 * "selected_route" when route search was requested, a warehouse list when the filter asks only for
 * warehouses, or a plain customer query otherwise. onPostExecute then passes the list to the
 * listener on the UI thread. When no context was given, the list is empty rather than null.
 */
package si.garleno.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;

public class AsynLoadCustomers extends AsyncTask<MyFilter, Void, LinkedList<Customer>> {
	private Context mContext;
	private DocInfo _docInfo;
	private boolean _searchByRoutes;
	private LoadCustomerListener mloadCustomerListener;
	
	public AsynLoadCustomers(Context context, LoadCustomerListener loadCustomerListener, DocInfo docInfo, Boolean searchByRoutes) {
		mContext = context;
		_docInfo = docInfo;
		mloadCustomerListener = loadCustomerListener;
		_searchByRoutes = searchByRoutes;
	}

	@Override
	protected void onPreExecute() {

	}

    @Override
	protected LinkedList<Customer> doInBackground(MyFilter... params) {
		// Without a context no database can be opened, so an empty list is returned and the
		// listener still receives a usable result.
		if(mContext == null)
		{
			return new LinkedList<Customer>();
		}

		DbComm dbComm = new DbComm(mContext);

		if(_searchByRoutes)
		{
			MyFilter filter = params[0];

			CommonFunctions commonFunctions = new CommonFunctions();
			// The route code is read from shared preferences. It is null when none was saved, and
			// it is passed to the route query as is.
			String routeCode = commonFunctions.PreferencesGetString(mContext, "selected_route", null);

			return dbComm.getCustomerByRoute(filter, routeCode, _docInfo);
		}
		else
		{
			// The null check applies only to this branch; the route branch above reads params[0]
			// without it.
			if(params[0] != null && params[0].is_showOnlyWarehouses())
            {
                // A doc setting value of exactly 1 selects the query over all warehouse customers.
                // Any other value lists stock names, and the localized "all warehouses" text is
                // passed to that query.
                if(dbComm.getDocSetting(IFC.TYPES.DOCSETTINGS.VIEW_STOCK_SHOW_ALL_WAREHOUSES,_docInfo).getIValue() == 1)
                {
                    return dbComm.getCustomerForViewStock(params[0]); // vrni vse skladiščne stranke
                }
                else
                {
                    return dbComm.getAllStockNames(mContext.getString(R.string.view_stock_all_warehouses_text), params[0], _docInfo);  // vrne vsa skladišča
                }

            }
            else
            {
                return dbComm.getCustomer(params[0]);
            }

		}
	}
	@Override
	protected void onPostExecute(LinkedList<Customer> customerLinkedList ) {
		super.onPostExecute(customerLinkedList);

		// With no listener the loaded list is simply dropped.
		if(mloadCustomerListener != null)
			mloadCustomerListener.onLoadingCustomerFinished(customerLinkedList);

	}
	
	public interface LoadCustomerListener {
	    public void onLoadingCustomerFinished(LinkedList<Customer> customerList);
	}
}
