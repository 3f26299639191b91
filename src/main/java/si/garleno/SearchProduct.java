/*
 * Runs a product search screen: a retained fragment queries the local product database and shows
 * matching products in a list. Tapping a row either opens the product's details or returns the
 * product to the caller as the activity result, depending on an intent flag. The query is a
 * MyFilter built from the search box, the category filter picked in a separate activity, the
 * assortment toggle and the sort spinners, whose choices are stored in SharedPreferences. Each of
 * these inputs calls startSearch, which runs the query on an AsyncTask capped at 1000 rows; typing
 * is debounced by one second through a Handler. The activity hands its options menu to the
 * fragment so the fragment can switch the filter icon and update the result counter.
 */
package si.garleno;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.CategoryFilter;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.KeyValuePair;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Product;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

/**
 * A thin shell: the search state and logic live in PlaceholderFragment, which the activity finds
 * again by the tag "SEARCH_PRODUCT" when handling the menu.
 */
public class SearchProduct extends AppCompatActivity {

	public SharedPreferences settings;
	/**
	 * Static, so one filter dialog reference is shared by all instances; btnScFilterProductOnClick
	 * checks it to avoid stacking a second dialog over one that is still showing.
	 */
	static SearchProductFilterInput searchProductFilterInput;

	@Override
	protected void attachBaseContext(Context base) {
		// The language wrapper is applied before super.attachBaseContext so resources loaded by
		// this activity use the chosen locale.
		base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
		super.attachBaseContext(base);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_product);
		GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.inflateMenu(R.menu.search_product);
			toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_search_product));
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}	

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// The fragment is added only on first creation; after a configuration change the fragment
		// manager restores the retained fragment, and adding it again would create a second one
		// under the same tag.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(), "SEARCH_PRODUCT").commit();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // preprečevam, da mi tipkovnica odpre in skrc vrsto za vnos artikla

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_product, menu);

		// The menu is handed to the fragment because refreshFilterIcon does nothing, not even the
		// counter text, while activityMenu is null.
		PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SEARCH_PRODUCT");
		if (fragment != null) {
            fragment.activityMenu = menu;
            fragment.refreshFilterIcon();
        }

		// In view-only mode the category filter action is hidden, so openCategoriesFilter is
		// reached only when a product is being chosen.
		if (fragment != null && fragment.viewOnlyItemsInfo){
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).getItemId() == R.id.action_category_filter){
					menu.getItem(i).setVisible(false);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Up acts like Back, so the activity closes with the default cancelled result unless a
		// product was picked first.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		// The category picker is launched from the fragment, so its result comes back to the
		// fragment's onActivityResult rather than to this activity.
		if (id == R.id.action_category_filter){
			//		tu mi odpre filter sifrantov
			PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SEARCH_PRODUCT");
			fragment.openCategoriesFilter();

			return true;
		}

		return super.onOptionsItemSelected(item);

	}


	public static class PlaceholderFragment extends Fragment {

		private ListView lvSpProductMain;
		private List<Product> productList;
		private EditText etSpSearchProduct;
		private ArrayAdapter<Product> listAdapter;
		private TextView tvSpnAssortment;
		private RadioButton rbProductAssortViewByAssortment;
		private ProgressBar pbStatus;
		private TextView tvSpResultCounter;
		private TextView tvLimitWarning;
		private ImageButton btnSpSearchProduct;
		private Spinner spinnerDirection;
		private Spinner spinnerOrderBy;
		private Head head;
		private DocInfo docInfo;
		private CategoryFilter categoryFilter = null;
		/**
		 * Passed unchanged into every MyFilter built by getFilter.
		 */
		private Boolean fixedAssestsOnly = false;
		/**
		 * Switches a row tap between opening ProductDetails and returning the product as the
		 * activity result.
		 */
		private Boolean viewOnlyItemsInfo = false;
		/**
		 * Text of the search box at the last keystroke; the debounced runnable compares it with
		 * the current text before searching.
		 */
		private String searchText;
		/**
		 * True when any category, text or assortment filter narrows the list; it selects the
		 * counter format "selected/all" instead of "selected".
		 */
		private boolean filterOn = false;
	    /**
	     * Total product count for head, computed once in onActivityCreated and used as the
	     * denominator of the counter.
	     */
	    private int allProductsCounter = 0;
	    private int selectedProductsCounter = 0;

		private DbComm db;
		private FragmentActivity activity;

		private Menu activityMenu;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained so head, filter and counters survive rotation; a retained fragment's
			// onCreate is not called again, so the intent extras are read only once.
			setRetainInstance(true);

			Bundle b;

			// Without extras every filter field keeps its default and head stays null, so no firm
			// is set on the filter.
			if (getActivity() == null
					|| null == (b = getActivity().getIntent().getExtras())) {
				head = null;
				categoryFilter = null;
				fixedAssestsOnly = false;
			} else {
				head = (Head) b.getSerializable("HEAD");
				viewOnlyItemsInfo = b.getBoolean("VIEW_ONLY_ITEMS_INFO", false);
				// The category filter is overwritten only when the extra is present, keeping the
				// null default otherwise.
				if (b.getParcelable("CATEGORY_FILTER") != null) {
					categoryFilter = (CategoryFilter) b.getParcelable("CATEGORY_FILTER");
				}
				fixedAssestsOnly = b.getBoolean("FIXED_ASSETS_ONLY", false);
				docInfo = (DocInfo) b.getSerializable("DOCINFO");
				// Without a document (the main menu's search) the products, their count and
				// categories are those of the user's firm (docInfo), without an assortment.
				if (head == null && docInfo != null) {
					head = new Head();
					head.set_firm(docInfo.get_firm());
					head.set_customer(new Customer());
				}
			}

			activity = this.getActivity();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_search_product,
					container, false);

			lvSpProductMain = (ListView) v.findViewById(R.id.lvSpProductMain);
			btnSpSearchProduct = (ImageButton) v.findViewById(R.id.btnSpSearchProduct);
			etSpSearchProduct = (EditText) v.findViewById(R.id.etSpSearchProduct);

			tvSpnAssortment = (TextView) v.findViewById(R.id.tvSpnAssortment);
			rbProductAssortViewByAssortment = (RadioButton) v.findViewById(R.id.rbProductAssortViewByAssortment);
			tvSpResultCounter = (TextView) v.findViewById(R.id.twSpResultCounter);
			tvLimitWarning = (TextView) v.findViewById(R.id.tvSpLimitWarning);
			pbStatus = (ProgressBar) v.findViewById(R.id.pbSpProgressRunning);
			spinnerDirection = v.findViewById(R.id.activity_add_new_product_card_view_spn_order_direction);
			spinnerOrderBy = v.findViewById(R.id.activity_add_new_product_card_view_spn_order_by);

			// The search button is hidden; searches are started by typing, the assortment toggle,
			// the spinners and the category result.
			btnSpSearchProduct.setVisibility(View.GONE);

			lvSpProductMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> myAdapter, View myView,
										int myItemInt, long mylng) {

					try {
						// In selection mode the chosen product and the current category filter
						// (when set) go back to the caller as RESULT_OK and the activity finishes;
						// a null item is ignored.
						Product product = (Product) lvSpProductMain.getItemAtPosition(myItemInt);
						if (viewOnlyItemsInfo) {
							Intent intent = new Intent(getActivity(), ProductDetails.class);
							intent.putExtra("PRODUCT", product);
							startActivityForResult(intent, 1);
						} else {
							if (product != null) {
								Intent _result = new Intent();
								_result.putExtra("PRODUCT", product);
								if (categoryFilter != null) {
									_result.putExtra("CATEGORY_FILTER", categoryFilter);
								}
								getActivity().setResult(RESULT_OK, _result);
								getActivity().finish();
							}
						}


					} catch (Exception exNapaka) {
						// Any failure while handling the tap is shown as a toast instead of ending
						// the activity.
						Toast.makeText(getActivity(),exNapaka.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});

			etSpSearchProduct.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

					// Debounce: each keystroke cancels the pending runnable and schedules a new
					// one 1000 ms later, so typing "abc" quickly leads to a single search about
					// one second after the "c".
					searchText = String.valueOf(s);
					timerHandler.removeCallbacksAndMessages(null);
					timerHandler.postDelayed(startSearch, 1000);

				}
			});

			btnSpSearchProduct.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSearch();
				}
			});

			rbProductAssortViewByAssortment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Restoring a saved true value in onActivityCreated also triggers this
					// listener, which stores the same value again and starts a search.
					CommonFunctions.PreferencesPutBoolean(getActivity(),"search_product_by_assortment", isChecked);
					startSearch();
				}
			});

			activity = getActivity();
			// This local settings object shadows the activity's field and is the one the spinner
			// listeners write to.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

			// Position 0 is ascending and 1 descending; the listener stores ascending as "selected
			// item id == 0", which for an ArrayAdapter is the position.
			ArrayList<KeyValuePair> orderDirection = new ArrayList<>();
			orderDirection.add(new KeyValuePair("ASC", activity.getString(R.string.default_filter_direction_ascending)));
			orderDirection.add(new KeyValuePair("DESC", activity.getString(R.string.default_filter_direction_descending)));
			ArrayAdapter<KeyValuePair> orderDirectionAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, orderDirection);
			orderDirectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The listener is set before the adapter and saved selection, so the spinner's initial
			// selection report may persist the restored value and start an extra search.
			spinnerDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					settings.edit().putBoolean("search_product_filter_checkbox_order_by_asc", spinnerDirection.getSelectedItemId() == 0).apply();
					startSearch();
				}

				@Override public void onNothingSelected(AdapterView<?> parentView) {}
			});
			spinnerDirection.setAdapter(orderDirectionAdapter);
			// Ascending is the default when no preference has been stored yet.
			spinnerDirection.setSelection(settings.getBoolean("search_product_filter_checkbox_order_by_asc", true) ? 0 : 1);

			// The order field is stored as a position (0 CODE, 1 NAME, 2 EAN) and getFilter passes
			// that index as-is, so reordering this list changes what saved preferences mean.
			ArrayList<KeyValuePair> orderValue = new ArrayList<>();
			orderValue.add(new KeyValuePair("CODE", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_code)));
			orderValue.add(new KeyValuePair("NAME", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_name)));
			orderValue.add(new KeyValuePair("EAN", activity.getString(R.string.alert_box_search_product_filter_input_checkbox_ean)));
			ArrayAdapter<KeyValuePair> orderValueAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, orderValue);
			orderValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					settings.edit().putInt("search_product_filter_checkbox_order_by_value", position).apply();
					startSearch();
				}

				@Override public void onNothingSelected(AdapterView<?> parentView) {}
			});
			spinnerOrderBy.setAdapter(orderValueAdapter);
			spinnerOrderBy.setSelection(settings.getInt("search_product_filter_checkbox_order_by_value", 0));

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// This DbComm serves the UI-thread calls; the background task opens its own.
			db = new DbComm(getActivity());
			// With no default assortment code the label shows the no-assortment text and the
			// toggle becomes non-clickable; that flag later blocks restoring the saved toggle
			// state, so getFilter then sets no assortment.
			if (head == null || head.get_customer() == null || head.get_customer().get_defaultAssortment() == null || head.get_customer().get_defaultAssortment().get_code() == null) {
				tvSpnAssortment.setText(getString(R.string.search_product_no_assortment));
				rbProductAssortViewByAssortment.setClickable(false);
			} else {
				tvSpnAssortment.setText(head.get_customer().get_defaultAssortment().get_code());
			}

			productList = new ArrayList<>();
			// Counted once on the UI thread; later searches only change the selected count.
			allProductsCounter = db.getCountProducts(head);

			if (rbProductAssortViewByAssortment.isClickable()) {
				rbProductAssortViewByAssortment.setChecked(new CommonFunctions().PreferencesGetCheckBoxState(getActivity(), "search_product_by_assortment", false));
			}

			startSearch();

		}

		/**
		 * The filter is captured on the UI thread at call time; AsyncTask.execute runs tasks one
		 * at a time in submission order, so the list ends up showing the last search started.
		 */
		public void startSearch() {

			pbStatus.setVisibility(View.VISIBLE);
			new aFillProductsTask().execute(getFilter());

		}

		private void btnScFilterProductOnClick() {

			if (searchProductFilterInput == null || !searchProductFilterInput.isShowing()) {
				// The confirm callback ignores its value and simply reruns the search, which
				// rereads the preferences in getFilter.
				searchProductFilterInput = new SearchProductFilterInput(getActivity(), value -> startSearch(), () -> {});
				searchProductFilterInput.show();
			}

		}

		/**
		 * Builds the query from the live widgets and the stored preferences; the name, code and
		 * EAN search flags default to false when never stored.
		 */
		private MyFilter getFilter() {

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

			MyFilter myFilter = new MyFilter();

			myFilter.set_searchText(etSpSearchProduct.getText() != null ? etSpSearchProduct.getText().toString() : "");
			myFilter.set_categFilter(categoryFilter);
			myFilter.set_fixedAssetsOnly(fixedAssestsOnly);

			// The assortment applies only when the toggle is checked and a customer exists; a
			// customer without a default assortment still yields null here.
			if (rbProductAssortViewByAssortment != null && rbProductAssortViewByAssortment.isChecked() && head != null && head.get_customer() != null) {
				myFilter.set_assortment(head.get_customer().get_defaultAssortment());
			} else {
				myFilter.set_assortment(null);
			}

			myFilter.set_searchByProductName(settings.getBoolean("search_product_filter_checkbox_name", false));
			myFilter.set_searchByProductCode(settings.getBoolean("search_product_filter_checkbox_code", false));
			myFilter.set_searchByProductEan(settings.getBoolean("search_product_filter_checkbox_ean", false));

			myFilter.set_orderByAsc(settings.getBoolean("search_product_filter_checkbox_order_by_asc", true));
			myFilter.set_orderByValue(settings.getInt("search_product_filter_checkbox_order_by_value", 0));

			myFilter.set_limitResult(1000); //max stevilo resultov

			// The firm comes from head, but in view-only mode a present docInfo firm replaces it.
			if (head != null) {
				myFilter.set_firm(head.get_firm());
			}
			if (viewOnlyItemsInfo && docInfo != null) {
				myFilter.set_firm(docInfo.get_firm());
			}


			return myFilter;
		}

		@Override
		public void onResume() {

			super.onResume();
		}

		@Override
		public void onDestroy() {
			// Drops any pending debounced search so the runnable cannot touch views after the
			// fragment is destroyed.
			timerHandler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}

		private class aFillProductsTask extends AsyncTask<MyFilter, Integer, List<Product>> {

			@Override
			protected List<Product> doInBackground(MyFilter... myFilters) {

				// A detached fragment has no activity to open the database with, so an empty list
				// is returned instead.
				if (!isAdded() || myFilters == null || myFilters.length < 1 || myFilters[0] == null) {
					return new ArrayList<Product>();
				}

				DbComm db = new DbComm(getActivity());

				MyFilter myFilter = myFilters[0];
				// The fixed-assets restriction travels inside the filter itself to this query.
				List<Product> product = db.getProductsForAssortmentCategoryFiltered(myFilter);

				return product;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(List<Product> result) {

				if (isAdded()) {
					// Reaching the 1000-row limit set in getFilter shows the warning, since the
					// result may be cut off; exactly 1000 rows counts as reaching it.
					if (result.size() < 1000) {
						tvLimitWarning.setVisibility(View.GONE);
					} else {
						tvLimitWarning.setVisibility(View.VISIBLE);
					}

					// Each result gets a new adapter that replaces the list's contents;
					// productList is left unchanged.
					ProductArrayAdapter arrayProducts = new ProductArrayAdapter(getActivity(), result);
					lvSpProductMain.setAdapter(arrayProducts);

				    // The count is stored before refreshFilterIcon, which writes it into the
				    // counter text.
				    selectedProductsCounter = arrayProducts.getCount();
				    refreshFilterIcon();

				    pbStatus.setVisibility(View.INVISIBLE); // tu nastavim po tem ko mi prikazem zadnji del podatkov v Listview

					// Gives the adapter a way to show or hide the progress bar through the same
					// view the search uses.
					ProductArrayAdapter.MyStatusInterface statusListener = new ProductArrayAdapter.MyStatusInterface() {
						@Override
						public void onProgressChanged(boolean bInProgress) {
							if (bInProgress) {
								pbStatus.setVisibility(View.VISIBLE);
							} else {
								pbStatus.setVisibility(View.INVISIBLE);
							}
						}
					};
					((ProductArrayAdapter)(lvSpProductMain.getAdapter())).setStasusListener(statusListener);

				}

			}
		}

		/**
		 * Runs the query synchronously on the UI thread, choosing products or fixed-asset services
		 * by fixedAssestsOnly; the latter passes head's customer, so head must be set.
		 */
		private void btnSpSearchProductOnClick() {

			MyFilter myFilter = getFilter();

			productList = !fixedAssestsOnly ? db.getProductsForAssortmentCategoryFiltered(myFilter) : db.getServiceFixedAssetsForAssortmentCategoryFiltered(myFilter, head.get_customer());

			listAdapter = new ProductArrayAdapter(getActivity(), productList);
			lvSpProductMain.setAdapter(listAdapter);

		    refreshFilterIcon();

		}

		/**
		 * The picker receives the current head and category filter, which may be null.
		 */
		public void openCategoriesFilter() {

			Intent intent = new Intent(getActivity(), SearchProductCategory.class);
			intent.putExtra("HEAD", head);
			intent.putExtra("CATEGORY_FILTER", categoryFilter);

			startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CATEGORIES);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {

			try {
				// Only category-picker results are handled; an OK result without extras leaves the
				// filter unchanged, while a null filter in the extras clears it.
				if (requestCode == IFC.ACTIVITY_RESULT.GET_CATEGORIES) {
					if (resultCode == RESULT_OK) {
						if (intent.getExtras() != null) {
							categoryFilter = (CategoryFilter) intent.getExtras().getParcelable("CATEGORY_FILTER");
							startSearch();
					    }
					}
				}

			} catch (Exception exNapaka) {
				// Failures while reading the result are shown as a long toast.
				Toast.makeText(getActivity(), exNapaka.getMessage(), Toast.LENGTH_LONG).show();
			}

		}

	    private void refreshFilterIcon() {

	        if (activityMenu != null) {

	            MenuItem menuItem = activityMenu.findItem(R.id.action_category_filter);

				// The filter counts as on when any of the four category levels is non-empty; for
				// example categ2 = "X" with 37 of 250 products shown gives the "on" icon and the
				// counter "37/250".
				if (categoryFilter != null && (categoryFilter.get_categ1() != null && !categoryFilter.get_categ1().isEmpty()
						|| categoryFilter.get_categ2() != null && !categoryFilter.get_categ2().isEmpty()
						|| categoryFilter.get_categ3() != null && !categoryFilter.get_categ3().isEmpty()
						|| categoryFilter.get_categ4() != null && !categoryFilter.get_categ4().isEmpty())) {
	                menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
	                filterOn = true;
	            } else if (etSpSearchProduct.getText() != null && !etSpSearchProduct.getText().toString().isEmpty()) {
	                menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
	                filterOn = true;
	            } else if (rbProductAssortViewByAssortment != null && rbProductAssortViewByAssortment.isChecked()) {
					menuItem.setIcon(R.drawable.baseline_filter_list_black_36_on);
					filterOn = true;
				} else {
	                // With nothing narrowing the list only the selected count is shown, e.g.
	                // "250".
	                menuItem.setIcon(R.drawable.baseline_filter_list_black_36);
	                filterOn = false;
	            }

	            if (filterOn) {
	                tvSpResultCounter.setText(String.valueOf(selectedProductsCounter + "/" + allProductsCounter));
	            } else {
	                tvSpResultCounter.setText(String.valueOf(selectedProductsCounter));
	            }

	        }

	    }

	    /**
	     * Created with the thread that constructs the fragment, the main thread, so the debounced
	     * runnable runs on the UI thread.
	     */
	    private Handler timerHandler = new Handler();

	    // Runs the search only if the text has not changed since the delay was scheduled
	    private Runnable startSearch = new Runnable() {
	        public void run() {
	            // Clearing the box still searches, because both sides are then empty; searchText
	            // is reset after the search starts.
	            if (searchText.equals(etSpSearchProduct.getText().toString())) {
	                startSearch();
	                searchText = "";
	            }
	        }
	    };

		/**
		 * Caches the four row views in the row's tag so recycled rows skip findViewById; the
		 * two-argument constructor sets only code and name.
		 */
		private static class ProductViewHolder {

			private TextView tvSpCode;
			private TextView tvSpNameFull;
			private TextView tvSpDefaultBarcode;
			private TextView tvUnitName;

			public ProductViewHolder() { }

			public ProductViewHolder(TextView tvSpCode, TextView tvSpNameFull){
				this.tvSpCode = tvSpCode;
				this.tvSpNameFull = tvSpNameFull;
			}

			public TextView getTvSpCode() {
				return tvSpCode;
			}

			public void setTvSpCode(TextView tvSpCode) {
				this.tvSpCode = tvSpCode;
			}

			public TextView getTvSpNameFull() {
				return tvSpNameFull;
			}

			public void setTvSpNameFull(TextView tvSpNameFull) {
				this.tvSpNameFull = tvSpNameFull;
			}

			public TextView getTvSpDefaultBarcode() {
				return tvSpDefaultBarcode;
			}

			public void setTvSpDefaultBarcode(TextView tvSpDefaultBarcode) {
				this.tvSpDefaultBarcode = tvSpDefaultBarcode;
			}

			public TextView getTvUnitName() {
				return tvUnitName;
			}

			public void setTvUnitName(TextView tvUnitName) {
				this.tvUnitName = tvUnitName;
			}
		}

		private static class ProductArrayAdapter extends ArrayAdapter<Product> {

			private LayoutInflater inflater;
			MyStatusInterface myStatusHandler;

			interface MyStatusInterface {
				void onProgressChanged(boolean bInProgress);
			}

			public ProductArrayAdapter(Context context, List<Product> StockList) {
				// The resource and text view ids satisfy the base constructor, but getView below
				// builds and fills every row itself.
				super(context, R.layout.lv_search_product, R.id.tvSpCode, StockList);
				// Cache the LayoutInflate to avoid asking for a new one each time.
				inflater = LayoutInflater.from(context);
			}

			public void setStasusListener(MyStatusInterface listener){
				myStatusHandler = listener;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Product shown in this row
				Product product = getItem(position);

				TextView tvSpCode;
				TextView tvSpNameFull;
				TextView tvSpDefaultBarcode;
				TextView tvUnitName;

				// Check if an existing view is being reused, otherwise inflate the view
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.lv_search_product, parent, false);

					tvSpCode = (TextView) convertView.findViewById(R.id.tvSpCode);
					tvSpNameFull = (TextView) convertView.findViewById(R.id.tvSpNameFull);
					tvSpDefaultBarcode = (TextView) convertView.findViewById(R.id.tvSpDefaultBarcode);
					tvUnitName = (TextView) convertView.findViewById(R.id.tvSpEnm);

					ProductViewHolder productVH = new ProductViewHolder();
					productVH.setTvSpCode(tvSpCode);
					productVH.setTvSpNameFull(tvSpNameFull);
					productVH.setTvSpDefaultBarcode(tvSpDefaultBarcode);
					productVH.setTvUnitName(tvUnitName);
					convertView.setTag(productVH);
				}
				else {
					ProductViewHolder viewHolder = (ProductViewHolder) convertView.getTag();
					tvSpCode = viewHolder.getTvSpCode();
					tvSpNameFull = viewHolder.getTvSpNameFull();
					tvSpDefaultBarcode = viewHolder.getTvSpDefaultBarcode();
					tvUnitName = viewHolder.getTvUnitName();
				}

				// A fixed asset (flag 1) shows its code with the serial in parentheses, e.g. "A100
				// (SN7)"; a null serial gives "A100 ()".
				if (product.get_fixedAsset() == 1) {
					tvSpCode.setText(product.get_code() + " (" + (product.get_fixedAssetSerial() == null ? "" : product.get_fixedAssetSerial()) + ")");
				} else {
					tvSpCode.setText(product.get_code());
				}

				// The barcode text is reset to empty when absent because a recycled row would
				// otherwise keep the previous product's barcode.
				if (product.get_defaultBarcode() != null) {
					tvSpDefaultBarcode.setText("EAN: " + product.get_defaultBarcode());
				} else {
					tvSpDefaultBarcode.setText("");
				}

				// Same reset for the unit title, so recycled rows never show a stale unit.
				tvUnitName.setText(product.get_unitTitle() != null ? product.get_unitTitle() : "");

				tvSpNameFull.setText(product.get_name_full());

				return convertView;
			}
		}

	}



}
