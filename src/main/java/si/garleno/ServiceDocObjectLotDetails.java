/*
 * Lets the user record, lot by lot, how much of one document position's product has been
 * processed. The activity passes menu actions, camera scans and keyboard scans to a retained
 * fragment. That fragment lists the product's lots for the document and opens an amount dialog for
 * a scanned, tapped or newly entered lot. It then runs zero-amount, packaging, stock and price
 * checks and writes inserts, updates or deletes through DbComm before reloading the list. The
 * fragment reads its extras in onCreate, binds views in onCreateView, creates db and applies
 * document settings in onActivityCreated, and loads the list in onResume, so later steps depend on
 * earlier ones. When the amount processed since opening reaches the expected amount, the fragment
 * triggers back navigation, which returns the position to the caller.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.Utils;

/**
 * Hosts the fragment under the tag SERVICE_DOC_OBJECT_LOT_DETAILS. Every handler below looks the
 * fragment up by that tag instead of keeping a reference, so the tag used in onCreate and the tag
 * in each lookup must stay identical.
 */
public class ServiceDocObjectLotDetails extends AppCompatActivity {

    /**
     * Collects characters from hardware key events until Enter arrives. dispatchKeyEvent empties
     * it after each non-empty flush, so one buffer never holds two scans.
     */
    private String _scannBuffer = "";

    /**
     * Sets up the toolbar with an up arrow and its own title view, then adds the fragment on first
     * creation. It also keeps the soft keyboard hidden when the screen opens, so the list is
     * visible and key input goes through dispatchKeyEvent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_doc_object_lot_details);

        //toolbar
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.service_doc_object_lot_details);
            toolbar.setTitle(toolbarTitle, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // a new one is added only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SERVICE_DOC_OBJECT_LOT_DETAILS")
                    .commit();
        }

        //do not open keyboard automatically
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_doc_object_lot_details, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");

        // db is created in the fragment's onActivityCreated, so the menu may be prepared before it
        // exists. The online check item is enabled only when the document setting value is 1;
        // otherwise it keeps the state the menu resource gives it.
        if (fragment != null && fragment.db != null && fragment.docInfo != null) {
            if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
                MenuItem menuItem = menu.findItem(R.id.action_online_lot_or_serial_check);
                // enable online check
                menuItem.setEnabled(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Routes menu actions to the fragment. Adding a lot goes through the online lookup when the
     * document uses online lot and serial checks. Otherwise it opens the amount dialog for a lot
     * with an empty name, which then shows an editable lot field unless a listed lot has an empty
     * name. The home item ends in onBackPressed, which returns the position result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == R.id.action_barcode_scan) {

            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
            if (fragment != null) {
                fragment.callBarcodeScanning();
            }
        } else if (id == R.id.action_lot_add_new) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
            if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
                fragment.callOnlineLotOrSerialCheck(null);
            } else {
                Lot lot = new Lot();
                lot.set_lot("");
                fragment.callAddNewOrUpdateLOT(lot);
            }
        } else if (id == R.id.action_online_lot_or_serial_check) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
            fragment.callOnlineLotOrSerialCheck(null);
        } else if(id == R.id.action_about){
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
            if(fragment != null){
                fragment.showDocumentInfo();
            }
        } else if(id == R.id.action_view_stock){
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
            if(fragment != null){
                fragment.openViewStock();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The super call lets the fragment manager deliver results of requests the fragment started,
     * such as the online lot check, to the fragment's own onActivityResult. Here only the camera
     * scan is handled: its SCAN_RESULT text takes the same path as every other scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //here you can also check resultCode
        if(requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN && intent != null){
            String scann = intent.getStringExtra("SCAN_RESULT");
            barcodeScannerFired(scann);
        }
    }

    /**
     * The back key is handled here instead of by the default, so it returns the position result
     * the same way as the up arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Treats keyboard input as a scanner that types a code and ends it with Enter. Each key-down
     * with a printable character is added to the buffer, and Enter with a non-empty buffer hands
     * the whole text to barcodeScannerFired and consumes the event. Characters are still passed on
     * to super, so a focused text field also receives them, and an Enter with an empty buffer is
     * passed on as usual. Example: keys A, 1, 2, Enter fire a scan of "A12".
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if(!_scannBuffer.isEmpty()){
                    barcodeScannerFired(_scannBuffer);
                    _scannBuffer = "";
                    return true;
                }
            } else {
                // getUnicodeChar returns 0 for keys without a character, such as shift or arrows,
                // so those keys never enter the buffer.
                int unicodeChar = event.getUnicodeChar(event.getMetaState());
                if (unicodeChar != 0) {
                    int ch = unicodeChar;
                    _scannBuffer += String.valueOf((char)ch);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The toolbar home button, the back key and the fragment's expected-amount check all end here.
     * The fragment's position goes back as POSITION with RESULT_OK, so leaving by back reports
     * success rather than a cancel.
     */
    @Override
    public void onBackPressed() {

        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("POSITION", fragment.position);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Collects scans from the camera result, the keyboard buffer and the lot passed in the start
     * intent, which the fragment's onResume forwards here. Nothing happens if the fragment cannot
     * be found.
     */
    private void barcodeScannerFired(String scann){
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SERVICE_DOC_OBJECT_LOT_DETAILS");

        if (fragment != null) {
            Lot lot = new Lot();
            lot.set_lot(scann);

            // With online checks on, the scanned text serves only as a search filter for the
            // online check screen, and the lot chosen there comes back through the fragment's
            // onActivityResult. Otherwise the scanned text is taken as a lot name.
            if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
                MyFilter filter = new MyFilter();
                filter.set_searchText(scann);
                fragment.callOnlineLotOrSerialCheck(filter);
            } else {
                // a scan while a price or discount field has focus only clears the focus
                if (
                        fragment.etDiscount != null &&
                        fragment.etDiscount2 != null &&
                        fragment.etPrice != null &&
                        (fragment.etDiscount.hasFocus() || fragment.etDiscount2.hasFocus() || fragment.etPrice.hasFocus())
                ) {
                    fragment.etDiscount.clearFocus();
                    fragment.etDiscount2.clearFocus();
                    fragment.etPrice.clearFocus();
                } else {
                    // The scanned text becomes a lot name, and callAddNewOrUpdateLOT decides
                    // whether it is a new lot or one already in the list.
                    fragment.callAddNewOrUpdateLOT(lot);
                }
            }
        }

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * lotIfAvailable holds a lot passed in the start intent, to be opened once on resume.
         * changedLot names the last saved lot so the reloaded list can scroll to it.
         */
        private String lotIfAvailable, changedLot;
        public Product product;
        public Head head;
        private DbComm db;
        public DocInfo docInfo;
        /**
         * Amount the caller expects to be processed in this session. When it is null, the counter
         * shows processed/0 and the screen never closes by itself.
         */
        public BigDecimal expectedAmount;
        /**
         * onStartProcessedAmount is the sum of processed amounts at the first load and stays fixed
         * for the fragment's life, so the current sum minus it is the amount added since opening.
         * toProcessAmount is expectedAmount minus that figure; it is recomputed on every refresh
         * and used to prefill the amount dialog.
         */
        private BigDecimal onStartProcessedAmount, toProcessAmount;
        private Position position;
        /**
         * Lots as last loaded from the database. Lookups by name and the processed sum read this
         * list, not the filtered rows the adapter shows.
         */
        private ArrayList<Lot> LOTsList;
        /**
         * Price list data for the product, loaded in onActivityCreated. It prefills the price and
         * discount fields and is passed along whenever a lot's position gets its price and
         * discounts.
         */
        private PriceListTransfer priceList = null;
        private ArrayAdapter<Lot> listAdapter;
        public ListView lvLOTs;
        public TextView tvCode, tvFullName;
        private TextView tvProcessedAmount, tvCurrencySymbol;
        public Switch swFilterToggle;
        public EditText etLOTSearch;
        public LinearLayout llFilterPanel, llPriceDiscountPanel, llDiscount2Panel;
        private LinearLayout llRoot;

        private EditText
                etPrice,
                etDiscount,
                etDiscount2;

        public PlaceholderFragment() {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setRetainInstance keeps this fragment and its loaded fields when the activity is
            // recreated. The head check means the intent extras are read only while the fields are
            // still empty.
            setRetainInstance(true);

            if (head == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    // The product shown and checked on this screen is the one carried by the
                    // passed position.
                    position = (Position) extras.getSerializable("POSITION");
                    product = position.get_product();
                    head = (Head)extras.getSerializable("HEAD");
                    docInfo =(DocInfo)extras.getSerializable("DOCINFO");
                    lotIfAvailable = (String)extras.getSerializable("LOT");
                    expectedAmount = (BigDecimal)extras.getSerializable("EXPECTED_POSITION_AMOUNT");

                } else {
                    position = null;
                    product = null;
                    head = null;
                    docInfo = null;
                    lotIfAvailable = "";
                    expectedAmount = null;
                }
            }
        }

