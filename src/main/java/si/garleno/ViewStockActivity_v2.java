/*
 * Shows warehouse stock as a searchable, sortable, paged list and sends the whole filtered result
 * to printing. The activity hosts a retained PlaceholderFragment and passes hardware-scanner
 * keystrokes to it. The fragment turns typed or scanned text into search text and builds a
 * MyFilter from its widgets. It loads rows through DbComm on an AsyncTask in pages of QUERY_LIMIT,
 * and each page either replaces or extends the list that ItemArrayAdapter draws. The sort,
 * warehouse, serial and positive-amount controls restart the search at offset zero, and scrolling
 * to the end appends the next page; printing reruns the same filter without paging.
 */
package si.garleno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.adapter.ProductsArrayAdapter;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.database.DbComm;
import si.garleno.domain.Customer;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Position;
import si.garleno.domain.PrintParams;
import si.garleno.domain.PrintTemplates;
import si.garleno.domain.PrinterInfo;
import si.garleno.domain.Product;
import si.garleno.domain.SortValue;
import si.garleno.domain.Stock;
import si.garleno.domain.StockProductPair;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.pricelist.PriceCalculation;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.PrintTemplateDialogSupport;

/**
 * Hosts the fragment and handles activity-level work: capturing scanner keys, the toolbar and
 * options menu, wrapping the context with the app language, and cancelling the loading task on
 * back.
 */
public class ViewStockActivity_v2 extends AppCompatActivity {

    /**
     * Characters from a keyboard-style scanner build up here between ENTER presses; the buffer is
     * emptied only after it has been handed to the fragment.
     */
    public String _scanBuffer = "";
    private static final String TAG = ViewStockActivity_v2.class.getSimpleName();
    /**
     * The same instance that onCreate finds or adds under the tag "task"; scans, menu printing and
     * back navigation all go through it.
     */
    private PlaceholderFragment _fragment;
    /**
     * Static so the nested static fragment can read and write preferences; it is assigned in
     * onCreate, which runs before the fragment's onActivityCreated reads the positive-amount
     * checkbox state from it.
     */
    private static SharedPreferences settings;

    /**
     * Intercepts keys only when IFC.scanDispatchHookEnabled is on. Example: a scanner sending 4,
     * 0, 1 and then ENTER produces down events that build "401", and the ENTER release hands "401"
     * to the fragment and consumes that event. Every other event still reaches super, so
     * characters also land in any focused view.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Collect typed characters into _scanBuffer, skipping ENTER.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys with no printable character, such as shift
                    // or the arrows, so those keys are kept out of the buffer.
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                    }
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP) {
                // On ENTER release hand the collected _scanBuffer to the fragment.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        // With no fragment the buffer is kept, and the ENTER release goes on to
                        // normal dispatch.
                        if (_fragment != null) {
                            _fragment.barcodeScannerFired(_scanBuffer);
                            _scanBuffer = "";
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The unwrapped context is kept in a static field because sendToPrinting passes it, not
        // the language-wrapped one, to the Wi-Fi Direct print helper.
        originalContext = newBase;
        // Replaces the base context with one that carries the app's chosen language, so resources
        // and getString resolve in that language.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }
    static Context originalContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_stock_v1);

        //region Toolbar section
        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_activity_view_stock));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The fragment calls setRetainInstance(true), so after a configuration change the same
        // instance is found here under "task", with its list and running task, and no second copy
        // is added.
        _fragment = (PlaceholderFragment) fm.findFragmentByTag("task");
        if (_fragment == null) {
            _fragment = new PlaceholderFragment();
            fm.beginTransaction().add(R.id.container, _fragment, "task").commit();
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Keeps the soft keyboard hidden when the screen opens, so input comes from the scanner or
        // from an explicit tap.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        // Stores a reference to the fragment in the saved state under the fragment's class name.
        fm.putFragment(outState, PlaceholderFragment.class.getName(), _fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_stock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Preview and print both delegate to the fragment's preparePrinting; any exception there
        // is logged and shown as a toast, and the screen stays open.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_wh_print_preview){
            try {
                PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEW_STOCK");
                _fragment.preparePrinting(IFC.PRINTING_ACTION.PREVIEW);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "StockSendToPrintingPreview");
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.action_wh_print) {
            try {
                PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("VIEW_STOCK");
                _fragment.preparePrinting(IFC.PRINTING_ACTION.PRINT);
            } catch (Exception e) {
                CommonFunctions.crashlyticsLog(e, "StockSendToPrintingPrint");
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else if(id == R.id.action_barcode_scan_overview){
            Intent intent = new Intent(this, BarcodeScanOverviewActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stops a stock query that is still running; cancel(true) also interrupts its background
        // thread, and under AsyncTask rules a cancelled task's result never reaches onPostExecute.
        if(_fragment != null && _fragment.aFillStockTask != null) {
            _fragment.aFillStockTask.cancel(true);
        }
    }

    /**
     * Holds all search state and widgets. It is retained across activity recreation, so fields
     * such as the loaded list, queryOffset and aFillStockTask survive rotation while onCreateView
     * rebuilds the views.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Comes from the launching intent's DOCINFO extra; getFilter reads its firm, so every
         * search needs it to be non-null.
         */
        private DocInfo docInfo;
        /**
         * The warehouse whose code becomes the filter's stock number; an empty code stands for all
         * warehouses.
         */
        private Customer customer;
        private Product product;
        private DbComm db;

