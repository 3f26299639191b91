/*
 * Shows the lots or serial numbers held for one product and returns the one the user taps to the
 * calling activity. The activity sets up the toolbar and adds a single fragment, which reads the
 * DOCINFO, HEAD and PRODUCT extras from the launching intent. The fragment then runs a background
 * task that queries DbComm with the product and the current search text, and fills the list with
 * an adapter built from the result. Tapping a row puts the chosen Serial under the "SERIAL" extra,
 * sets RESULT_OK and finishes. The product extra must be read in onCreateView before onViewCreated
 * and startSearch use it.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.ArrayList;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.GarlenoToolbar;

public class SaleAddNewLotOrSerial extends AppCompatActivity{

	/**
	 * Assigned only on first creation. After the activity is recreated it stays null while the
	 * fragment manager restores the fragment under its tag.
	 */
	PlaceholderFragment mainFragment;

	@Override
	protected void attachBaseContext (Context base) {
		// The wrapped context, not the one passed in, is what super receives, so the activity's
		// resources are resolved through it.
		base = CommonFunctions.wrapContextWithLanguage (base);
		MultiDex.install (this);
		super.attachBaseContext (base);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_sale_add_new_lot_or_serial);

		GarlenoToolbar toolbar = (GarlenoToolbar) findViewById (R.id.top_toolbar);
		TextView toolbarTitle = (TextView) findViewById (R.id.toolbar_title);
		setSupportActionBar (toolbar);
		if (getSupportActionBar() != null) {				// Vedno bo vstopil
			getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
			toolbar.setTitle (toolbarTitle, getString (R.string.sale_title_activity_add_lot_or_serial));
			getSupportActionBar().setDisplayShowTitleEnabled (false);
		}

		// Only a fresh start adds the fragment. After a configuration change the fragment manager
		// brings back the existing one, and adding again would stack a second copy in the
		// container.
		if (savedInstanceState == null) {
			mainFragment = new PlaceholderFragment ();
			// Lets the fragment take part in the options menu callbacks of this activity.
			mainFragment.setHasOptionsMenu (true);

			getSupportFragmentManager ().beginTransaction ()
					.add (R.id.container, mainFragment, "SALEADDNEWLOTORSERIAL")
					.commit ();
		}

	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId () == android.R.id.home) {	// Gumb Up zapre aktivnost
			onBackPressed ();
			return true;
		}
		return super.onOptionsItemSelected (item);
	}

	/**
	 * Returns true without inflating anything, so the activity adds no menu items of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		return true;
	}


	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class SerialsViewHolder {
		private TextView tvSerial, tvStockAmount, tvEnm;
		private RelativeLayout rlRowContainer;
		private String unitName;

		public SerialsViewHolder () {

		}

		public TextView getTvSerial () {
			return tvSerial;
		}

		public void setTvSerial (TextView tvSerial) {
			this.tvSerial = tvSerial;
		}

		public TextView getTvStockAmount () {
			return tvStockAmount;
		}

		public void setTvStockAmount (TextView tvStockAmount) {
			this.tvStockAmount = tvStockAmount;
		}

		public RelativeLayout getRlRowContainer () {
			return rlRowContainer;
		}

		public void setRlRowContainer (RelativeLayout rlRowContainer) {
			this.rlRowContainer = rlRowContainer;
		}

		public TextView getTvEnm () {
			return tvEnm;
		}

		public void setTvEnm (TextView tvEnm) {
			this.tvEnm = tvEnm;
		}
	}

	/**
	 * Lists Serial rows, showing each serial, its stock amount and one unit name shared by every
	 * row. The list given to the constructor is the one getItem and getCount read.
	 */
	private static class ProductsArrayAdapter extends ArrayAdapter<Serial>{
		interface MyStatusInterface{
			void onProgressChanged(boolean IsRunning);
		}
		MyStatusInterface myStatusHandler;

		private LayoutInflater inflater;
		private ArrayList<Serial> originalList;
		private ArrayList<Serial> filteredItems = new ArrayList<>();
		private Filter filter;
		private Activity activity;
		private String _unitName;


		public ProductsArrayAdapter (Activity myActivity, ArrayList<Serial> serials, String unitName) {
			super (myActivity, R.layout.lv_sale_add_new_lot_or_serial_list, R.id.lv_sale_add_new_lot_or_serial_list_tv_serial, serials);
			this.inflater = LayoutInflater.from (myActivity);
			this.activity = myActivity;
			this.originalList = serials;
			this._unitName = unitName;
		}

		public void setStasusListener (MyStatusInterface listener) {
			this.myStatusHandler = listener;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row: it is inflated and its holder is stored as the
			// tag. Otherwise the holder is read back from the tag, which only rows built here
			// carry.
			final Serial currSerial = getItem (position);
			TextView tvSerial;
			TextView tvStockAmount;
			TextView tvEnm;
			RelativeLayout rlRowContainer;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lv_sale_add_new_lot_or_serial_list, parent, false);
				tvSerial = (TextView) convertView.findViewById (R.id.lv_sale_add_new_lot_or_serial_list_tv_serial);
				tvStockAmount = (TextView) convertView.findViewById (R.id.lv_sale_add_new_lot_or_serial_list_tv_amount);
				tvEnm = (TextView) convertView.findViewById (R.id.lv_sale_add_new_lot_or_serial_list_tv_enm);
				rlRowContainer = (RelativeLayout) convertView.findViewById (R.id.lv_sale_add_new_lot_or_serial_list_rl_row_container);
				SerialsViewHolder productsVH = new SerialsViewHolder();
				productsVH.setTvSerial (tvSerial);
				productsVH.setTvStockAmount (tvStockAmount);
				productsVH.setTvEnm (tvEnm);
				productsVH.setRlRowContainer (rlRowContainer);
				convertView.setTag (productsVH);
			} else {
				SerialsViewHolder viewHolder = (SerialsViewHolder) convertView.getTag ();
				tvSerial = viewHolder.getTvSerial();
				tvStockAmount = viewHolder.getTvStockAmount();
				tvEnm = viewHolder.getTvEnm ();
				rlRowContainer = viewHolder.getRlRowContainer();
			}

			tvSerial.setText (currSerial.get_serial());
			tvStockAmount.setText (String.valueOf (currSerial.get_objectAmount ()));
			tvEnm.setText (_unitName);
			// Keeps the Serial on the row container so code holding only that view can reach its
			// item.
			rlRowContainer.setTag (currSerial);

			return convertView;
		}

	}
	public static class PlaceholderFragment extends Fragment {
		TextView tvNoStock, tvProductName, tvProductCode;
		ListView lvProducts;
		EditText etSearch;
		TextView tvInfo, tvLimitWarning;

		ProgressBar pbStatus;
		DocInfo docInfo;
		Head head;
		Product currProduct;

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate (R.layout.fragment_sale_select_existing_lot_or_serial, container, false);

			// The activity's intent extras are read here. currProduct is dereferenced in
			// onViewCreated, so a missing PRODUCT extra ends in a NullPointerException there.
			Bundle extras = getActivity().getIntent ().getExtras ();
			docInfo = null;
			head = null;
			if (extras != null) {
				docInfo = (DocInfo) extras.getSerializable ("DOCINFO");
				head = (Head) extras.getSerializable ("HEAD");
				currProduct = (Product) extras.getSerializable ("PRODUCT");
			}
			return rootView;
		}

		@Override
		public void onViewCreated (View view, Bundle savedInstanceState) {
			super.onViewCreated (view, savedInstanceState);

			lvProducts = (ListView) view.findViewById (R.id.sale_select_existing_list_lot_or_serial_lv_serials);
			etSearch = (EditText) view.findViewById (R.id.sale_select_existing_lot_or_serial_et_filter);
			tvInfo = (TextView) view.findViewById (R.id.sale_select_existing_lot_or_serial_tv_counter);
			pbStatus = (ProgressBar) view.findViewById (R.id.sale_select_existing_lot_or_serial_progress_running);
			tvLimitWarning = (TextView) view.findViewById (R.id.sale_select_existing_lot_or_serial_limit_warning);
			tvProductCode = (TextView) view.findViewById (R.id.sale_select_existing_lot_or_serial_tv_product_code);
			tvProductName = (TextView) view.findViewById (R.id.sale_select_existing_lot_or_serial_tv_product_name);
			tvNoStock = (TextView) view.findViewById (R.id.sale_select_existing_list_lot_or_serial_lv_no_stock);

			ImageButton ibClearFilter = (ImageButton) view.findViewById (R.id.sale_select_existing_lot_or_serial_clear_filter);
			ImageButton ibSearch = (ImageButton) view.findViewById (R.id.sale_select_existing_lot_or_serial_search);

			// No adapter is set yet, so this shows the starting count. The data set observer added
			// after each search keeps it current.
			tvInfo.setText (String.valueOf (lvProducts.getCount ()));

			etSearch.requestFocus ();

			ibClearFilter.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View view) {
					// Emptying the text before searching makes the next task read an empty filter,
					// which reloads the unfiltered list.
					etSearch.setText ("");
					startSearch ();
				}
			});

			ibSearch.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick (View view) {
					startSearch ();
				}
			});

			lvProducts.setOnItemClickListener (new AdapterView.OnItemClickListener () {
				@Override
				public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
					Serial selectedSerial = (Serial) lvProducts.getItemAtPosition (position);

					Intent intent = new Intent ();
					// The fragment may already be detached, in which case no result is set and
					// nothing is finished.
					if (getActivity() != null) {
						intent.putExtra ("SERIAL",selectedSerial);
						getActivity ().setResult (Activity.RESULT_OK, intent);
						getActivity ().finish ();
					}
				}
			});

			tvProductCode.setText (currProduct.get_code ());
			tvProductName.setText (currProduct.get_name_full ());

			startSearch ();
		}

		/**
		 * Each call starts its own task. The spinner shown here is hidden in onPostExecute once
		 * the list is rebuilt.
		 */
		public void startSearch () {
			pbStatus.setVisibility (View.VISIBLE);
			new aFillProductsTask().execute (currProduct);
		}

		@Override
		public void onActivityCreated (Bundle savedInstanceState) {
			super.onActivityCreated (savedInstanceState);
		}

		@Override
		public void onResume () {
			super.onResume ();
		}



		/**
		 * Reads the filter text and context on the UI thread in onPreExecute, queries the database
		 * off it, and rebuilds the list on the UI thread. The returned Product carries both the
		 * serials and the unit title the adapter needs.
		 */
		private class aFillProductsTask extends AsyncTask<Product, Integer, Product> {
			private String filterText;
			private Context taskContext;

			@Override
			protected void onPreExecute () {
				filterText = etSearch.getText ().toString ();
				taskContext = getActivity ();
			}

			@Override
			protected Product doInBackground (Product... params) {
				// When the fragment is no longer attached, an empty Product is returned instead of
				// querying, and onPostExecute skips the UI work for the same reason.
				if (isAdded() && taskContext != null) {
					DbComm db = new DbComm (taskContext);
					return db.getLOTsOrSerialsByFilter (docInfo, head, params[0], filterText);
				} else
					return new Product();
			}

			@Override
			protected void onProgressUpdate (Integer... progress) {
			}

			@Override
			protected void onPostExecute (Product result) {
				if (isAdded()) {
					// An empty result shows the no-stock label in place of an empty list.
					if (result.get_serials ().size() == 0)
						tvNoStock.setVisibility (View.VISIBLE);
					else
						tvNoStock.setVisibility (View.GONE);

					// The warning appears at 1000 rows or more. For example, 999 rows hide it and
					// 1000 show it.
					if (result.get_serials ().size() < 1000)
						tvLimitWarning.setVisibility (View.GONE);
					else
						tvLimitWarning.setVisibility (View.VISIBLE);

					// Every search replaces the adapter with a new one rather than updating the
					// old one.
					ProductsArrayAdapter arrayProducts = new ProductsArrayAdapter (getActivity (), result.get_serials (), result.get_unitTitle());
					lvProducts.setAdapter (arrayProducts);
					((ProductsArrayAdapter) lvProducts.getAdapter ()).getFilter ().filter ("");
					pbStatus.setVisibility (View.INVISIBLE);

					((ProductsArrayAdapter) lvProducts.getAdapter ()).setStasusListener (new ProductsArrayAdapter.MyStatusInterface () {
						@Override
						public void onProgressChanged (boolean IsRunning) {
							if (IsRunning)
								pbStatus.setVisibility (View.VISIBLE);
							else
								pbStatus.setVisibility (View.INVISIBLE);
						}
					});

					// The counter is refreshed in onChanged, which runs when the new adapter
					// reports a data change, such as the one from the filter pass requested above.
					DataSetObserver _observer = new DataSetObserver() {
						@Override
						public void onChanged() {
							super.onChanged();
							tvInfo.setText(String.valueOf (lvProducts.getCount ()));
						}
					};

					lvProducts.getAdapter().registerDataSetObserver (_observer);
				}
			}

		}

	}

}