        /**
         * Only binds views and attaches listeners. Data is filled in later by onActivityCreated
         * and onResume, once db exists.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_service_doc_object_lot_details, container, false);

            lvLOTs = (ListView) rootView.findViewById(R.id.service_doc_object_lot_details_lv_lots);
            tvCode = (TextView) rootView.findViewById(R.id.service_doc_object_lot_details_tv_item_code);
            tvFullName = (TextView) rootView.findViewById(R.id.service_doc_object_lot_details_tv_item_full_name);
            tvCurrencySymbol = (TextView) rootView.findViewById(R.id.service_doc_object_lot_details_tv_currency_symbol);
            tvProcessedAmount = (TextView)rootView.findViewById(R.id.service_doc_object_lot_details_tv_item_processed_amount);
            etLOTSearch = (EditText)rootView.findViewById(R.id.service_doc_object_lot_details_et_lot_search);
            etPrice = (EditText)rootView.findViewById(R.id.service_doc_object_lot_details_et_price);
            etDiscount  = (EditText)rootView.findViewById(R.id.service_doc_object_lot_details_et_discount);
            etDiscount2  = (EditText)rootView.findViewById(R.id.service_doc_object_lot_details_et_discount_2);
            swFilterToggle = (Switch)rootView.findViewById(R.id.service_doc_object_lot_details_sw_search_toggle);
            llFilterPanel = (LinearLayout)rootView.findViewById(R.id.service_doc_object_lot_details_ll_search);
            llPriceDiscountPanel = (LinearLayout) rootView.findViewById(R.id.service_doc_object_lot_details_ll_root_bottom);
            llDiscount2Panel = (LinearLayout) rootView.findViewById(R.id.service_doc_object_lot_details_ll_discount_2);
            llRoot = (LinearLayout) rootView.findViewById(R.id.service_doc_object_lot_details_ll_root);

            // Each keystroke in the search field filters the adapter again. The null test is
            // needed because no adapter exists until the first list load in onResume.
            etLOTSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (listAdapter != null) {
                        listAdapter.getFilter().filter(s);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // nastavi kaj se zgodi ko pritisnemo na stikalce. S čim smo filtrirali na trenutni seznam
            swFilterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Turning the switch on shows the search panel and lists all lots. Turning it off
                // hides the panel and clears the search text; the search watcher then filters with
                // an empty text, which also lists all lots.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (swFilterToggle.isChecked()) {
                        llFilterPanel.setVisibility(View.VISIBLE);
                        listAdapter.getFilter().filter("");
                    } else {
                        llFilterPanel.setVisibility(View.GONE);
                        etLOTSearch.setText("");
                    }
                }
            });

            etDiscount.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (etDiscount.getText() != null && !etDiscount.getText().toString().trim().isEmpty()) {
                        // Caps discount 1 at 100. A larger value is replaced by "100", which runs
                        // this watcher once more; it then finds 100 not above 100 and stops.
                        // Example: typing 150 leaves 100 in the field.
                        if (CommonFunctions.newBigDecimal(etDiscount.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            etDiscount.setText(String.valueOf(100));
                            return;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            etDiscount2.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (etDiscount2.getText() != null && !etDiscount2.getText().toString().trim().isEmpty()) {
                        // Same cap at 100 for discount 2: a larger entry is replaced by "100", and
                        // the second pass through the watcher changes nothing.
                        if (CommonFunctions.newBigDecimal(etDiscount2.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            etDiscount2.setText(String.valueOf(100));
                            return;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // db is created here, before any list load or dialog, and later methods rely on it.
            // The document settings below then decide which price and discount fields are shown
            // and which ones can take focus.
            db = new DbComm(getActivity());

            tvCode.setText(product.get_code());
            tvFullName.setText(product.get_name_full());

            // is price list view enabled ?
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0){
                // hide it
                llPriceDiscountPanel.setVisibility(View.GONE);
            }

            // is price changing allowed
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                etPrice.setFocusable(false);
            }

            // is discount 1 allowed ?
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1, docInfo).getIValue() == 0) {
                etDiscount.setFocusable(false);
            }

            // if discount type is set then editText is disabled
            if (position != null && position.get_sAPDiscountType() != null) {
                etDiscount.setFocusable(false);
            }

            // is dicount 2 allowed ?
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, docInfo).getIValue() == 0){
                llDiscount2Panel.setVisibility(View.GONE);
            }

            // is dicount 2 changeable ?
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2, docInfo).getIValue() == 0) {
                etDiscount2.setFocusable(false);
            }

            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                tvCurrencySymbol.setText(db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue());
            }

            // The price list is read for the position's product. When it is null, the price and
            // discount fields keep their layout defaults, and later price updates receive null.
            priceList = CommonFunctions.getPriceList(head, docInfo, position.get_product(), null, getActivity());

            // if we have appropriate pricelist data we can display it
            if (priceList != null) {
                if (priceList.get_price() != null) {
                    etPrice.setText(String.valueOf(priceList.get_price()));
                }

                if (priceList.get_discount1() != null) {
                    // When IGNORE_DISCOUNT_ON_POSITION is 1, the discount fields are left blank
                    // instead of taking the price list discount. The same rule applies to discount
                    // 2 below.
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                        etDiscount.setText("");
                    } else {
                        etDiscount.setText(String.valueOf(priceList.get_discount1()));
                    }
                }

                if (priceList.get_discount2() != null) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                        etDiscount2.setText("");
                    } else {
                        etDiscount2.setText(String.valueOf(priceList.get_discount2()));
                    }
                }
            }
        }

        @Override
        public void onResume(){
            super.onResume();

            // A head status above 1 disables editing, and in that branch the list is not loaded.
            // Otherwise the list is reloaded on every resume, which also recomputes the counter
            // and can close the screen if the expected amount is already reached.
            if (head != null && head.get_status() != null && head.get_status() > 1) {
                disableDocumentChanges();
            } else {

                refreshLOTsList();

                // A lot passed in the start intent goes through the same path as a scan. It is
                // then emptied so later resumes do not open it again.
                if(!"".equals(lotIfAvailable)){
                    ((ServiceDocObjectLotDetails) this.getActivity()).barcodeScannerFired(lotIfAvailable);
                    lotIfAvailable = "";
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Receives the lot chosen on the online check screen started by
            // callOnlineLotOrSerialCheck. A lot in the LOT extra opens in the amount dialog as if
            // it had been scanned; a cancel, missing extras or a null lot do nothing.
            if(requestCode == IFC.ACTIVITY_RESULT.SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK) {
                if (resultCode == RESULT_OK) {
                    if (intent.getExtras() != null) {
                        Lot lot = (Lot) intent.getExtras().getSerializable("LOT");

                        if (lot != null) {
                            this.callAddNewOrUpdateLOT(lot);
                        }
                    }
                }
            }
        }

        /**
         * Disables the list area and the price panel, asks the activity to rebuild its menu, and
         * redraws the rows.
         */
        public void disableDocumentChanges(){
            CommonFunctions.setViewGroupEnabled(llRoot, false);
            CommonFunctions.setViewGroupEnabled(llPriceDiscountPanel, false);
            getActivity().invalidateOptionsMenu();

            listAdapter.notifyDataSetChanged();
        }