        private EditText etSdaiCustName;
        private ListView lvStockItems;
        private ImageButton btnSearchStock;
        private TextView tvSearchStock;
        private RadioButton rbSerialNo;
        private TextView twResultCounter;
        private CheckBox cbVsOnlyPositiveAmount;
        private TextView tvLimitWarning;
        private ProgressBar pbProgress;
        private Spinner spnSortValues;
        private Spinner spnSortAscDesc;

        private List<Customer> stockNamesList;
        private List<StockProductPair> stockProductPairList;
        private ArrayAdapter<StockProductPair> listAdapter;

        /**
         * The last values reported by onScroll, kept so onScrollStateChanged can tell when
         * scrolling stopped with the final row on screen.
         */
        private int lvCurrFirstVisibleItem;
        private int lvCurrVisibleItemCount;
        private int lvTotalItemCount;
        /**
         * Page size for each stock query, and the step by which queryOffset grows when a page is
         * appended.
         */
        final int QUERY_LIMIT = 50;
        /**
         * Row offset of the most recently requested page: 0 for a fresh search, then 50, 100 and
         * so on as pages are appended.
         */
        private int queryOffset;
        /**
         * Stays false while onActivityCreated fills widgets whose listeners call searchStock, so
         * those calls do nothing. It is set true at the end of setup and again after a warehouse
         * is picked.
         */
        private boolean isSearchStockEnabled = false;

        /**
         * The single current loading task. searchStock cancels a running one before starting its
         * replacement, and onBackPressed cancels it on exit.
         */
        private AsyncFillStockTask aFillStockTask;
        /**
         * Kept so the product picker's selection callback can dismiss the dialog it belongs to.
         */
        private AlertDialog alertDialog;

