/*
 * Lets the user pick a warehouse from a searchable list and hands it back to the calling activity.
 * The activity only sets up the toolbar and adds PlaceholderFragment once. The fragment reads the
 * document info and warehouse type from the activity's intent and fills a ListView through
 * WarehouseArrayAdapter. It queries the database again on every edit of the search field. Tapping
 * a row puts the Warehouse into the result intent under "WAREHOUSE" with RESULT_OK and finishes
 * the activity.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Warehouse;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;

public class SearchWarehouse extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context is wrapped with the app's chosen language before it is passed to super, so
		// resources resolved through this activity use that locale.
		newBase = CommonFunctions.wrapContextWithLanguage(newBase);

        // Enable MultiDex
        MultiDex.install(this);
		super.attachBaseContext(newBase);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_warehouse);
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Menu inflation and title setup run only when setSupportActionBar produced an action bar.
        // The title goes into the custom TextView through the toolbar, and the default action bar
        // title is hidden so it does not appear twice.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.search_warehouse);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_search_warehouse));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }


    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_warehouse, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow acts like back. The activity finishes without calling setResult, so the
		// caller gets RESULT_CANCELED and no warehouse.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Keeps the two row TextViews in the row view's tag so a recycled row skips findViewById. The
	 * adapter uses the empty constructor plus the setters.
	 */
	private static class WarehouseViewHolder {
		private TextView tvCode;
		private TextView tvNameFull;
		public WarehouseViewHolder() {
		}

		public WarehouseViewHolder(TextView TvScCode, TextView TvScNameFull) {
			tvCode = TvScCode;
			tvNameFull = TvScNameFull;
		}
		public TextView getTvCode() {
			return tvCode;
		}

		public void setTvCode(TextView tvCode) {
			this.tvCode = tvCode;
		}
		public TextView getTvNameFull() {
			return tvNameFull;
		}

		public void setTvNameFull(TextView tvNameFull) {
			this.tvNameFull = tvNameFull;
		}
	}

	private static class WarehouseArrayAdapter extends ArrayAdapter<Warehouse> {
		private LayoutInflater inflater;

		public WarehouseArrayAdapter(Context context, List<Warehouse> warehouseList) {
			// The layout and code TextView id passed here serve only ArrayAdapter's default
			// rendering. getView below replaces that rendering and fills both text views itself.
			super(context, R.layout.lv_search_warehouse, R.id.lv_search_warehouse_tv_code,  warehouseList);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvCode;
			TextView tvNameFull;
			Warehouse warehouse = getItem(position);
			// A null convertView means no recycled row is available, so one is inflated and given
			// a holder. Otherwise the row was made by this branch earlier, so its tag is a
			// WarehouseViewHolder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lv_search_warehouse, parent, false);
				tvCode = convertView.findViewById(R.id.lv_search_warehouse_tv_code);
				tvNameFull = convertView.findViewById(R.id.lv_search_warehouse_tv_name_full);
				WarehouseViewHolder warehouseVH = new WarehouseViewHolder();
				warehouseVH.setTvCode(tvCode);
				warehouseVH.setTvNameFull(tvNameFull);
				convertView.setTag(warehouseVH);
			} else {
				WarehouseViewHolder viewHolder = (WarehouseViewHolder) convertView.getTag();
				tvCode = viewHolder.getTvCode();
				tvNameFull = viewHolder.getTvNameFull();
			}
			tvCode.setText(warehouse.get_code());
			tvNameFull.setText(warehouse.get_nameFull());

			return convertView;
		}
	}
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private ListView lvWarehouseMain;
        private ImageButton btnSearchWarehouse;
        private EditText etSearchText;
        private TextView tvResultCounter;
        private DbComm db;
        /**
         * Because setRetainInstance(true) keeps this fragment across configuration changes, the
         * list survives a rotation and onActivityCreated reuses it instead of querying again.
         */
        private List<Warehouse> warehouseList;
        private ArrayAdapter<Warehouse> listAdapter;
        /**
         * Set in onActivityCreated when default warehouses were found. It then makes every search
         * query only the default warehouses instead of all warehouses of the firm.
         */
        private boolean defaultWarehouseExist = false;
        private DocInfo docInfo;
        private IFC.WAREHOUSE_TYPE warehouseType;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // Both extras stay null when the launching intent lacks them, and the
            // default-warehouse lookup is then skipped.
            if (getActivity() != null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    warehouseType = (IFC.WAREHOUSE_TYPE) extras.getSerializable("WAREHOUSE_TYPE");
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	
            View v = inflater.inflate(R.layout.fragment_search_warehouse, container, false);
            lvWarehouseMain = (ListView) v.findViewById(R.id.search_warehouse_lv_warehouse);
            btnSearchWarehouse = (ImageButton) v.findViewById(R.id.search_warehouse_ib_search_warehouse);
            etSearchText = (EditText) v.findViewById(R.id.search_warehouse_et_search_text);
            tvResultCounter = (TextView) v.findViewById(R.id.search_warehouse_tv_ResultCounter);
            return v;
        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            btnSearchWarehouse.setFocusable(false);

            // A new DbComm is made each time the activity is created, while the retained list may
            // come from an earlier instance.
            db = new DbComm(getActivity());

            // Example: docInfo and warehouseType are present but there are no default warehouses.
            // getDefaultWarehouses returns an empty list and the flag stays false. The list then
            // falls back to all warehouses of docInfo's firm.
            if (warehouseList == null) {
                if (docInfo != null && warehouseType != null) {
                    warehouseList = db.getDefaultWarehouses(warehouseType ,docInfo ,null);
                    if (warehouseList != null && !warehouseList.isEmpty()) {
                        defaultWarehouseExist = true;
                    }
                }
                if (warehouseList == null || warehouseList.isEmpty()) {
                    MyFilter myFilter = new MyFilter();
                    myFilter.set_firm(docInfo.get_firm());
                    warehouseList = db.getWarehouse(myFilter);
                }
            }
            // The adapter is rebuilt every time because the ListView is new after each
            // onCreateView, even when the list itself was retained.
            listAdapter = new WarehouseArrayAdapter(getActivity(),warehouseList);
            lvWarehouseMain.setAdapter(listAdapter);

            tvResultCounter.setText(String.valueOf(warehouseList.size()));
            
            lvWarehouseMain.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            	@Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) { 
            		try {
            			// The clicked item is read back from the list view, and a null item leaves
            			// the activity open. Any exception is shown as a short toast with its
            			// message instead of ending the app.
            			Warehouse warehouse = (Warehouse) (lvWarehouseMain.getItemAtPosition(myItemInt));
                                                   
                        if (warehouse != null) {
            				Intent _result = new Intent();
    						_result.putExtra("WAREHOUSE", warehouse);
    						// Setting RESULT_OK with the warehouse under "WAREHOUSE" before finish
    						// is what delivers the choice to the caller.
    						getActivity().setResult(Activity.RESULT_OK, _result);
    						getActivity().finish(); 
            			}    			    		                 	 
            		} catch (Exception exNapaka) {
            			Toast.makeText(getActivity(), exNapaka.getMessage(), Toast.LENGTH_SHORT).show();
            		}
                }  
            });
            
            etSearchText.addTextChangedListener(new TextWatcher() {
		        @Override
		         public void afterTextChanged(Editable s) {
		        	SearchWarehouseOnChange(getView());
		         }
		        
		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count,
		                int after) {
		        }
		
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before,
		                int count) {
		        }
		    });
        }
		
	    /**
	     * Builds a filter from the current text (empty when null) and the document's firm. It
	     * queries either the default warehouses or all warehouses, depending on
	     * defaultWarehouseExist, then swaps in a new adapter and updates the result count.
	     * Example: when defaults were found at start, typing narrows only those defaults and never
	     * reaches the full list.
	     */
	    private void SearchWarehouseOnChange(View v){	    	
	    	MyFilter myFilter = new MyFilter();
	    	myFilter.set_searchText((etSearchText.getText() != null) ? etSearchText.getText().toString() : "");
	    	myFilter.set_firm(docInfo.get_firm());
            if (defaultWarehouseExist) {
                warehouseList = db.getDefaultWarehouses(warehouseType ,docInfo ,myFilter);
            } else {
                warehouseList = db.getWarehouse(myFilter);
            }
            listAdapter = new WarehouseArrayAdapter(v.getContext(),warehouseList);
            lvWarehouseMain.setAdapter(listAdapter);	    	
			tvResultCounter.setText(String.valueOf(warehouseList.size()));
	    }
    }

}