        /**
         * Adds up the processed amounts in LOTsList, skipping nulls. It stores the part added
         * since opening (sum minus onStartProcessedAmount) as a float in the
         * PROCESSED_AMOUNT_FOR_PACKAGE preferences. editor.clear() first removes every other key
         * in that file, so the file holds just this one value. Example: lots of 3 and 5 with a
         * start sum of 6 return 8 and store 2.0. If storing fails, the error is logged and the sum
         * is still returned.
         */
        private BigDecimal getProcessedAmount(){

            BigDecimal processedAmount = BigDecimal.ZERO;

            if(LOTsList != null){
                for (Lot lot : LOTsList) {
                    if(lot.get_processed() != null){
                        processedAmount = processedAmount.add(lot.get_processed());
                    }
                }
            }

            // store the amount processed since opening for the package
            try {
                SharedPreferences pref = getActivity().getSharedPreferences("PROCESSED_AMOUNT_FOR_PACKAGE", 0); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();

                editor.clear();
                editor.putFloat("PROCESSED_AMOUNT_FOR_PACKAGE", processedAmount.subtract(onStartProcessedAmount).floatValue());
                editor.apply();
            } catch (Exception ex) {
                Log.e("getProcessedAmount", ex.getMessage());
            }

            return processedAmount;
        }

        // call this method when we open the lot and when amount in lot changes
        public void refreshProcessedAmount(){

            // Reaching or passing the expected amount triggers the activity's back handling, which
            // returns the position and finishes the screen. Example: start sum 5, current sum 8
            // and expected 3 show 3/3 and close the screen; with expected 10 the counter shows
            // 3/10.
            BigDecimal processedAmount = getProcessedAmount();
            if(expectedAmount == null){
                tvProcessedAmount.setText(processedAmount.toPlainString() + "/" + BigDecimal.ZERO);
            } else {

                // Defaults the baseline to zero if this runs before refreshLOTsList has set it.
                if(onStartProcessedAmount == null){
                    onStartProcessedAmount = BigDecimal.ZERO;
                }

                if(processedAmount.subtract(onStartProcessedAmount).compareTo(expectedAmount) >= 0){
                    getActivity().onBackPressed();
                }
                tvProcessedAmount.setText(processedAmount.subtract(onStartProcessedAmount).toPlainString() + "/" + expectedAmount.toPlainString());

                // Example: expected 10 with 3 processed since opening gives toProcessAmount 7.
                // Once the target is met the value is zero or below, and the dialog no longer
                // prefills an amount.
                toProcessAmount = expectedAmount.subtract(processedAmount.subtract(onStartProcessedAmount));
            }

        }

        /**
         * Reloads the lots from the database and builds a new adapter each time, so changes made
         * to Lot objects in a dialog but not stored are dropped. The counter baseline is set only
         * on the first load; later loads keep it, so the counter measures what was added while
         * this screen was open. The filter is applied again last, and its publish step sorts the
         * adapter, which scrolls to the last changed lot.
         */
        public void refreshLOTsList() {

            // get processed LOTs from db
            LOTsList = new DbComm(getActivity()).getAllServiceLOTsDetails(head, product, docInfo);

            // The adapter receives this fragment so it can call back for edits, deletes, ordering
            // and scrolling.
            listAdapter = new LOTsArrayAdapter(getActivity(), LOTsList, this);
            lvLOTs.setAdapter(listAdapter);

            if(onStartProcessedAmount == null){
                onStartProcessedAmount = BigDecimal.ZERO;
                if(LOTsList != null){
                    for (Lot lotOnList : LOTsList) {
                        if(lotOnList.get_processed() != null){
                            onStartProcessedAmount = onStartProcessedAmount.add(lotOnList.get_processed());
                        }
                    }
                }
            }

            refreshProcessedAmount();
            refreshFilter();
        }

        /**
         * Applies the search text again when the filter switch is on and the text is not blank. In
         * every other case it filters with an empty text, which shows all lots and still runs the
         * adapter's publish step.
         */
        private void refreshFilter() {
            if (swFilterToggle.isChecked()) {
                if (etLOTSearch != null && etLOTSearch.getText() != null && !etLOTSearch.getText().toString().trim().isEmpty()) {
                    listAdapter.getFilter().filter(etLOTSearch.getText().toString().trim());
                    return;
                }
            }
            listAdapter.getFilter().filter("");
        }

        /**
         * Returns the first loaded lot whose name exactly equals the given text, case included. It
         * returns null when nothing matches or nothing is loaded. The adapter's getLotIndex, by
         * contrast, ignores case.
         */
        public Lot searchForLOT(String lotToSearch) {
            if (LOTsList != null) {
                for (Lot lot : LOTsList) {
                    if (lot.get_lot().equals(lotToSearch)) {
                        return lot;
                    }
                }
            }
            return null;
        }