        public PlaceholderFragment() {
            // Call here only empty constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the loaded data and the running task across
            // configuration changes; because onCreate runs only once, the intent extras are read
            // only once.
            setRetainInstance(true);

            Bundle extras = getActivity().getIntent().getExtras();
            docInfo = null;

            if (extras != null) {
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");

                // Get global selected product from previous activity
                product = (Product) extras.getSerializable("PRODUCT");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_view_stock, container, false);

            etSdaiCustName = (EditText) v.findViewById(R.id.view_stock_et_customer_name);
            lvStockItems = (ListView) v.findViewById(R.id.lvStockMain);
            btnSearchStock = (ImageButton) v.findViewById(R.id.btnSearchStock);
            tvSearchStock = (TextView) v.findViewById(R.id.tvSearchStock);
            rbSerialNo = (RadioButton) v.findViewById(R.id.rbSerialNo);
            twResultCounter = (TextView) v.findViewById(R.id.twResultCounter);
            cbVsOnlyPositiveAmount = (CheckBox) v.findViewById(R.id.cbVsOnlyPositiveAmount);
            tvLimitWarning = (TextView) v.findViewById(R.id.view_stock_tv_limit_warning);
            pbProgress = (ProgressBar) v.findViewById(R.id.view_stock_pb_progress_running);
            spnSortValues = (Spinner) v.findViewById(R.id.view_stock_sort_spn_values);
            spnSortAscDesc = (Spinner) v.findViewById(R.id.view_stock_sort_spn_asc_desc);

            //set onClickListener
            lvStockItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    onLvStockItemsClick(myAdapter, myView, myItemInt, mylng);
                }
            });

            //set onScroll listener
            lvStockItems.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A next page is requested only when scrolling has stopped with the last row
                    // on screen and the list is full up to offset plus limit. Example: the first
                    // search returns 50 rows, and 50 >= 0 + 50, so the next page loads at offset
                    // 50. If that page brings 20 rows, 70 < 50 + 50, and no further page is
                    // requested.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if(lvCurrFirstVisibleItem + lvCurrVisibleItemCount >= lvTotalItemCount) {
                            if(stockProductPairList != null && stockProductPairList.size() > 0) {
                                if(stockProductPairList.size() >= queryOffset+QUERY_LIMIT) {
                                    searchStock(true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    lvCurrFirstVisibleItem = firstVisibleItem;
                    lvCurrVisibleItemCount = visibleItemCount;
                    lvTotalItemCount = totalItemCount;
                }
            });

            //search stock
            btnSearchStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-empty text first goes through the scan parser, so a typed GS1 or weight
                    // barcode is reduced to a serial, lot or GTIN; empty text searches with no
                    // text filter.
                    if(tvSearchStock.getText() != null && !tvSearchStock.getText().toString().isEmpty()) {
                        barcodeScannerFired(tvSearchStock.getText().toString());
                    }
                    else{
                        searchStock(false);
                    }
                }
            });

            //search stock checked, refresh list of items
            cbVsOnlyPositiveAmount.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Save checked value
                    settings.edit().putBoolean("show_items_with_positive_amount_only_checkbox", cbVsOnlyPositiveAmount.isChecked()).apply();
                    searchStock(false);
                }
            });

            // Switching between the serial view and the summed view changes whether getFilter asks
            // for summed rows, so the list is reloaded.
            rbSerialNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    searchStock(false);
                }
            });

            etSdaiCustName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSdaiCustSearchOnClick();
                }
            });

            // Either sort spinner reloads the list from offset zero whenever a selection is made.
            spnSortValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    searchStock(false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            spnSortAscDesc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    searchStock(false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            tvSearchStock.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on Enter key press
                        if(tvSearchStock.getText() != null && !tvSearchStock.getText().toString().isEmpty()) {
                            barcodeScannerFired(tvSearchStock.getText().toString());
                        }
                        else{
                            searchStock(false);
                        }
                        return true;
                    }
                    return false;
                }
            });

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d(TAG, "onActivityCreated");
            if (savedInstanceState != null) {
                Log.d(TAG, "saved variable number: " + savedInstanceState.getInt("number"));
            }
            super.onActivityCreated(savedInstanceState);

            // Every query in this fragment uses this DbComm; sendToPrinting creates one itself if
            // it is missing.
            db = new DbComm(getActivity());
            isSearchStockEnabled = false;

            //Sort by
            List<SortValue> sortValuesList = new ArrayList<>();
            // Each spinner starts with its first value selected, so the list starts ordered by
            // object code, ascending; the first SortValue argument is what getFilter passes as the
            // order.
            sortValuesList.add(new SortValue("ObjectCode", getString(R.string.view_stock_sort_object_code)));
            sortValuesList.add(new SortValue("Name_full", getString(R.string.view_stock_sort_object_name)));
            sortValuesList.add(new SortValue("ObjectAmount1", getString(R.string.view_stock_sort_object_amount)));
            ArrayAdapter<SortValue> filterValuesAdapter = new ArrayAdapter<SortValue>(getActivity(), android.R.layout.simple_spinner_item, sortValuesList);
            filterValuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSortValues.setAdapter(filterValuesAdapter);

            //AscDesc
            List<SortValue> filterAscDescList = new ArrayList<>();
            filterAscDescList.add(new SortValue("ASC", getString(R.string.view_stock_sort_ascending)));
            filterAscDescList.add(new SortValue("DESC", getString(R.string.view_stock_sort_descending)));
            ArrayAdapter<SortValue> filterAscDescAdapter = new ArrayAdapter<SortValue>(getActivity(), android.R.layout.simple_spinner_item, filterAscDescList);
            filterAscDescAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnSortAscDesc.setAdapter(filterAscDescAdapter);

            // Warehouse names load asynchronously, while the default warehouse is read
            // synchronously and is then overridden by any warehouse carried in docInfo.
            searchWarehouseNames();
            getDefaultWarehouse();

            // setChecked can fire the checkbox listener, but isSearchStockEnabled is still false
            // here, so no query starts.
            cbVsOnlyPositiveAmount.setChecked(settings.getBoolean("show_items_with_positive_amount_only_checkbox", false));

            // Check if passed docInfo and set warehouse code to custName field
            if(docInfo != null && docInfo.get_warehouseForViewStock() != null) {
                etSdaiCustName.setText(docInfo.get_warehouseForViewStock().get_code());
                cbVsOnlyPositiveAmount.setEnabled(true);

                // The warehouse code fills both constructor arguments, so the stock filter gets
                // this code.
                customer = new Customer(docInfo.get_warehouseForViewStock().get_code(), docInfo.get_warehouseForViewStock().get_code());

            }

            //If product passed from previous activity search stock by product's code
            if(product != null && product.get_code() != null) {
                // The code of a product passed from the previous screen becomes the search text
                // that getFilter reads.
                tvSearchStock.setText(product.get_code());
                searchStock(false);
            }

            isSearchStockEnabled = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each resume registers a callback that routes barcodes delivered by the service into
            // barcodeScannerFired.
            BarcodeScanService.start(getActivity(), new BarcodeScanService.BarcodeScanInterface() {
                @Override
                public void onBarcodeScanned(String barcode) {
                    barcodeScannerFired(barcode);
                }
            });
        }

        @Override
        public void onPause() {
            super.onPause();
            // The service is stopped only when its counter shows it is running.
            if (BarcodeScanService.counter() > 0) {
                BarcodeScanService.stop();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The result of the warehouse picker started by btnSdaiCustSearchOnClick.
            if(requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER) { //request code: 2 = ViewStockSearchCustomer

                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    // Get selected customer and display it
                    Customer selectedCustomer = (Customer) intent.getExtras().getSerializable("CUSTOMER");

                    if (selectedCustomer != null) {

                        //All customers selected
                        if (selectedCustomer.get_code() != null && selectedCustomer.get_code().isEmpty()) {
                            etSdaiCustName.setText(getString(R.string.view_stock_all_customers_selected));
                            cbVsOnlyPositiveAmount.setEnabled(false);
                            cbVsOnlyPositiveAmount.setChecked(true);
                        }
                        else {
                            etSdaiCustName.setText(selectedCustomer.get_name_full());
                            cbVsOnlyPositiveAmount.setEnabled(true);

                            // A picked entry whose name equals the localized all-warehouses text
                            // is normalized to an empty code, so the filter treats it as all
                            // warehouses, though the checkbox stays enabled.
                            if(selectedCustomer.get_name_full().equals(getString(R.string.view_stock_all_customers_selected))) {
                                selectedCustomer.set_code("");
                            }
                        }

                        //Set selected customer
                        customer = selectedCustomer;

                        isSearchStockEnabled = true;
                        searchStock(false);
                    }
                }
            }
        }

        /**
         * Turns raw scanner or typed text into search text. The custom parser, given db and
         * docInfo, is tried first; the standard GS1 parse runs only when that does not recognise
         * GS1. If neither does, the text is tried as an EAN-13 weight/price/quantity code.
         * Example: a GS1 code with a GTIN and a lot but no serial searches by the lot, and a plain
         * code matching neither format is searched as typed.
         */
        public void barcodeScannerFired(String contents) {
            if (contents == null || contents.isEmpty()) return;

            String tempGtin = null;
            String tempSerial = null;

            GS1Parser gs1Parser = new GS1Parser();
            GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, db, docInfo);
            if(gs1Result.isGS1() != true) {
                gs1Result = gs1Parser.parse(contents);
            }

            if (gs1Result != null && gs1Result.isGS1() == true) {
                if(gs1Result.getGtin() != null) {
                    tempGtin = gs1Result.getGtin();
                }
                if(gs1Result.getSerial() != null) {
                    tempSerial = gs1Result.getSerial();
                }
                else if(gs1Result.getLot() != null) {
                    tempSerial = gs1Result.getLot();
                }
            }
            else{
                GS1EAN13WeightPriceQuantity g = new GS1Parser().parseGS1EAN13CodeWeightPriceQuantity(contents, db);
                if(g.isMatch() == true){
                    // For weight/price/quantity codes the extracted product code is searched, not
                    // the whole barcode with its embedded value.
                    tempGtin = g.getCode();
                }
            }

            // With a serial or lot that is searched, not the GTIN; otherwise the GTIN is used,
            // and as a last resort the raw text.
            if(tempSerial != null) {
                tvSearchStock.setText(tempSerial);
            }else if(tempGtin != null) {
                tvSearchStock.setText(tempGtin);
            }
            else {
                tvSearchStock.setText(contents);
            }
            searchStock(false);
        }

        /**
         * With a serial, the search is by serial. Otherwise the barcode is looked up: several
         * products open a picker, exactly one searches by its code, and none falls back to the
         * barcode text itself.
         */
        private void getProductFromScan(String tempCode, String tempSerial) {
            if(tempSerial != null) {
                tvSearchStock.setText(tempSerial);
                searchStock(false);
            }
            else {
                List<Product> foundProducts = db.getProductFromBarcode(tempCode, docInfo);
                if (foundProducts != null && foundProducts.size() > 0) {
                    if (foundProducts.size() > 1) {
                        alertDialogSelectProduct(foundProducts);
                    } else {
                        processProductScan(foundProducts.get(0), tempCode);
                    }
                } else {
                    processProductScan(null, tempCode);
                }
            }
        }

        private void processProductScan(Product product, String contents) {
            if(product != null) {
                tvSearchStock.setText(product.get_code());
            }
            else {
                tvSearchStock.setText(contents);
            }

            searchStock(false);
        }

        /**
         * Shows the matched products in a dialog; picking one sets its code as the search text,
         * reloads the list and dismisses the dialog held in alertDialog. Cancel only closes it and
         * leaves the search text unchanged.
         */
        public void alertDialogSelectProduct(List<Product> foundProducts) {
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(LAYOUT_INFLATER_SERVICE);

            View dialoglayout = inflater.inflate(R.layout.alert_box_select_product,
                    (ViewGroup)getActivity().findViewById(R.id.alert_box_select_product_layout_root));

            if (dialoglayout != null) {
                ListView lvFoundRows = (ListView) dialoglayout.findViewById(R.id.alert_box_select_product_lv_found_rows);

                ArrayAdapter<Product> productArrayAdapter = new ProductsArrayAdapter(getActivity(),
                        null,
                        foundProducts,
                        new ProductsArrayAdapter.OnSelectedListener() {
                            @Override
                            public void onProductSelected(Product product, GS1 gs1) {
                                tvSearchStock.setText(product.get_code());
                                searchStock(false);
                                if(alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }
                        });

                lvFoundRows.setAdapter(productArrayAdapter);

                // Plays a notification sound, since a choice is needed before the scan leads to a
                // search.
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.NOTIFICATION);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.alert_box_select_product_title)
                        .setView(dialoglayout);
                builder.setNegativeButton(getString(R.string.cancel), null);
                //Create alert dialog
                alertDialog = builder.create();
                alertDialog.show();
            }
        }

        /**
         * Asks the database for the default stock-view warehouse. Without one it uses an
         * all-warehouses customer with an empty code and disables the positive-amount checkbox;
         * otherwise it shows the warehouse name and enables the checkbox.
         */
        private void getDefaultWarehouse() {
            customer = db.getDefaultWarehouseForStockView(docInfo);

            if(customer == null) {
                customer = new Customer("", getString(R.string.view_stock_all_customers_selected));

                etSdaiCustName.setText(getString(R.string.view_stock_all_customers_selected));

                cbVsOnlyPositiveAmount.setEnabled(false);
            }
            else {
                etSdaiCustName.setText(customer.get_name_full());
                cbVsOnlyPositiveAmount.setEnabled(true);
            }
        }

        //listener listView
        private void onLvStockItemsClick(AdapterView<?> myAdapter, View myView,
                                         int myItemInt, long mylng) {
            // The row object comes from the list view, so it is whatever the current adapter holds
            // at that position; it is passed with docInfo to the detail screen.
            StockProductPair stockProductPair = (StockProductPair) lvStockItems.getItemAtPosition(myItemInt);
            if (stockProductPair != null) {
                Intent viewItemAddInfoActivity = new Intent(getActivity().getApplicationContext(), ViewItemAddInfoActivity.class);
                viewItemAddInfoActivity.putExtra("STOCKPRODUCTPAIR", stockProductPair);
                viewItemAddInfoActivity.putExtra("DOCINFO", docInfo);
                startActivity(viewItemAddInfoActivity);
            }
        }

        //Warehouse search button on click
        private void btnSdaiCustSearchOnClick() {
            // The picked warehouse comes back to onActivityResult under
            // IFC.ACTIVITY_RESULT.GET_CUSTOMER.
            Intent intent = new Intent(getActivity(), ViewStockSearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
        }

        /**
         * Builds the query from the current widget state on each call, so every search, page and
         * print reflects what is on screen at that moment.
         */
        private MyFilter getFilter() {
            MyFilter myFilter = new MyFilter();
            myFilter.set_searchText(tvSearchStock.getText() != null ? tvSearchStock.getText().toString() : "");
            myFilter.set_stockNum(customer != null ? customer.get_code() : "");
            myFilter.set_columnOrder(spnSortValues.getSelectedItem() != null ? (SortValue)spnSortValues.getSelectedItem() : null);
            myFilter.set_ascDescOrder(spnSortAscDesc.getSelectedItem() != null ? (SortValue)spnSortAscDesc.getSelectedItem() : null);
            // Rows are summed unless the serial-number radio button is checked, in which case
            // individual serial rows are listed.
            if(rbSerialNo.isChecked() != true) {
                myFilter.set_sum(true);
            }
            myFilter.set_showOnlyPositiveAmounts(cbVsOnlyPositiveAmount.isChecked());
            myFilter.set_limitResult(QUERY_LIMIT);
            // The offset is set only for appended pages; a fresh search leaves MyFilter's own
            // default.
            if(queryOffset > 0) {
                myFilter.set_offsetResult(queryOffset);
            }

            //Firm filter
            myFilter.set_firm(docInfo.get_firm());

            return  myFilter;
        }

        /**
         * Printing uses every row matching the current filter, not just the loaded pages, and
         * chooses a template according to the action.
         */
        public void preparePrinting(IFC.PRINTING_ACTION actionSend){

            // Prepare temporary filter for print
            MyFilter tempFilter = getFilter();
            // Clear query limit and query offset
            tempFilter.set_limitResult(0);
            // A limit and offset of 0 are what getStock receives for the unpaged query.
            tempFilter.set_offsetResult(0);

            //Fill stockProductPairList with all rows of table
            List<StockProductPair> stockProductPairListWithoutLimit = db.getStock(tempFilter, docInfo);

            //Get print templates
            final List<PrintTemplates> printTemplates = db.getPrintTemplates(docInfo, null);

            // Raw-data sending never asks the user: it takes the first template's content, or an
            // empty string when no template exists.
            if (actionSend == IFC.PRINTING_ACTION.BDATA) {
                //Send to print without print template
                //Show dialog if more print templates defined only when actionPrint PRINT OR LABEL
                if (printTemplates == null || printTemplates.size() == 0) {
                    sendToPrinting("", actionSend, stockProductPairListWithoutLimit);
                }
                else {
                    sendToPrinting(printTemplates.get(0).get_contentString(), actionSend, stockProductPairListWithoutLimit);
                }
            } else {
                if (printTemplates == null || printTemplates.size() == 0) {
                    CommonFunctions.ShowAlertDialogNoPrintTemplateDefined(getActivity());
                } else {
                    // Preview and print need a template. With none, an alert is shown; with one,
                    // it is used directly; with several, a chooser opens and the clicked index
                    // selects the template.
                    if (printTemplates.size() == 1) {
                        sendToPrinting(printTemplates.get(0).get_contentString(), actionSend, stockProductPairListWithoutLimit);
                    } else {
                        //spinner dialog
                        PrintTemplateDialogSupport ptDialog = new PrintTemplateDialogSupport();
                        ptDialog.setItems(printTemplates);
                        ptDialog.setOnItemClick(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendToPrinting(printTemplates.get(which).get_contentString(), actionSend, stockProductPairListWithoutLimit);
                            }
                        });
                        ptDialog.show(getActivity().getSupportFragmentManager(), "PrintTemplateDialog");
                    }
                }
            }
        }

        /**
         * Builds PrintParams from the printer preferences, the document settings, the selected
         * warehouse and the given rows. It then either hands them to the Wi-Fi Direct helper or
         * serialises them with Gson for a printing activity.
         */
        private void sendToPrinting(String printContent, IFC.PRINTING_ACTION actionSend, List<StockProductPair> stockProductPairList) {
            //Show error message if printer not selected in settings
            if(actionSend != IFC.PRINTING_ACTION.PREVIEW
                    && PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", "").equals("")){
                //Show error message
                Toast.makeText(getActivity(), R.string.send_to_printing_printer_not_selected_message, Toast.LENGTH_LONG).show();
            }
            else {
                //Create Print parameters object
                PrintParams printParams = new PrintParams();

                //Make sure the database is available
                if (db == null) db = new DbComm(getActivity().getApplicationContext());

                //Get PrinterInfo object
                PrinterInfo pi = new PrinterInfo();
                pi.set_printerName(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("paired_devices", ""));
                pi.set_printerModel(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"));
                pi.set_codePage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_code_page", "cp1250"));
                pi.set_printerIp(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printer_ip", ""));
                printParams.set_printerInfo(pi);

                // Set currency
                printParams.set_documentCurrency(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());

                //Set print Template
                if (actionSend != IFC.PRINTING_ACTION.BDATA) {
                    printParams.set_printTemplate(printContent);
                }

                Head head = new Head();
                head.set_dTCreation(new Date());
                printParams.set_head(head);

                //Set payer info
                printParams.set_payerInfo(customer != null ? customer : new Customer());

                PriceCalculation priceCalculation = new PriceCalculation();
                //Positions
                List<Position> positionList = new ArrayList<>();
                if (stockProductPairList != null) {
                    // Positions are numbered from 1 in list order; a missing product or stock
                    // object becomes an empty instance, so each position has both.
                    for (int i = 0; i < stockProductPairList.size(); i++) {
                        Position position = new Position();
                        position.set_position(i + 1);
                        position.set_product(stockProductPairList.get(i).get_product() != null ? stockProductPairList.get(i).get_product() : new Product());
                        //Stock
                        new Stock();
                        position.set_stock(stockProductPairList.get(i).get_stock() != null ? stockProductPairList.get(i).get_stock() : new Stock());
                        positionList.add(position);
                    }
                }
                // With no rows, the positions are left unset on PrintParams instead of getting an
                // empty list.
                if (positionList.size() > 0) {
                    printParams.set_positions(positionList);
                }

                //Send to HP
                if (actionSend == IFC.PRINTING_ACTION.PRINT && "HP Wi-Fi Direct".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("printing_printer", "APEX 4"))) {
                    CommonFunctions.HPPrintWiFiDirect(printParams, originalContext);
                }
                else {
                    //Json object
                    Gson gson = new Gson();
                    String printParamsJson = gson.toJson(printParams);

                    // The printing intent depends on the action; the result returns under
                    // IFC.ACTIVITY_RESULT.PRINTING, and a failure to start it is only logged.
                    Intent intent = CommonFunctions.getPrintingIntent(actionSend, getActivity(), printParamsJson);

                    try {
                        startActivityForResult(intent, IFC.ACTIVITY_RESULT.PRINTING);
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "VieStoSendToPrinting");
                    }
                }
            }
        }

        public void ShowProductCustomInfo() {
            Intent intent = new Intent(getActivity(), ViewCustomProductInfo.class);
            intent.putExtra("PRODUCT", "");
            intent.putExtra("DOCINFO", docInfo);
            startActivity(intent);
        }

        /**
         * A fresh search resets queryOffset to 0, and an append moves it forward by QUERY_LIMIT
         * before the task runs, so getFilter sees the new offset. A new AsyncFillStockTask is made
         * each time because an AsyncTask instance can execute only once; a running task is
         * cancelled so its result is dropped.
         */
        private void searchStock(boolean append) {
            if(isSearchStockEnabled) {
                if (append) {
                    queryOffset += QUERY_LIMIT;
                } else {
                    queryOffset = 0;
                }

                if (aFillStockTask == null) {
                    aFillStockTask = new AsyncFillStockTask(append);
                } else {
                    if (aFillStockTask.getStatus() == AsyncTask.Status.RUNNING) {
                        aFillStockTask.cancel(true);
                    }

                    aFillStockTask = new AsyncFillStockTask(append);
                }
                aFillStockTask.execute();
            }
        }

        /**
         * Replaces the list with a new adapter over it. ArrayAdapter keeps this list, so later
         * addAll calls also grow stockProductPairList, and refreshTextViews counts the appended
         * rows.
         */
        public void refreshStockProductPairList(List<StockProductPair> list) {
            //replace null with empty list
            stockProductPairList = list == null ? new ArrayList<StockProductPair>() : list;

            listAdapter = new ItemArrayAdapter(getActivity(), stockProductPairList);
            lvStockItems.setAdapter(listAdapter);

            // A replaced list is always the first page, so the offset returns to 0.
            queryOffset = 0;

            refreshTextViews();
        }

        /**
         * Appends a page through the existing adapter. Appends are requested only by the scroll
         * listener once a non-empty list exists, so listAdapter is set by then.
         */
        public void addOnStockProductPairList(List<StockProductPair> list) {
            //replace null with empty list
            list = list == null ? new ArrayList<StockProductPair>() : list;

            listAdapter.addAll(list);

            refreshTextViews();
        }

        /**
         * The limit warning shows when the list holds as many rows as all requested pages could
         * return, which means more rows may exist. Example: at offset 50, a list of 100 rows shows
         * it and a list of 70 rows hides it.
         */
        private void refreshTextViews() {
            if(stockProductPairList == null) stockProductPairList = new ArrayList<>();

            //tvLimitWarning
            if(stockProductPairList.size() < queryOffset+QUERY_LIMIT) {
                tvLimitWarning.setVisibility(View.GONE);
            }
            else {
                tvLimitWarning.setVisibility(View.VISIBLE);
            }

            //twResultCounter
            twResultCounter.setText(
                    String.format("%s%s", getResources().getString(R.string.ItemCount), stockProductPairList.size()));
        }

        //Search all warehouses from DB and add them to list
        private void searchWarehouseNames() {
            new AsyncFillWarehouseNamesTask().execute();
        }

        /**
         * A null result from the database becomes an empty list, so later use of stockNamesList
         * needs no null check.
         */
        public void refreshWarehouseNames(List<Customer> list) {
            //replace null with empty list
            stockNamesList = list == null ? new ArrayList<Customer>() : list;
            ArrayAdapter<Customer> adapter = new ArrayAdapter<Customer>(getActivity(), android.R.layout.simple_spinner_item, stockNamesList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * AsyncTasks
         */
        private class AsyncFillStockTask extends AsyncTask<Void, Void, List<StockProductPair>> {

            /**
             * Tells onPostExecute whether the result is appended as the next page or replaces the
             * list.
             */
            boolean mAppend = false;

            public AsyncFillStockTask(boolean append) {
                mAppend = append;
            }

            @Override
            protected void onCancelled(List<StockProductPair> stockProductPairs) {
                super.onCancelled(new ArrayList<StockProductPair>());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(pbProgress != null) {
                    pbProgress.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected List<StockProductPair> doInBackground(Void... params) {
                // The filter is built when the task runs, from the widgets and queryOffset as they
                // are at that moment; a task already cancelled, or one whose fragment is detached,
                // returns null.
                if(!this.isCancelled() && isAdded())
                    return db.getStock(getFilter(), docInfo);
                else return null;
            }
            @Override
            protected void onPostExecute(List<StockProductPair> result) {
                // Results are applied only while the fragment is attached, since both handlers
                // touch its views; either handler turns a null result into an empty list.
                if(isAdded() == true) {
                    if (pbProgress != null) {
                        pbProgress.setVisibility(View.GONE);
                    }
                    if (mAppend) {
                        addOnStockProductPairList(result);
                    } else {
                        refreshStockProductPairList(result);
                    }
                }
            }
        }

        private class AsyncFillWarehouseNamesTask extends AsyncTask<Void, Void, List<Customer>> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(pbProgress != null) {
                    pbProgress.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected List<Customer> doInBackground(Void... params) {
                if(isAdded()) {
                    //Get all warehouses and search text is empty string
                    return db.getAllStockNames(getString(R.string.view_stock_all_warehouses_text), null, docInfo);
                }
                else return new ArrayList<>();
            }
            @Override
            protected void onPostExecute(List<Customer> result) {
                if(isAdded()) {
                    if (pbProgress != null) {
                        pbProgress.setVisibility(View.GONE);
                    }
                    refreshWarehouseNames(result);
                }
            }
        }
    }

    /**
     * Draws one stock row per StockProductPair. It inflates lv_single_item_stock_v2 only when no
     * recycled view is available, and caches the row's views in an ItemViewHolder set as the row
     * tag.
     */
    private static class ItemArrayAdapter extends ArrayAdapter<StockProductPair> {

        private LayoutInflater inflater;

        public ItemArrayAdapter(Context context, List<StockProductPair> stockList) {
            super(context, R.layout.lv_single_item_stock_v2, R.id.tvSisCode, stockList);
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockProductPair stockProductPair = getItem(position);
            // Check if existing view is being reused, otherwise inflate the view
            TextView tvCode;
            TextView tvTitle;
            TextView tvSerial;
            TextView tvAmount;
            TextView tvLotSerialText;
            TextView tvWarehouse;
            LinearLayout llWarehouse;
            LinearLayout llSerial;
            // A recycled row already carries its holder as its tag, so findViewById runs only once
            // per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_single_item_stock_v2, parent, false);
                // Initialize the views in the layout
                tvCode = (TextView) convertView.findViewById(R.id.tvSisCode);
                tvTitle = (TextView) convertView.findViewById(R.id.tvSisTitle);
                tvSerial = (TextView) convertView.findViewById(R.id.tvSisSerial);
                tvAmount = (TextView) convertView.findViewById(R.id.tvSisAmount);
                tvLotSerialText = (TextView) convertView.findViewById(R.id.tvLotSerialText);
                tvWarehouse = (TextView) convertView.findViewById(R.id.single_item_stock_tvWarehouse);
                llWarehouse = (LinearLayout) convertView.findViewById(R.id.single_item_stock_llWarehouse);
                llSerial = (LinearLayout) convertView.findViewById(R.id.single_item_stock_llSerial);

                convertView.setTag(new ItemViewHolder(tvCode, tvTitle, tvSerial, tvAmount, tvLotSerialText, tvWarehouse, llWarehouse, llSerial));
            } else {
                ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
                tvCode = viewHolder.get_tvCode();
                tvTitle = viewHolder.get_tvTitle();
                tvSerial = viewHolder.get_tvSerial();
                tvAmount = viewHolder.get_tvAmount();
                tvLotSerialText = viewHolder.get_tvLotSerialText();
                tvWarehouse = viewHolder.get_tvWarehouse();
                llWarehouse = viewHolder.get_llWarehouse();
                llSerial = viewHolder.get_llSerial();
            }

            tvCode.setText(stockProductPair.get_product().get_code());
            tvTitle.setText(stockProductPair.get_product().get_name_full());
            tvSerial.setText(stockProductPair.get_stock().get_objectSerial());

            // A missing stock or amount is shown as 0.
            if(stockProductPair != null && stockProductPair.get_stock() != null
                    && stockProductPair.get_stock().get_objectAmount1() != null) {
                tvAmount.setText(String.valueOf(stockProductPair.get_stock().get_objectAmount1().toPlainString()));
            }
            else{
                tvAmount.setText(BigDecimal.ZERO.toPlainString());
            }

            // The serial row is shown, with a Lot or Serial label, only when addParam1 names the
            // LOT or SERIAL traceability type. Every branch sets both the label and the
            // visibility, because a recycled row keeps the state of the item it last showed.
            if(stockProductPair.get_product().get_addParam1() != null) {
                if(stockProductPair.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString())) {
                    tvLotSerialText.setText(R.string.LotNo);
                    llSerial.setVisibility(View.VISIBLE);
                }
                else if(stockProductPair.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                    tvLotSerialText.setText(R.string.SerialNo);
                    llSerial.setVisibility(View.VISIBLE);
                }
                else {
                    tvLotSerialText.setText(R.string.empty_string);
                    llSerial.setVisibility(View.GONE);
                }
            }
            else {
                tvLotSerialText.setText(R.string.empty_string);
                llSerial.setVisibility(View.GONE);
            }

            // The location line appears only for a non-empty location code and is hidden
            // otherwise, for the same recycling reason.
            if(stockProductPair.get_stock().get_locCode() != null && !stockProductPair.get_stock().get_locCode().isEmpty()) {
                tvWarehouse.setText(String.valueOf(stockProductPair.get_stock().get_locCode()));
                llWarehouse.setVisibility(View.VISIBLE);
            }
            else {
                llWarehouse.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById calls.
     */
    private static class ItemViewHolder {
        private TextView _tvLotSerialText;
        private TextView _tvCode;
        private TextView _tvTitle;
        private TextView _tvSerial;
        private TextView _tvAmount;
        private TextView _tvWarehouse;
        private LinearLayout _llWarehouse;
        private LinearLayout _llSerial;

        public ItemViewHolder() {
        }

        public ItemViewHolder(TextView tvCode, TextView tvTitle, TextView tvSerial, TextView tvAmount, TextView tvLotSerialText, TextView tvWarehouse, LinearLayout llWarehouse, LinearLayout llSerial) {
            set_tvCode(tvCode);
            set_tvTitle(tvTitle);
            set_tvSerial(tvSerial);
            set_tvAmount(tvAmount);
            set_tvLotSerialText(tvLotSerialText);
            set_tvWarehouse(tvWarehouse);
            set_llWarehouse(llWarehouse);
            set_llSerial(llSerial);
        }

        /**
         * Fills only the code and title views; the other getters return null for a holder made
         * this way.
         */
        public ItemViewHolder(TextView tvCode, TextView tvTitle) {
            set_tvCode(tvCode);
            set_tvTitle(tvTitle);
        }

        public TextView get_tvLotSerialText() {
            return _tvLotSerialText;
        }

        public void set_tvLotSerialText(TextView _tvLotSerialText) {
            this._tvLotSerialText = _tvLotSerialText;
        }

        public TextView get_tvCode() {
            return _tvCode;
        }

        public void set_tvCode(TextView _tvCode) {
            this._tvCode = _tvCode;
        }

        public TextView get_tvTitle() {
            return _tvTitle;
        }

        public void set_tvTitle(TextView _tvTitle) {
            this._tvTitle = _tvTitle;
        }

        public TextView get_tvSerial() {
            return _tvSerial;
        }

        public void set_tvSerial(TextView _tvSerial) {
            this._tvSerial = _tvSerial;
        }

        public TextView get_tvAmount() {
            return _tvAmount;
        }

        public void set_tvAmount(TextView _tvAmount) {
            this._tvAmount = _tvAmount;
        }

        public TextView get_tvWarehouse() {
            return _tvWarehouse;
        }

        public void set_tvWarehouse(TextView _tvWarehouse) {
            this._tvWarehouse = _tvWarehouse;
        }

        public LinearLayout get_llWarehouse() {
            return _llWarehouse;
        }

        public void set_llWarehouse(LinearLayout _llWarehouse) {
            this._llWarehouse = _llWarehouse;
        }

        public LinearLayout get_llSerial() {
            return _llSerial;
        }

        public void set_llSerial(LinearLayout _llSerial) {
            this._llSerial = _llSerial;
        }
    }
}