        /**
         * Opens the amount dialog for a lot. A name not found in LOTsList becomes a new Lot
         * flagged isNew; a found lot is edited in place, so changes made in the dialog land
         * directly on the listed object. In both cases the lot needs a position: a clone of this
         * screen's position with an empty Stock, or the position itself if cloning is refused.
         */
        public void callAddNewOrUpdateLOT(Lot lot){

            Lot lotFromList = searchForLOT(lot.get_lot());

            if (lotFromList == null) {
                // add new
                Lot newLot = new Lot();
                // Fields missing on the incoming lot default to zero processed, zero stock and an
                // empty name. A lot returned by the online check keeps its own stock and name.
                try {
                    newLot.set_position(position.clone());
                } catch (CloneNotSupportedException e) {
                    newLot.set_position(position);
                }
                newLot.get_position().set_stock(new Stock());
                newLot.set_isNew(true);
                if (lot.get_processed() != null) {
                    newLot.set_processed(lot.get_processed());
                } else {
                    newLot.set_processed(BigDecimal.ZERO);
                }
                if (lot.get_stock() != null) {
                    newLot.set_stock(lot.get_stock());
                } else {
                    newLot.set_stock(BigDecimal.ZERO);
                }
                if (lot.get_lot() != null) {
                    newLot.set_lot(lot.get_lot());
                } else {
                    newLot.set_lot("");
                }
                callLOTAmountInput(getActivity(), newLot);
            } else {
                // update existing
                if (lotFromList.get_position() == null) {
                    // A listed lot without a position is not yet on the document, so it gets a
                    // cloned position the same way a new lot does and is later inserted rather
                    // than updated.
                    try {
                        lotFromList.set_position(position.clone());
                    } catch (CloneNotSupportedException e) {
                        lotFromList.set_position(position);
                    }
                    lotFromList.get_position().set_stock(new Stock());
                }
                callLOTAmountInput(getActivity(), lotFromList);
            }
        }

        /**
         * Builds and shows the amount dialog. New lots get a layout with an editable lot field,
         * other lots a layout with the amount only. Cancel reloads the list. Set, shown for lots
         * that are not new, replaces the processed amount through setAmount. Add adds the entered
         * amount to the processed amount and then inserts or updates the lot. An exception while
         * building the dialog is logged and no dialog appears.
         */
        public void callLOTAmountInput(final Activity activity, final Lot lot) {
            try {
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v;

                // manual lot input needed
                if (lot.get_isNew()) {
                    v = li.inflate(R.layout.alert_box_service_lot_and_amount_input, (ViewGroup) activity.findViewById(R.id.custom_alert_box_service_lot_and_amount_input_layout_root));
                }
                // no manual lot input needed
                else {
                    v = li.inflate(R.layout.alert_box_service_amount_input, (ViewGroup) activity.findViewById(R.id.custom_alert_box_service_amount_input_layout_root));
                }

                if (v != null) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    if (lot.get_isNew()) {
                        builder.setTitle(activity.getString(R.string.warehouse_inventory_doc_position_list_alert_add_new_title));
                    } else {
                        builder.setTitle(activity.getString(R.string.warehouse_inventory_doc_position_list_alert_title));
                    }

                    final TextView
                            tvFullName = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_full_name),
                            tvCode = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_code),
                            tvUnit = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_unit);
                    final TextView tvaSumAmount = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_sum_amount);
                    final EditText etProcessedAmount = (EditText) v.findViewById(R.id.alert_box_service_amount_input_et_amount),
                            etLOTTemp = (EditText) v.findViewById(R.id.alert_box_service_lot_input_et_lot);
                    TextView tvInPack = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_in_pack);
                    final TextView tvLotDate = (TextView) v.findViewById(R.id.alert_box_service_amount_input_tv_lot_date);


                    // The dialog's own text views hide the fragment fields of the same names, so
                    // the fragment's field is reached through PlaceholderFragment.this.
                    tvFullName.setText(PlaceholderFragment.this.tvFullName.getText());
                    if (tvCode != null)
                        tvCode.setText(lot.get_lot());

                    // The header shows the lot's processed amount over its stock, for example
                    // 4/10.
                    tvaSumAmount.setText(String.format("%s/%s",lot.get_processed(),lot.get_stock().toPlainString()));

                    if (product != null) {
                        if (tvUnit != null) {
                            tvUnit.setText(product.get_unitTitle());
                        }
                        if (tvInPack != null) {
                            // The pack size shown falls back to 1 when the product has none.
                            tvInPack.setText(product.get_productPack() == null ? BigDecimal.ONE.toPlainString() : product.get_productPack().toPlainString());
                        }
                    }

                    tvLotDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePicker(tvLotDate);
                        }
                    });

                    // An existing due date is shown in the date field, and setLotDueDate reads it
                    // back when saving.
                    if (lot.get_dueDate() != null) {
                        tvLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
                    }


                    // lock the due date
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue() == 1) {
                        // When TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT is 1, the date field still
                        // shows a date but cannot open the picker.
                        tvLotDate.setEnabled(false);
                    }

                    // A new lot that already has a name, from a scan or the online check, locks
                    // that name and moves focus to the amount. A new lot without a name lets the
                    // user type one, and each change is matched against the loaded lots.
                    if (lot.get_isNew() && lot.get_lot() != null && !"".equals(lot.get_lot())) {
                        etLOTTemp.setText(lot.get_lot());
                        etLOTTemp.setEnabled(false);
                        etProcessedAmount.requestFocus();
                    } else if (etLOTTemp != null) {
                        etLOTTemp.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // A typed name that matches a loaded lot copies that lot's values
                                // into the dialog's lot. isNew stays true only when the match has
                                // no position, so a match already on the document is updated
                                // instead of inserted. Example: typing a listed name whose
                                // position is 3 makes Add update position 3.
                                if (etLOTTemp.getText() != null && !etLOTTemp.getText().toString().isEmpty()) {
                                    Lot tempLot = searchForLOT(etLOTTemp.getText().toString());
                                    // lot exists in table and also in memory (on screen)
                                    if (tempLot != null) {
                                        lot.set_isNew(tempLot.get_position() == null);
                                        if (tempLot.get_position() == null) {
                                            // is same lot entered again and amount changed
                                            try {
                                                lot.set_position(position.clone());
                                            } catch (CloneNotSupportedException e) {
                                                lot.set_position(position);
                                            }
                                            lot.get_position().set_stock(new Stock());
                                        } else {
                                            // lot exists in database OR it's new (it was processed already on some document)
                                            lot.set_position(tempLot.get_position());
                                        }
                                        lot.set_processed(tempLot.get_processed());
                                        lot.set_stock(tempLot.get_stock());
                                        lot.set_lot(tempLot.get_lot());
                                        lot.set_dueDate(tempLot.get_dueDate());

                                        // update alert box because we have found matching lot
                                        tvaSumAmount.setText(String.format("%s/%s",lot.get_processed(),lot.get_stock().toPlainString()));
                                    } else {
                                        // we don't have entered lot in list it's new and we have to set DEF values
                                        try {
                                            // A name not in the list resets the lot to zero
                                            // processed and zero stock with a fresh cloned
                                            // position, and takes its due date from the date
                                            // field.
                                            lot.set_position(position.clone());
                                        } catch (CloneNotSupportedException e) {
                                            lot.set_position(position);
                                        }
                                        lot.get_position().set_stock(new Stock());
                                        lot.set_isNew(true);
                                        lot.set_processed(BigDecimal.ZERO);
                                        lot.set_stock(BigDecimal.ZERO);
                                        lot.set_lot(etLOTTemp.getText().toString());
                                        setLotDueDate(lot, tvLotDate);
                                        // update alert box
                                        tvaSumAmount.setText(String.format("%s/%s",lot.get_processed(),lot.get_stock().toPlainString()));
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }

                    // prefill the amount still to be processed
                    if(expectedAmount != null && toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 1){
                        // with a source warehouse and lot stock lower than toProcessAmount, prefill the lot stock
                        if(head.get_sourceWarehouseCode() != null && lot.get_stock() != null &&  lot.get_stock().compareTo(toProcessAmount) == -1){
                            // Prefills the amount still to process when an expected amount is set
                            // and something remains. With a source warehouse, the lot's stock is
                            // used instead when it is lower. Example: 7 left and lot stock 4 give
                            // 4 with a source warehouse and 7 without one.
                            etProcessedAmount.setText(lot.get_stock().toPlainString());
                        } else {
                            etProcessedAmount.setText(toProcessAmount.toPlainString());
                        }
                    }

                    // selectAll makes typing replace the prefilled amount instead of appending to
                    // it.
                    etProcessedAmount.selectAll();

                    builder.setView(v);

                    // if we cancel window do something
                    builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // update list view and remove it to alert
                            refreshLOTsList();
                        }
                    });

                    // Set is offered only for lots that are not new when the dialog opens. Both
                    // buttons get null listeners here; their real handlers are attached in onShow.
                    if (!lot.get_isNew()) {
                        // set (update) button
                        builder.setNegativeButton(getString(R.string.set), null);
                    }
                    // add (update) button
                    builder.setPositiveButton(getString(R.string.add), null);

                    final AlertDialog dialog = builder.create();
                    // Handlers are attached to the shown buttons instead of through the builder,
                    // because builder listeners close the dialog after every click. This way the
                    // dialog stays open after a failed check or save and closes only where dismiss
                    // is called.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button setAmountBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            setAmountBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Set replaces the processed amount. An empty field only shows
                                    // a message. When the lot has a processed amount and the entry
                                    // is zero, the dialog closes and a warning asks for
                                    // confirmation, because a zero amount removes the position
                                    // from the document. Otherwise setAmount runs, and the dialog
                                    // closes only if it succeeds. BigDecimal.equals also compares
                                    // scale, so only a zero of scale 0 takes the last branch.
                                    if ("".equals(etProcessedAmount.getText().toString())) {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                                    } else if (!lot.get_processed().equals(BigDecimal.ZERO)) {
                                        // amount is not set to 0
                                        if (etProcessedAmount.getText().toString().isEmpty()
                                                || CommonFunctions.newBigDecimal(etProcessedAmount.getText().toString()).stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0
                                        ) {
                                            // user will really set the amount to 0, show him that he will delete the position on document
                                            dialog.dismiss();
                                            CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                                                    .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        // After confirmation, setAmount stores the zero. A
                                                        // failure only shows a message, because the amount
                                                        // dialog is already closed.
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // OK button was clicked - remove from processed or leave on processed
                                                            if (!setAmount(etProcessedAmount, tvLotDate, lot)) {
                                                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k2), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .show();
                                        } else {
                                            if (setAmount(etProcessedAmount, tvLotDate, lot)) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } else {
                                        if (setAmount(etProcessedAmount, tvLotDate, lot)) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            });
                            Button addAmountBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            addAmountBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Add treats the entry as an increase. Example: processed 4
                                    // and an entry of 3 give finSum 7. A new lot takes its name
                                    // from the lot field, and the due date is read from the date
                                    // field before the checks. Saving goes ahead only with a
                                    // non-empty lot name and a non-negative entry; anything else
                                    // shows the missing-info message.
                                    if (!"".equals(etProcessedAmount.getText().toString())) {

                                        BigDecimal amountChange = new BigDecimal(etProcessedAmount.getText().toString().trim());
                                        BigDecimal finSum = lot.get_processed().add(amountChange);

                                        if (lot.get_isNew()) {
                                            if (etLOTTemp != null && etLOTTemp.getText() != null) {
                                                lot.set_lot(etLOTTemp.getText().toString().trim());
                                            }
                                        }

                                        setLotDueDate(lot, tvLotDate);

                                        if (lot.get_lot() != null && !"".equals(lot.get_lot()) && amountChange.compareTo(BigDecimal.ZERO) >= 0) {
                                            // we have to store this values and can't set finSum immediately because of the tests inside permessionChecks

                                            // tmpLot is for rollback in case the changes didn't saved
                                            Lot tmpLot = new Lot();
                                            // The snapshot is taken after the due date is applied,
                                            // so a rollback keeps the newly read due date but
                                            // restores the name, amounts and position values.
                                            tmpLot.cloneLot(lot);

                                            lot.set_processed(finSum);

                                            // The price and discounts from the three fields are
                                            // written to the lot's position before the checks, so
                                            // checkIfPriceAllowed sees the price being saved.
                                            CommonFunctions.updatePriceAndDiscountOnPosition(
                                                    lot.get_position(),
                                                    docInfo,
                                                    priceList,
                                                    etPrice != null ? etPrice.getText().toString() : null,
                                                    etDiscount != null ? etDiscount.getText().toString() : null,
                                                    etDiscount2 != null ? etDiscount2.getText().toString() : null,
                                                    null, null, null,
                                                    db
                                            );

                                            // New lots are inserted and existing ones updated. On
                                            // a storage failure the dialog stays open with a
                                            // message, and the lot returns to its previous values.
                                            if (permissionChecks(finSum, amountChange, position.get_product().get_productPack(), lot)) {
                                                // New lots are inserted, others updated. On success,
                                                // changedLot is set before the reload so the list
                                                // scrolls to this lot.
                                                if (lot.get_isNew()) {
                                                    if (db.insertNewServiceLOTorSerial(lot.get_position(), head, docInfo)) {
                                                        changedLot = lot.get_lot();
                                                        refreshLOTsList();
                                                        // close window
                                                        dialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getActivity(), getString(R.string.service_doc_object_lot_details_insert_error_message), Toast.LENGTH_LONG).show();
                                                        lot.cloneLot(tmpLot);
                                                    }
                                                } else {
                                                    // if we have success
                                                    if (db.updateServiceLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                                                        changedLot = lot.get_lot();
                                                        refreshLOTsList();
                                                        // close window
                                                        dialog.dismiss();
                                                    } else {
                                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_updating_type_k_add), Toast.LENGTH_LONG).show();
                                                        lot.cloneLot(tmpLot);
                                                    }
                                                }
                                            } else {
                                                // A failed check restores the lot too; the check has
                                                // already shown its own message, and the dialog
                                                // stays open.
                                                lot.cloneLot(tmpLot);
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_missing_info), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });

                    // Enter on a hardware keyboard or Done on the soft keyboard clicks Add, not
                    // Set, so a lot that is not new gets the entry added to its amount. Returning
                    // false lets the field handle the action as well.
                    etProcessedAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                // search for OK button and click it
                                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (btn != null) {
                                    btn.performClick();
                                }
                            }
                            return false;
                        }
                    });

                    // this piece of code enables soft keyboard
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // The dialog forces the soft keyboard visible for the amount entry, while the
                    // activity keeps it hidden for the list.
                    dialog.show();
                }
            } catch (Exception ex) {
                CommonFunctions.crashlyticsLog(ex, "callLOTAmountInput");
            }

        }

        /**
         * Replaces the lot's processed amount with the entered value and saves it by update, so it
         * is meant for lots already on the document. An empty or zero entry is stored as 0.
         * amountChange is the difference the stock check uses: processed 7 and an entry of 4 give
         * amountChange -3 and finSum 4.
         */
        public boolean setAmount(EditText etProcessedAmount, TextView tvLotDate, Lot lot){

            if (etProcessedAmount.getText() == null || etProcessedAmount.getText().toString().isEmpty() || CommonFunctions.newBigDecimal(etProcessedAmount.getText().toString()).stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0) {
                etProcessedAmount.setText("0");
            }
            // set in lot finished amount
            BigDecimal amountChange = CommonFunctions.newBigDecimal(etProcessedAmount.getText().toString()).subtract(lot.get_processed());
            BigDecimal finSum = CommonFunctions.newBigDecimal(etProcessedAmount.getText().toString().trim());

            setLotDueDate(lot, tvLotDate);

            // tmpLot is for rollback in case the changes didn't saved
            Lot tmpLot = new Lot();
            // The snapshot is taken after the due date is read from the field, so a rollback keeps
            // the new due date.
            tmpLot.cloneLot(lot);

            lot.set_processed(finSum);

            CommonFunctions.updatePriceAndDiscountOnPosition(
                    lot.get_position(),
                    docInfo,
                    priceList,
                    etPrice != null ? etPrice.getText().toString() : null,
                    etDiscount != null ? etDiscount.getText().toString() : null,
                    etDiscount2 != null ? etDiscount2.getText().toString() : null,
                    null, null, null,
                    db
            );

            // Returns true only when the checks pass and the update was stored. A failed check or
            // update restores the lot's previous values.
            boolean rangCheck = permissionChecks(finSum, amountChange, position.get_product().get_productPack(), lot);
            if (rangCheck) {
                if (db.updateServiceLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                    changedLot = lot.get_lot();
                    refreshLOTsList();
                    return true;
                }
            }
            // roll back values
            lot.cloneLot(tmpLot);
            return false;
        }

        /**
         * Returns units per pack from the database for a product, or 1 when the product is null.
         */
        private BigDecimal getProductPack(Product product){
            if(product != null){
                return new DbComm(getActivity()).getUnitsInPack(product);
            }

            return BigDecimal.ONE;
        }

        /**
         * Runs the checks in a fixed order and stops at the first failure: zero amount, then
         * packaging, then stock, then price. Each failing check shows its own message, and the
         * caller restores the lot whenever false is returned.
         */
        private boolean permissionChecks(BigDecimal finalSum, BigDecimal amountChange, BigDecimal itemPack, Lot lot) {

            if (!isZeroAmountAllowed(finalSum))
                return false;

            if (!checkExactPackageAmount(finalSum, itemPack))
                return false;

            if (!isAmountPermissibleIfNegativeStockNotAllowed(amountChange, lot))
                return false;

            if (!checkIfPriceAllowed(lot.get_position()))
                return false;

            return true;
        }

        /**
         * Rejects a final amount of zero, in any scale, because compareTo ignores scale, when
         * ALLOW_ZERO_AMOUNT is 0.
         */
        private boolean isZeroAmountAllowed(BigDecimal finalSum) {
            if (finalSum.compareTo(BigDecimal.ZERO) == 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {
                // in this doc object we don't want amount equal to zero
                CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(getActivity());
                return false;
            }

            return true;
        }

        /**
         * Requires the final amount to be a whole multiple of the pack size in two cases. If the
         * database lists packaging linked to the product, a remainder always fails. If
         * EXACT_PACK_AMOUNT_OBLIGATORY is 1, a remainder fails, or only warns and passes when
         * EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING is 1. Example: pack 6 and amount 14 leave a
         * remainder of 2 and fail; 12 passes. A null pack counts as 1, so only fractional amounts
         * fail.
         */
        private boolean checkExactPackageAmount(BigDecimal finalSum, BigDecimal itemPack) {
            boolean result = true;

            if (itemPack == null) {
                itemPack = BigDecimal.ONE;
            }

            ArrayList<Product> packageInfo = db.getPackageInfoForProduct(docInfo, position.get_product());

            if (packageInfo != null && packageInfo.size() > 0) {
                if (finalSum.remainder(itemPack).compareTo(BigDecimal.ZERO) != 0) {
                    CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(getActivity());
                    result = false;
                }
            }

            // the product has to have the exact amount of package
            if (result && db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue() == 1) {
                if (finalSum.remainder(itemPack).compareTo(BigDecimal.ZERO) != 0) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                        // from now on it will be a warning only
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                        result = false;
                    }
                }
            }

            return result;
        }

        /**
         * Checks the change against stock only when CommonFunctions.isNegativeStockCheckNeeded
         * requires it for the lot's product; otherwise the check passes. A destination warehouse
         * must not drop below zero after adding the change to its stock for this lot. A source
         * warehouse must keep the lot's stock minus the change at zero or above. Any failure shows
         * the negative stock alert.
         */
        private boolean isAmountPermissibleIfNegativeStockNotAllowed(BigDecimal amountChange, Lot lot) {
            boolean result = false;

            if (CommonFunctions.isNegativeStockCheckNeeded(lot.get_position().get_product(), docInfo, db)) {

                    if (amountChange != null && lot.get_stock() != null) {
                        // Both the change and the lot's stock are required; when either is null
                        // the result stays false and the alert is shown.
                        boolean okDest;
                        // check destination
                        if (head.get_destinationWarehouseCode() == null) {
                            // no destination warehouse
                            okDest = true;
                        } else {
                            // destination warehouse exists
                            Position tempPositon;
                            // A cloned position carrying the lot name as object serial is used to
                            // ask for the destination stock of this one lot. When cloning works,
                            // the screen's shared position is left untouched.
                            try {
                                tempPositon = position.clone();
                            } catch (CloneNotSupportedException e) {
                                tempPositon = position;
                            }
                            tempPositon.set_stock(new Stock());
                            tempPositon.get_stock().set_objectSerial(lot.get_lot());
                            // Example: destination stock 2 and a change of -3 give -1, which
                            // fails; compareTo <= -1 means below zero.
                            if (db.getBasicStockInfo(tempPositon, head, docInfo, true).get_destinationStockInfo().get_objectAmount1().add(amountChange).compareTo(BigDecimal.ZERO) <= -1) {
                                okDest = false;
                            } else {
                                okDest = true;
                            }
                        }

                        // if destination is ok
                        if (okDest) {

                            // Without a source warehouse, only the destination test applies.
                            if (head.get_sourceWarehouseCode() == null) {
                                result = true;
                            } else {
                                // if result is positive
                                if (lot.get_stock().subtract(amountChange).compareTo(BigDecimal.ZERO) > -1) {
                                    // Example: source stock 5 and a change of 3 leave 2 and pass;
                                    // a change of 6 leaves -1 and fails.
                                    result = true;
                                }
                            }
                        }
                    }
            } else {
                // if we don't have to do any checks set result to true
                result = true;
            }

            if (!result) {
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }

            return result;
        }

        /**
         * Rejects a position whose price2 is missing or zero, but only when the retail price is
         * shown and BLOCK_PRODUCT_IF_NO_PRICE is 1. The parameter hides the fragment's position
         * field, so the lot's own position is tested.
         */
        private boolean checkIfPriceAllowed(Position position) {
            boolean result = true;

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
                    if (position == null || position.get_price2() == null || position.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                        // price is not allowed
                        Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            return result;
        }

        /**
         * Allows deletion when the position has no link or links to its own position number;
         * otherwise an alert about the bookkeeping package appears. It then reuses the stock check
         * with the negated processed amount, because deleting takes that amount back. Example:
         * processed 4 becomes a change of -4, so any destination stock for this lot must be at
         * least 4.
         */
        private boolean deletePermissionChecks(Lot lot) {

            boolean result = false;

            // no problem inside table
            if (lot.get_position().get_positionLink() == null || lot.get_position().get_positionLink() == lot.get_position().get_position()) {
                result = true;
            } else {
                CommonFunctions.ShowAlertDialogBookkeepingPackageDeleteNotAllowed(getActivity());
            }

            if (!result) {
                return false;
            }

            return isAmountPermissibleIfNegativeStockNotAllowed(
                    lot.get_processed().negate(), // we have to set negate value because we remove amount change from db and add it to stock
                    lot
            );
        }

        /**
         * Offers deletion only for lots that have a position on the document, and plays the
         * warning sound before asking. Checks run only after confirmation. On success the
         * processed amount is set to zero and the position is deleted; a successful delete reloads
         * the list, and a failed one shows a message without reloading.
         */
        public void callDeleteLOT(final Lot lot) {
            if (lot.get_position() != null) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.warehouse_inventory_lot_input_lot_delete_title));
                builder.setIcon(android.R.drawable.ic_menu_delete);
                builder.setMessage(String.format(getString(R.string.lot_input_lot_delete_message), lot.get_lot()));
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (deletePermissionChecks(lot)) {

                            lot.set_processed(BigDecimal.ZERO);

                            if (db.deleteServicePosition(lot.get_position(), head, docInfo)) {
                                // refresh positions list
                                refreshLOTsList();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_lot_remove_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                builder.show();
            }
        }

        /**
         * Starts the online check screen with the product, document info and an optional filter.
         * The filter is null from the menu and holds the scanned text after a scan. Starting it
         * from the fragment sends the result to this fragment's onActivityResult.
         */
        public void callOnlineLotOrSerialCheck(MyFilter filter){
            Intent i = new Intent(getActivity(), ServiceDocOnlineLotOrSerialCheck.class);
            i.putExtra("PRODUCT", product);
            i.putExtra("DOCINFO", docInfo);
            i.putExtra("MYFILTER", filter);

            startActivityForResult(i, IFC.ACTIVITY_RESULT.SERVICE_DOC_ONLINE_LOT_OR_SERIAL_CHECK);
        }

        /**
         * The camera result is handled by the activity's onActivityResult under BARCODE_SCAN.
         */
        public void callBarcodeScanning(){
            Utils utils = new Utils(getActivity());
            utils.startBarcodeScanning();
        }

        public void showDocumentInfo(){
            Intent i = new Intent(getActivity(), ViewDocumentInfo.class);

            // db is created here if onActivityCreated has not yet created it.
            if (db == null) {
                db = new DbComm(getActivity());
            }

            i.putStringArrayListExtra("DETAILS", CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, position));
            startActivity(i);
        }

        /**
         * Opens the stock view for the position's product, together with the document info.
         */
        public void openViewStock(){
            Intent i = new Intent(getActivity(), ViewStockActivity_v2.class);
            i.putExtra("DOCINFO", docInfo);
            i.putExtra("PRODUCT", position.get_product());
            startActivityForResult(i, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        // scroll to last edited row
        private void scrollToLot(){
            // scroll to last edited lot
            if(lvLOTs != null && listAdapter != null && changedLot != null){
                // Selects the row of the last saved lot among the rows shown, then clears
                // changedLot so only the first reload after a save scrolls. A lot hidden by the
                // current filter gives index -1, and nothing scrolls.
                int lotIdx = ((LOTsArrayAdapter)listAdapter).getLotIndex(changedLot);
                if(lotIdx != -1 && lotIdx < lvLOTs.getCount() && lvLOTs.getCount() >= lotIdx){
                    lvLOTs.setSelection(lotIdx);
                }
            }

            changedLot = null;
        }

        /**
         * Every pair compares as equal. Collections.sort is stable, so the adapter's sorts keep
         * the order the database returned. The sort call still matters, because the adapter's sort
         * override is what scrolls to the changed lot.
         */
        private Comparator<? super Lot> getOrderByComparator() {
            Comparator<Lot> comparator = new Comparator<Lot>() {
                @Override
                public int compare(Lot lhs, Lot rhs) {

                    // do nothing but just return
                    return 0;
                }
            };

            return comparator;
        }

        /**
         * Opens the date picker at the date in the field, read as dd.MM.yyyy. It opens at today
         * when the field is empty or the text cannot be parsed; parse errors are only logged.
         */
        private void showDatePicker(final TextView tvDate){
            Calendar calendar = Calendar.getInstance();

            if (tvDate != null && tvDate.getText() != null && !tvDate.getText().toString().trim().isEmpty()) {
                try {
                    calendar.setTime(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvDate.getText().toString().trim()));
                } catch (ParseException e) {
                    Log.e("SDOLD showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker picker, int year,
                                      int month, int dayOfMonth) {

                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based, as DatePicker reports them, so the values
                    // pass through unchanged. The time of day stays at the current time.
                    cal.set(year, month, dayOfMonth);

                    Date scannedDate = cal.getTime();

                    if (tvDate != null && tvDate.getText() != null) {
                        tvDate.setText(CommonFunctions.dateToTextViewString(scannedDate));
                    }
                }
            };

            DatePickerFragmentSupport.newInstance(listener, calendar).show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Copies the date field into the lot's due date. Blank text clears it and dd.MM.yyyy text
         * sets it. Text that cannot be parsed is replaced in the field by the lot's current due
         * date, which stays unchanged. Nothing happens when the field or the lot is null.
         */
        private void setLotDueDate(Lot lot, TextView lotDueDate){
            if (lotDueDate != null && lotDueDate.getText() != null && lot != null) {
                if (lotDueDate.getText().toString().trim().isEmpty()) {
                    lot.set_dueDate(null);
                } else {
                    try {
                        lot.set_dueDate(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(lotDueDate.getText().toString().trim()));
                    } catch (ParseException ex) {
                        lotDueDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Adapter over copies of the loaded lots. originalList keeps every lot so each filter starts
     * from the full set, while the adapter's own list and filteredItems hold the rows now shown.
     */
    private static class LOTsArrayAdapter extends ArrayAdapter<Lot> implements Filterable {
        private Filter filter;
        private ArrayList<Lot> originalList;
        private ArrayList<Lot> filteredItems = new ArrayList<Lot>();
        private LayoutInflater inflater;
        private PlaceholderFragment fragment;
        private Activity activity;

        public LOTsArrayAdapter(Activity activity, ArrayList<Lot> list, PlaceholderFragment fragment) {
            // The superclass gets its own copy of the list, so clear and addAll in publishResults
            // never change originalList or the fragment's LOTsList.
            super(activity, R.layout.lv_service_doc_object_lot_details, R.id.lv_service_doc_object_lot_details_tv_lot, new ArrayList<Lot>(list));

            inflater = LayoutInflater.from(activity);
            this.fragment = fragment;
            this.activity = activity;
            originalList = new ArrayList<Lot>(list);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new LOTFilter();
            }
            return filter;
        }

        /**
         * Every sort, including the one in publishResults, is followed by scrolling to the last
         * changed lot.
         */
        @Override
        public void sort(Comparator<? super Lot> comparator) {
            super.sort(comparator);

            if (this.fragment != null) {
                this.fragment.scrollToLot();
            }
        }

        /**
         * Returns the index of the named lot among the shown rows, ignoring case, or -1. It
         * follows filteredItems, which matches the adapter's rows after each publish.
         */
        private int getLotIndex(String lotToFind) {
            if (lotToFind != null) {
                for (int i = 0; i < filteredItems.size(); i++) {
                    if (filteredItems.get(i).get_lot().equalsIgnoreCase(lotToFind)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Filters on lot name only. Its results go to publishResults, which replaces the rows and
         * sorts them again.
         */
        private class LOTFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // The constraint is lowercased and matched as a substring of the lowercased lot
                // name, so "ab" matches "LAB-12". An empty constraint returns a copy of every lot.
                constraint = constraint.toString().toLowerCase();
                if (constraint.length() == 0) {
                    // if there is no filter then do not do anything
                    ArrayList<Lot> dataListValues = new ArrayList<>(originalList);
                    results.values = dataListValues;
                    results.count = dataListValues.size();
                } else {
                    final ArrayList<Lot> list = originalList;
                    int count = list.size();
                    //noinspection unchecked
                    final ArrayList<Lot> filteredLOTList = new ArrayList(count);
                    Lot filterableString;

                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if (filterableString.get_lot().toLowerCase().contains(constraint)) {
                            filteredLOTList.add(filterableString);
                        }
                    }
                    results.values = filteredLOTList;
                    results.count = filteredLOTList.size();

                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs on a background thread and this step on the UI thread. A
                // null result becomes an empty list.
                filteredItems = (ArrayList<Lot>) results.values;

                if (filteredItems == null) {
                    filteredItems = new ArrayList<Lot>();
                }

                // Sorting
                if (fragment != null) {
                    Collections.sort(filteredItems, fragment.getOrderByComparator());
                }

                // originalList is held across clear and addAll and set back, so the full set stays
                // the base for the next filter.
                final ArrayList<Lot> list = originalList;
                clear();
                addAll(filteredItems);
                originalList = list;

                // Sorting
                if (fragment != null) {
                    sort(fragment.getOrderByComparator());
                }

                // An empty result invalidates the list instead of only reporting a change.
                if (filteredItems.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        }

        /**
         * Background colour saved on touch down and restored on release. One field is shared by
         * all rows and holds the colour of the row pressed last.
         */
        int prevColor = 0;
        /**
         * Rows reuse their inflated views through a LOTViewHolder stored as the view tag. The
         * listeners are set again on every bind so they refer to the lot now shown.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final Lot lot = getItem(position);
            TextView tvLOT, tvAmount, tvStock, tvPosition;
            LinearLayout llRowContainer;
            LOTViewHolder lotViewHolder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lv_service_doc_object_lot_details, parent, false);

                // here set new holder
                tvPosition = (TextView) convertView.findViewById(R.id.lv_service_doc_object_lot_details_tv_position);
                tvLOT = (TextView) convertView.findViewById(R.id.lv_service_doc_object_lot_details_tv_lot);
                tvAmount = (TextView) convertView.findViewById(R.id.lv_service_doc_object_lot_details_tv_amount);
                llRowContainer = (LinearLayout) convertView.findViewById(R.id.lv_service_doc_object_lot_details_ll_container);
                tvStock = (TextView) convertView.findViewById(R.id.lv_service_doc_object_lot_details_tv_stock);

                lotViewHolder = new LOTViewHolder();
                lotViewHolder.set_tvPosition(tvPosition);
                lotViewHolder.set_tvLot(tvLOT);
                lotViewHolder.set_tvAmount(tvAmount);
                lotViewHolder.set_tvStock(tvStock);
                lotViewHolder.set_llRowContainer(llRowContainer);

                convertView.setTag(lotViewHolder);
            } else {
                // here use holder
                lotViewHolder = (LOTViewHolder)convertView.getTag();
                tvPosition = lotViewHolder.get_tvPosition();
                tvLOT = lotViewHolder.get_tvLot();
                tvAmount = lotViewHolder.get_tvAmount();
                tvStock = lotViewHolder.get_tvStock();
                llRowContainer = lotViewHolder.get_llRowContainer();
            }

            // A tap opens the amount dialog for this row's lot, through the same path as a scan of
            // its name.
            llRowContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fragment.callAddNewOrUpdateLOT(lot);
                }
            });

            // Highlights the row while it is pressed and returns false so the click and long click
            // still fire. The cast expects a ColorDrawable background, which the
            // setBackgroundColor call at the end of getView provides.
            llRowContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        prevColor = ((ColorDrawable)v.getBackground()).getColor();
                        v.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_dark));

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        v.setBackgroundColor(prevColor);

                    }
                    // we don't want to override click action
                    return false;
                }
            });

            // A long press on a lot already on the document plays a slide-out animation and asks
            // to delete the lot. The event is always consumed, so a long press never also counts
            // as a click.
            llRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {

                    if (lot.get_position() != null) {

                        Animation animation = AnimationUtils.loadAnimation(getContext(),
                                R.anim.wh_inventory_push_left_out);
                        animation.setDuration(400);
                        view.startAnimation(animation);

                        fragment.callDeleteLOT(lot);
                    }
                    return true;
                }
            });

            // Lots not on the document have no position and show "/" in the position column.
            tvPosition.setText(lot.get_position() == null ? "/" : String.valueOf(lot.get_position().get_position()));
            tvLOT.setText(lot.get_lot());
            tvAmount.setText(String.valueOf(lot.get_processed()));
            tvStock.setText(String.valueOf(lot.get_stock()));

            // The background is reset on each bind so a recycled row does not keep a highlight,
            // and the lot is stored as the row's tag.
            llRowContainer.setBackgroundColor(Color.TRANSPARENT);
            llRowContainer.setTag(lot);

            return convertView;
        }

        /**
         * Holds a row's views so findViewById runs only when the row is first inflated.
         */
        private class LOTViewHolder {
            private LinearLayout _llRowContainer;
            private TextView _tvLot, _tvAmount, _tvPosition, _tvStock;

            public LOTViewHolder() {
            }

            public LinearLayout get_llRowContainer() {
                return _llRowContainer;
            }

            public void set_llRowContainer(LinearLayout _llRowContainer) {
                this._llRowContainer = _llRowContainer;
            }

            public TextView get_tvLot() {
                return _tvLot;
            }

            public void set_tvLot(TextView _tvLot) {
                this._tvLot = _tvLot;
            }

            public TextView get_tvAmount() {
                return _tvAmount;
            }

            public void set_tvAmount(TextView _tvAmount) {
                this._tvAmount = _tvAmount;
            }

            public TextView get_tvPosition() {
                return _tvPosition;
            }

            public void set_tvPosition(TextView _tvPosition) {
                this._tvPosition = _tvPosition;
            }

            public TextView get_tvStock() {
                return _tvStock;
            }

            public void set_tvStock(TextView _tvStock) {
                this._tvStock = _tvStock;
            }
        }
    }
}
