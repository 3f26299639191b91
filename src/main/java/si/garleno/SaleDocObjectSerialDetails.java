/*
 * Runs the screen that lists the serials or lots of one sale document position and lets the user
 * add, update or remove them. Barcodes arrive in three ways: keystrokes buffered in
 * dispatchKeyEvent, the scan service callback, or a scanning activity result. Each one goes
 * through barcodeScannerFired, which parses it as GS1, checks that it belongs to this position's
 * product, and hands a Serial to the retained fragment. The fragment reads position, head and
 * docInfo from the intent, sets up the price and discount views from document settings, and shows
 * the serials from the database in a filterable adapter. Every insert or update passes stock and
 * price checks before the database write and then reloads the list. Once the expected count is
 * reached, the screen closes and returns the position to its caller.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.customviews.CustomEditTextPasswordWithIcon;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Serial;
import si.garleno.domain.Stock;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.Utils;

/**
 * Every fragment lookup in this class uses the tag "SALE_DOC_OBJECT_SERIAL_DETAILS", so the tag
 * given in onCreate must stay the same as the tag in those lookups.
 */
public class SaleDocObjectSerialDetails extends AppCompatActivity {

    /**
     * Collects the characters of a keystroke-style scan until ENTER arrives. It is emptied after
     * each hand-off to barcodeScannerFired.
     */
    public String _scannBuffer = "";

    /**
     * Sends the back key through onBackPressed so that the POSITION result is always set before
     * the activity finishes.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles scanners that type barcodes as key presses, and only while
     * IFC.scanDispatchHookEnabled is set. Only ACTION_DOWN events count. For keys '1','2','3'
     * followed by ENTER, the buffer becomes "123", barcodeScannerFired("123", true) runs, and the
     * ENTER event is consumed. An ENTER with an empty buffer, and every non-ENTER key, still
     * passes on to super.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int ch = event.getUnicodeChar(event.getMetaState());

                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // Keys without a printable character, such as modifiers, report 0 and are not
                    // added to the buffer.
                    if (ch != 0)
                        _scannBuffer += (char) event.getUnicodeChar(event.getMetaState());
                } else if (!_scannBuffer.isEmpty()) {
                    // The true flag tells barcodeScannerFired that the code came from keystrokes,
                    // so a focused price or discount field can end its editing instead of
                    // receiving a serial.
                    barcodeScannerFired(_scannBuffer, true);
                    _scannBuffer = "";
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wraps the incoming context with the app language setting before the base context is
     * attached, so resources load in that language.
     */
    @Override protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    /**
     * Sets up the custom toolbar and its title TextView, hides the default action bar title, and
     * adds the fragment on first creation. The soft keyboard is kept hidden because input comes
     * from scanners and dialogs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_doc_object_serial_details);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.sale_doc_object_serial_details);
            toolbar.setTitle(toolbarTitle, this.getString(R.string.title_sale_doc_object_serial_details));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // After a configuration change the retained fragment already exists, so it is added only
        // on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SALE_DOC_OBJECT_SERIAL_DETAILS")
                    .commit();
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sale_doc_object_serial_details, menu);
        return true;
    }

    /**
     * Turns on the online lot or serial check item only when that document setting is 1. This
     * method never disables the item. The null checks cover calls made before the fragment has
     * created its db in onViewCreated.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("SALE_DOC_OBJECT_SERIAL_DETAILS");
        if(fragment != null && fragment.db != null && fragment.docInfo != null && fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
            menu.findItem(R.id.action_online_lot_or_serial_check).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Routes menu actions to the fragment. Every action except home falls through to super after
     * it is handled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        PlaceholderFragment fragment = (PlaceholderFragment)getSupportFragmentManager().findFragmentByTag("SALE_DOC_OBJECT_SERIAL_DETAILS");

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_barcode_scan) {
            Utils utils = new Utils(this);
            utils.startBarcodeScanning();
        } else if(id == R.id.action_serial_input_add_new) {
            // When online checking is on, "add new" opens the online check with no search filter.
            // Otherwise it starts manual entry.
            if(fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
                fragment.callOnlineLotOrSerialCheck(null);
            }else{
                // An empty serial string sends callAddNewOrUpdateSerial into its input-dialog
                // branch instead of a direct insert.
                Serial tempSerial = new Serial();
                tempSerial.set_serial("");
                fragment.callAddNewOrUpdateSerial(tempSerial);
            }
        } else if(id == R.id.action_print_label) {
            if(fragment != null) {
                fragment.callPrintLabelActivity();
            }
        }
        else if(id == R.id.action_online_lot_or_serial_check) {
            fragment.callOnlineLotOrSerialCheck(null);
        }
        else if(id == R.id.action_about) {
            if(fragment != null) {
                fragment.showDocumentInfo();
            }
        }
        else if(id == R.id.action_view_stock) {
            if(fragment != null) {
                fragment.openViewStock();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the scan service for as long as the screen is in front. Its callback uses the
     * one-argument overload, so such scans never count as keystroke input.
     */
    @Override protected void onResume() {
        super.onResume();
        BarcodeScanService.start(this, barcode -> {
            barcodeScannerFired(barcode);
        });
    }

    /**
     * Stops the scan service only when it reports active users through counter().
     */
    @Override protected void onPause() {
        super.onPause();
        if(BarcodeScanService.counter() > 0) {
            BarcodeScanService.stop();
        }
    }

    /**
     * Receives the result of the scanning activity. A null SCAN_RESULT is ignored later by
     * barcodeScannerFired.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN && data != null) {
            String contents = data.getStringExtra("SCAN_RESULT");
            String format   = data.getStringExtra("SCAN_RESULT_FORMAT");
            barcodeScannerFired(contents);
        }
    }

    /**
     * Every exit goes through here: home, back key, and reaching the expected count in
     * refreshProcessedAmount. Each one returns the fragment's position under "POSITION" with
     * RESULT_OK.
     */
    @Override public void onBackPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_OBJECT_SERIAL_DETAILS");
        Intent intent = new Intent();
        intent.putExtra("POSITION", fragment.position);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Treats the scan as not coming from keystrokes.
     */
    public void barcodeScannerFired(String contents) {
        barcodeScannerFired(contents, false);
    }

    /**
     * Empty or null content and a missing fragment are ignored. The serial starts as the raw
     * content. For a GS1 code, the product identification is the GTIN, or the content when there
     * is no GTIN. For a non-GS1 scan, the product check is skipped and the raw content is used as
     * the serial. When the check fails, a mismatch toast is shown and nothing is added.
     */
    public void barcodeScannerFired(String contents, boolean fromDispatchKeyEvent) {
        if(contents != null && !"".equals(contents)) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_OBJECT_SERIAL_DETAILS");
            String productIdentification = "";
            if(fragment != null) {
                String tempSerial = contents;
                boolean allowForward = true;

                GS1Parser gs1Parser = new GS1Parser();
                // Tries the custom parser first, with a fresh database handle and the document
                // info.
                GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, new DbComm(getApplicationContext()), fragment.docInfo);
                if(!gs1Result.isGS1()) {
                    // If the custom parser does not recognise a GS1 code, the standard parser's
                    // result replaces it. The null check below covers that result.
                    gs1Result = gs1Parser.parse(contents);
                }

                if(gs1Result != null && gs1Result.isGS1()) {
                    if(gs1Result.getGtin() != null) {
                        productIdentification = gs1Result.getGtin();
                    } else if(gs1Result.getContent() != null) {
                        productIdentification = gs1Result.getContent();
                    }

                    // Scanned code must belong to the product of this position
                    if(!"".equals(productIdentification)) {
                        List<Product> foundProducts = fragment.db.getProductFromBarcode(productIdentification, fragment.docInfo);
                        // counter counts the products found whose code differs from this
                        // position's product. For example, with found codes A and B and position
                        // product B, counter is 1, not 2, so the scan is allowed. With position
                        // product C, counter is 2, equal to the size, so the scan is blocked.
                        int counter = 0;
                        if(foundProducts.size() > 0) {
                            for(Product product : foundProducts) {
                                if(!fragment.product.get_code().equals(product.get_code())) {
                                    counter++;
                                }
                            }
                            if(counter == foundProducts.size()) {
                                allowForward = false;
                            }
                        } else {
                            // A barcode that matches no product at all is also blocked.
                            allowForward = false;
                        }
                    }

                    // The GS1 serial takes priority over the lot. If neither is present, the raw
                    // content stays as the serial.
                    if(gs1Result.getSerial() != null) {
                        tempSerial = gs1Result.getSerial();
                    } else if(gs1Result.getLot() != null) {
                        tempSerial = gs1Result.getLot();
                    }
                }

                if(allowForward) {
                    // With online checking on, the parsed serial is prefilled as the search text.
                    // The chosen lot returns to the fragment's onActivityResult.
                    if(fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {
                        MyFilter myFilter = new MyFilter();
                        myFilter.set_searchText(tempSerial);
                        fragment.callOnlineLotOrSerialCheck(myFilter);
                    } else {
                        Serial tempSer = new Serial();
                        tempSer.set_serial(tempSerial);
                        // A scan typed into a focused price or discount field only ends the editing
                        if(fromDispatchKeyEvent && fragment.iiOdpdDiscount != null && fragment.iiOdpdDiscount2 != null
                                && fragment.iiOdpdDiscount3 != null && fragment.iiOdpdDiscount4 != null
                                && fragment.iiOdpdDiscount5 != null && fragment.iiOdpdPrice != null
                                && (fragment.iiOdpdDiscount.hasFocus() || fragment.iiOdpdDiscount2.hasFocus()
                                || fragment.iiOdpdDiscount3.hasFocus() || fragment.iiOdpdDiscount4.hasFocus()
                                || fragment.iiOdpdDiscount5.hasFocus() || fragment.iiOdpdPrice.hasFocus())) {
                            // Any of the six fields may hold focus, so all are cleared. No serial
                            // is added in this branch.
                            fragment.iiOdpdDiscount.clearFocus();
                            fragment.iiOdpdDiscount2.clearFocus();
                            fragment.iiOdpdDiscount3.clearFocus();
                            fragment.iiOdpdDiscount4.clearFocus();
                            fragment.iiOdpdDiscount5.clearFocus();
                            fragment.iiOdpdPrice.clearFocus();
                        } else {
                            fragment.callAddNewOrUpdateSerial(tempSer);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Holds the position's state and all editing logic. It is retained across configuration
     * changes, so its fields survive rotation while its views are bound again.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The position's product, used for the serial query, the online check and label printing.
         */
        public Product product;
        public Head head;
        /**
         * The template position. It is cloned for each newly inserted serial and returned to the
         * caller on back.
         */
        private Position position = null;
        /**
         * The key for every getDocSetting lookup in this screen.
         */
        public DocInfo docInfo;
        /**
         * The purchase price list passed to each SetRvc refresh.
         */
        private PriceListTransfer priceListPurchase = null;
        private CustomEditTextPasswordWithIcon btnShowRvc;
        /**
         * The recalculated sale price list, which supplies default discounts when the position has
         * none.
         */
        private PriceListTransfer priceList = null;
        private LinearLayout svRoot;
        /**
         * The serial last inserted or updated. scrollToSerial selects its row and then clears it.
         */
        private String changedSerial;

        public EditText etSerialSearch;
        public Switch swFilterToggle;
        public LinearLayout llFilterPanel;
        public ListView lvSerials;

        private ImageButton ibPhotoGallery;
        private CustomItemInfoView iiOdpdPrice;
        private CustomItemInfoView iiOdpdPriceWithTax;
        private CustomItemInfoView iiOdpdDiscount;
        private CustomItemInfoView iiOdpdDiscount2;
        private CustomItemInfoView iiOdpdDiscount3;
        private CustomItemInfoView iiOdpdDiscount4;
        private CustomItemInfoView iiOdpdDiscount5;
        private CustomItemInfoView iiWorkOrder;
        public LinearLayout llRootBottom;
        private CustomItemInfoView iiProcessedAmount;

        /**
         * The number of serials this visit should add. Null means there is no target and the
         * screen never closes by itself.
         */
        public BigDecimal expectedAmount;
        /**
         * The last list loaded from the database. Entries with a non-null position are already on
         * the document, and the others are available stock.
         */
        private ArrayList<Serial> serialsList;
        private ArrayAdapter<Serial> listAdapter;
        /**
         * A serial passed in by the caller. It is processed once on the first resume and then set
         * to "".
         */
        private String serialIfAvailable;
        private DbComm db;
        private SaleDocPositionCommon saleCommon;
        private Activity activity;
        /**
         * The single input dialog. Each click listener checks isShowing so a second dialog cannot
         * be opened over it.
         */
        private MultiInput multiInput;
        /**
         * The number of serials already on the document at first load. It is the baseline, so the
         * progress counter counts only additions made in this visit.
         */
        private BigDecimal onStartProcessedAmount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keep field values across configuration changes
            setRetainInstance(true);
        }

        /**
         * Reads the extras only while head is null, so a retained instance keeps its values after
         * a configuration change. With extras present, position must be non-null, because the
         * product is read from it. The toolbar shows the product's full name as title and its code
         * as subtitle.
         */
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

            View rootView = inflater.inflate(R.layout.fragment_sale_doc_object_serial_details, container, false);
            this.activity = getActivity();

            if(head == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    this.position = (Position) extras.getSerializable("POSITION");
                    this.product = position.get_product();
                    this.head = (Head) extras.getSerializable("HEAD");
                    this.docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    this.serialIfAvailable = (String) extras.getSerializable("SERIAL");
                    this.expectedAmount = (BigDecimal) extras.getSerializable("EXPECTED_POSITION_AMOUNT");
                } else {
                    // Set clear
                    this.position = null;
                    this.product = null;
                    this.head = null;
                    this.docInfo = null;
                    this.serialIfAvailable = "";
                    expectedAmount = null;
                }
            }

            // Set custom toolbar title and subtitle
            if(getActivity() != null && docInfo != null) {
                ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                if(actionBar != null){
                    ((GarlenoToolbar)getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView)getActivity().findViewById(R.id.toolbar_title), position.get_product().get_name_full());
                    // For fixed assets the subtitle adds the asset serial in parentheses. For
                    // example, code "A1" with serial "S9" gives "A1 (S9)", and a null serial gives
                    // "A1 ()".
                    if (position.get_product().get_fixedAsset() == 1)
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView)getActivity().findViewById(R.id.toolbar_subtitle), position.get_product().get_code() + " (" + ((position.get_product().get_fixedAssetSerial() != null) ? position.get_product().get_fixedAssetSerial() : "") + ")");
                    else
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView)getActivity().findViewById(R.id.toolbar_subtitle), position.get_product().get_code());
                }
            }

            return rootView;
        }

        /**
         * Binds the views and applies document settings in a fixed order. db must exist before the
         * discount and visibility checks, and saleCommon before the price is recalculated. Then
         * the price, discount and work-order texts are filled and listeners are attached. The
         * serial list is loaded later, in onResume.
         */
        @Override public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            ibPhotoGallery = v.findViewById(R.id.sale_doc_position_details_ib_photos);
            iiOdpdPrice = v.findViewById(R.id.sale_doc_position_details_ii_price);
            iiOdpdPriceWithTax = v.findViewById(R.id.sale_doc_position_details_ii_price_with_tax);
            iiOdpdDiscount = v.findViewById(R.id.sale_doc_position_details_ii_discount);
            iiOdpdDiscount2 = v.findViewById(R.id.sale_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = v.findViewById(R.id.sale_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = v.findViewById(R.id.sale_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = v.findViewById(R.id.sale_doc_position_details_ii_discount5);
            iiProcessedAmount = v.findViewById(R.id.sale_doc_object_serial_details_ii_item_processed_amount);
            etSerialSearch = v.findViewById(R.id.sale_doc_object_serial_details_et_serial_search);
            swFilterToggle = v.findViewById(R.id.sale_doc_object_serial_details_sw_search_toggle);
            llFilterPanel = v.findViewById(R.id.sale_doc_object_serial_details_ll_search);
            lvSerials = v.findViewById(R.id.sale_doc_object_serial_details_lv_serials);
            svRoot = v.findViewById(R.id.sale_doc_object_serial_details_sv_root);
            llRootBottom = v.findViewById(R.id.sale_doc_object_serial_details_ll_root_bottom);
            btnShowRvc = v.findViewById(R.id.sale_doc_position_details_ii_rvc);
            iiWorkOrder = v.findViewById(R.id.sale_doc_position_details_ii_work_order);

            // Every setting lookup below, starting with the five discount setups, reads through
            // this handle.
            db = new DbComm(getActivity());

            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RVC, docInfo).getIValue() == 1) {
                btnShowRvc.setVisibility(View.VISIBLE);
            }else{
                btnShowRvc.setVisibility(View.GONE);
            }

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_WORK_ORDER, docInfo).getIValue() == 1) {
                iiWorkOrder.setVisibility(View.VISIBLE);
            }else{
                iiWorkOrder.setVisibility(View.GONE);
            }

            saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);
            // Each change of the search text refilters the list. listAdapter is null until
            // refreshSerialsList first runs in onResume, hence the null check.
            etSerialSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if(listAdapter != null){
                        listAdapter.getFilter().filter(charSequence);
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 1) {
                // Opens the numeric input at the current price, or zero when there is no text.
                // Confirming marks the position's price as manually modified, shows the new price
                // and the price with tax, and refreshes the RVC view. Negative prices are rejected
                // by the input.
                iiOdpdPrice.setOnClickListener(view -> {
                    if (multiInput == null || !multiInput.isShowing()) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iiOdpdPrice.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());
                        }
                        multiInput = new MultiInput(getActivity(), startAmount, value -> {
                            position.set_priceManuallyModified(1);
                            iiOdpdPrice.setText((value != null) ? value.toPlainString() : "");
                            iiOdpdPriceWithTax.setText(CommonFunctions.getPriceWithTax(value, position.get_product().get_tax()).toPlainString());
                            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });
            }else{
                // When the price may not be changed, the field is disabled here and made
                // unfocusable further down by the same setting.
                iiOdpdPrice.setEnabled(false);
            }

            // Switching on shows the search panel and resets the list to all serials with an empty
            // filter. Switching off hides the panel and clears the text, and through the text
            // watcher that also refilters with "".
            swFilterToggle.setOnCheckedChangeListener((compoundButton, b) -> {
                if(swFilterToggle.isChecked()) {
                    llFilterPanel.setVisibility(View.VISIBLE);
                    listAdapter.getFilter().filter("");
                }
                else {
                    llFilterPanel.setVisibility(View.GONE);
                    etSerialSearch.setText("");
                }
            });

            // A setting of 0 hides the whole price and discount block. callSerialsUpdate also
            // checks this setting and does nothing unless it is 1.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0) {
                llRootBottom.setVisibility(View.GONE);
            }

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE_WITH_TAX, docInfo).getIValue() == 0) {
                iiOdpdPriceWithTax.setVisibility(View.GONE);
            }

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setFocusable(false);
            }

            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if(currencySymbol != null && !currencySymbol.isEmpty()){
                iiOdpdPrice.setAdditionalInfo(currencySymbol);
                iiOdpdPriceWithTax.setAdditionalInfo(currencySymbol);
            }

            // Recalculates the position's price for the expected amount. saleCommon then supplies
            // the sale price list, while the purchase list is fetched separately for RVC.
            saleCommon.recalculatePrice(position, expectedAmount);
            priceListPurchase = CommonFunctions.getPriceList(head, docInfo, position.get_product(), position.get_expectedAmount(), getActivity(), "Purchase");
            this.priceList = saleCommon.getRecalculatedPrice().get_priceList();

            // Fills the price fields only when a price list exists, the position has no stored
            // price2, and a recalculated price exists. The price with tax is computed from the
            // price list's price, not from the displayed text.
            if(saleCommon.getRecalculatedPrice().get_priceList() != null && position.get_price2() == null && saleCommon.getRecalculatedPrice().get_price() != null) {
                iiOdpdPrice.setText(saleCommon.getRecalculatedPrice().get_price());
                iiOdpdPriceWithTax.setText(CommonFunctions.getPriceWithTax(saleCommon.getRecalculatedPrice().get_priceList().get_price(), position.get_product().get_tax()).toPlainString());
            }

            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

            // When discounts are ignored, all five fields are blanked. Otherwise each field takes
            // the position's stored discount, then the price list's discount, then zero. For
            // example, a null position discount with price list discount1 of 5 shows "5", and both
            // null shows "0".
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1){
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");
            } else {
                iiOdpdDiscount.setText(String.valueOf((position.get_discount() == null) ? ((priceList != null && priceList.get_discount1() != null) ? priceList.get_discount1() : BigDecimal.ZERO) : position.get_discount()));
                iiOdpdDiscount2.setText(String.valueOf((position.get_discount2() == null) ? ((priceList != null && priceList.get_discount2() != null) ? priceList.get_discount2() : BigDecimal.ZERO) : position.get_discount2()));
                iiOdpdDiscount3.setText(String.valueOf((position.get_discount3() == null) ? ((priceList != null && priceList.get_discount3() != null) ? priceList.get_discount3() : BigDecimal.ZERO) : position.get_discount3()));
                iiOdpdDiscount4.setText(String.valueOf((position.get_discount4() == null) ? ((priceList != null && priceList.get_discount4() != null) ? priceList.get_discount4() : BigDecimal.ZERO) : position.get_discount4()));
                iiOdpdDiscount5.setText(String.valueOf((position.get_discount5() == null) ? ((priceList != null && priceList.get_discount5() != null) ? priceList.get_discount5() : BigDecimal.ZERO) : position.get_discount5()));
            }

            iiWorkOrder.setText(position.get_workOrderId());

            // The action button and the field click below run the same editing logic. The current
            // text is used as the start value unless only the hint is shown. Confirming stores the
            // text and starts the barcode scan service with a callback to the activity's
            // barcodeScannerFired.
            iiWorkOrder.setOnActionClickedListener(() -> {
                if(multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if(iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()){
                        text = iiWorkOrder.getText();
                    }

                    multiInput = new MultiInput(activity, getString(R.string.work_order_on_position), text, activity, false, 30, value -> {
                        iiWorkOrder.setText(value);
                        BarcodeScanService.start(activity, new BarcodeScanService.BarcodeScanInterface() {
                            @Override public void onBarcodeScanned(String barcode) {
                                ((SaleDocObjectSerialDetails)getActivity()).barcodeScannerFired(barcode);
                            }
                        });
                    });

                    multiInput.show();
                }
            });

            iiWorkOrder.setOnClickListener(view -> {
                if(multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if(iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()){
                        text = iiWorkOrder.getText();
                    }

                    multiInput = new MultiInput(activity, getString(R.string.work_order_on_position), text, activity, false, 30, value -> {

                        iiWorkOrder.setText(value);
                        BarcodeScanService.start(activity, new BarcodeScanService.BarcodeScanInterface() {
                            @Override public void onBarcodeScanned(String barcode) {
                                ((SaleDocObjectSerialDetails)getActivity()).barcodeScannerFired(barcode);
                            }
                        });
                    });

                    multiInput.show();
                }
            });

            // The photo button opens the product gallery.
            ibPhotoGallery.setOnClickListener(view -> {
                SwitchToPhotoView();
            });
        }

        /**
         * Opens the product photo view with this position's product and uses slide animations for
         * the transition.
         */
        public void SwitchToPhotoView(){
            Intent intent = new Intent(getActivity(), ProductPhotoViewActivity.class);
            intent.putExtra("PRODUCT", position.get_product());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        /**
         * Sets up one discount field. If changes are not allowed, it is disabled and unfocusable
         * and gets no listeners. Otherwise a click opens numeric input, and every text change caps
         * values over 100 and refreshes RVC. Visibility is decided separately, so a field can be
         * editable yet hidden.
         */
        private void setDiscountVisibilityAndPermissions(CustomItemInfoView discountView, int showRabateSettingId, int allowToChangeDiscountSettingId) {
            if(db.getDocSetting(allowToChangeDiscountSettingId, docInfo).getIValue() == 0) {
                discountView.setEnabled(false);
                discountView.setFocusable(false);
            } else {
                discountView.setOnClickListener(view -> {
                    if(multiInput == null || !multiInput.isShowing()) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (discountView.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(discountView.getText());
                        }
                        multiInput = new MultiInput(activity, startAmount, value -> {
                            position.set_priceManuallyModified(1);
                            discountView.setText((value != null) ? value.toPlainString() : "");
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });

                discountView.addTextChangedListener(value -> {
                    if(discountView.getText() != null && !discountView.getText().trim().isEmpty()){

                        BigDecimal tempDiscount = CommonFunctions.newBigDecimal(discountView.getText().trim());
                        if(tempDiscount != null){
                            // compareTo returns 1 only when the value exceeds 100. Typing 150 sets
                            // "100", which fires this watcher again, but 100 is not above 100, so
                            // it stops there.
                            if(tempDiscount.compareTo(new BigDecimal("100")) == 1){
                                discountView.setText(String.valueOf(100));
                            }
                        }

                        CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                    }
                });
            }

            if(db.getDocSetting(showRabateSettingId, docInfo).getIValue() == 0) {
                discountView.setVisibility(View.GONE);
            }
        }

        /**
         * A head status above 1 locks the screen and skips loading the list. Otherwise the list is
         * reloaded and any serial passed in is processed once. If the extras had no SERIAL, the
         * field is null, "".equals(null) is false, barcodeScannerFired ignores the null, and the
         * field becomes "".
         */
        @Override public void onResume() {
            super.onResume();
            if(head != null && head.get_status() != null && head.get_status() > 1) {
                disableDocumentChanges();
            } else {
                refreshSerialsList();
                if(!"".equals(serialIfAvailable)){
                    ((SaleDocObjectSerialDetails)getActivity()).barcodeScannerFired(serialIfAvailable);
                    serialIfAvailable = "";
                }
            }
        }

        /**
         * The online check returns a Lot on RESULT_OK. Its lot string becomes a Serial and goes
         * through the same add path as a scan.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);
            if(requestCode == IFC.ACTIVITY_RESULT.SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK && resultCode == RESULT_OK && data.getExtras() != null) {
                Lot searchedLot = (Lot) data.getExtras().getSerializable("LOT");
                if(searchedLot != null){
                    Serial tempSerial = new Serial();
                    tempSerial.set_serial(searchedLot.get_lot());
                    callAddNewOrUpdateSerial(tempSerial);
                }
            }
        }

        /**
         * Disables both view groups and refreshes the adapter. invalidateOptionsMenu makes the
         * activity prepare its menu again.
         */
        public void disableDocumentChanges() {
            CommonFunctions.setViewGroupEnabled(svRoot, false);
            CommonFunctions.setViewGroupEnabled(llRootBottom, false);
            requireActivity().invalidateOptionsMenu();
            if(listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Counts loaded serials that already have a position, one each. For example, five serials
         * of which three have positions give 3.
         */
        private BigDecimal getProcessedAmount() {
            BigDecimal processed = BigDecimal.ZERO;
            if(serialsList != null){
                for(Serial tempSerial : serialsList) {
                    if(tempSerial.get_position() != null){
                        processed = processed.add(BigDecimal.ONE);
                    }
                }
            }
            return processed;
        }

        /**
         * Without a target it shows "processed/0". With a target it shows additions since the
         * baseline against the expected amount, and it closes the screen once they reach that
         * amount. For example, with a baseline of 2 and an expected amount of 3, the third insert
         * brings processed to 5, and 5 - 2 = 3 ≥ 3 triggers back, with "3/3" shown.
         */
        public void refreshProcessedAmount() {
            BigDecimal processed = getProcessedAmount();
            if(expectedAmount == null){
                iiProcessedAmount.setText(processed.toPlainString() + "/" + BigDecimal.ZERO);
            } else {
                if(onStartProcessedAmount == null){
                    onStartProcessedAmount = BigDecimal.ZERO;
                }
                if(processed.subtract(onStartProcessedAmount).compareTo(expectedAmount) >= 0){
                    getActivity().onBackPressed();
                }
                iiProcessedAmount.setText(processed.subtract(onStartProcessedAmount).toPlainString() + "/" + expectedAmount.toPlainString());
            }
        }

        /**
         * Reloads the serials for head, product and docInfo and builds a new adapter each time, so
         * the search filter must be applied again. The baseline is computed only on the first load
         * of the fragment instance, and before refreshProcessedAmount, which would otherwise take
         * zero and count existing serials as additions.
         */
        public void refreshSerialsList() {
            DbComm db = new DbComm(getActivity());
            serialsList = db.getSale().getAllSaleSerialsDetails(head, product, docInfo);
            listAdapter = new SerialsArrayAdapter(getActivity(), serialsList, this);
            lvSerials.setAdapter(listAdapter);

            if(onStartProcessedAmount == null){
                onStartProcessedAmount = BigDecimal.ZERO;
                if(serialsList != null){
                    for(Serial tempSerial : serialsList){
                        if(tempSerial.get_position() != null){
                            onStartProcessedAmount = onStartProcessedAmount.add(BigDecimal.ONE);
                        }
                    }
                }
            }

            refreshProcessedAmount();
            refreshFilter();
        }

        /**
         * A new adapter shows the full list, so a non-blank trimmed search is applied again only
         * while the filter switch is on.
         */
        private void refreshFilter(){
            if(swFilterToggle.isChecked()){
                if(etSerialSearch != null && etSerialSearch.getText() != null && !etSerialSearch.getText().toString().trim().isEmpty()){
                    listAdapter.getFilter().filter(etSerialSearch.getText().toString().trim());
                }
            }
        }

        /**
         * Returns the first loaded serial that matches without regard to case, so "abc" finds
         * "ABC". It returns null when the list is null or nothing matches.
         */
        public Serial searchForSerial(String searchedSerial) {
            Serial foundSerial;
            if(serialsList != null) {
                for (Serial tempSerial : serialsList) {
                    if(tempSerial.get_serial() != null && tempSerial.get_serial().equalsIgnoreCase(searchedSerial)) {
                        foundSerial = tempSerial;
                        return foundSerial;
                    }
                }
            }
            return null;
        }

        /**
         * A non-empty serial goes straight to updateOrInsertSerial. An empty one opens an input
         * dialog showing the product's name and code. A null serial does nothing. The entered text
         * is trimmed before it is stored on the serial.
         */
        public void callAddNewOrUpdateSerial(Serial serial) {
            if(serial != null && serial.get_serial() != null && !serial.get_serial().isEmpty()){
                updateOrInsertSerial(serial);
            } else if(serial != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialoglayout = inflater.inflate(R.layout.alert_box_sale_serial_input, (ViewGroup)getActivity().findViewById(R.id.custom_alert_box_serial_input_layout_root));

                if (dialoglayout != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getActivity().getString(R.string.warehouse_inventory_doc_position_list_alert_add_new_serial_title));

                    TextView tvaNameFull = (TextView) dialoglayout.findViewById(R.id.alert_box_sale_serial_input_tv_full_name);
                    TextView tvaCode = (TextView) dialoglayout.findViewById(R.id.alert_box_sale_serial_input_tv_code);
                    EditText etSerial = (EditText) dialoglayout.findViewById(R.id.alert_box_sale_serial_input_et_serial);

                    // Set text on TextView
                    tvaNameFull.setText(position.get_product().get_name_full());
                    tvaCode.setText(position.get_product().get_code());

                    alert.setView(dialoglayout);

                    // Cancelling reloads the list, so the display is refreshed.
                    alert.setNeutralButton(getString(R.string.cancel), (dialogInterface, i) -> refreshSerialsList());
                    // The positive button gets no listener here because a default button dismisses
                    // the dialog. The real listener is set once the dialog is shown, when
                    // getButton returns the button.
                    alert.setPositiveButton(getString(R.string.add), null);

                    // Disabling dialog to close on positive button
                    final AlertDialog dialog = alert.create();
                    dialog.setOnShowListener(dialogInterface -> {
                        Button btnAdd = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnAdd.setOnClickListener(view -> {
                            // Empty input keeps the dialog open and shows a toast. Otherwise the
                            // serial is stored and the dialog is closed.
                            if (!"".equals(etSerial.getText().toString())) {
                                serial.set_serial(etSerial.getText().toString().trim());
                                updateOrInsertSerial(serial);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(),
                                        getString(R.string.warehouse_inventory_serial_number_input_missing_informations),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    });

                    // ENTER on a hardware keyboard or IME Done acts like pressing Add. Returning
                    // false leaves the default editor handling in place.
                    etSerial.setOnEditorActionListener((textView, i, keyEvent) -> {
                        if((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                        }
                        return false;
                    });
                    // The keyboard is forced visible for the dialog, while the activity itself
                    // keeps it hidden.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    dialog.show();

                    etSerial.requestFocus();
                }
            }
        }

        /**
         * With only a destination warehouse, the serial is new stock: it is inserted only if no
         * active stock holds it on any warehouse. Otherwise it must be among the loaded serials. A
         * match without a position is inserted, one with a position is updated, and no match shows
         * a no-stock message.
         */
        private void updateOrInsertSerial(Serial serial) {
            if(head.get_sourceWarehouseCode() == null && head.get_destinationWarehouseCode() != null) {
                List<Integer> activeSidds = db.getActiveStockSiddsForProductAndSerialOnAllWarehouses(position.get_product(), serial.get_serial());
                if(activeSidds != null && activeSidds.size() > 0) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_serial_already_exists), Toast.LENGTH_LONG).show();
                } else {
                    callSerialsInsert(serial);
                }
            } else {
                Serial foundSerial = null;
                if((foundSerial = searchForSerial(serial.get_serial())) != null) {
                    if(foundSerial.get_position() == null){
                        callSerialsInsert(foundSerial);
                    } else {
                        callSerialsUpdate(foundSerial);
                    }
                } else {
                    Toast.makeText(getActivity(), String.format(getString(R.string.sale_doc_object_serial_details_no_stock_for_serial_message), serial.get_serial()), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Runs only when the retail price is shown, and otherwise does nothing with no message. A
         * manual-price flag on the template is carried over to the serial's own position. The
         * current field texts are written to that position and checked with a change of zero,
         * because the stock count does not move. Then the database row is updated.
         */
        public void callSerialsUpdate(Serial serial) {
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
                // Apply price and discounts to the position
                if(serial.get_position() != null && position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1) {
                    serial.get_position().set_priceManuallyModified(position.get_priceManuallyModified());
                }
                CommonFunctions.updatePriceAndDiscountOnPosition(serial.get_position(), docInfo, saleCommon.getRecalculatedPrice().get_priceList(), (iiOdpdPrice != null) ? iiOdpdPrice.getText() : null, (iiOdpdDiscount != null) ? iiOdpdDiscount.getText() : null, (iiOdpdDiscount2 != null) ? iiOdpdDiscount2.getText() : null, (iiOdpdDiscount3 != null) ? iiOdpdDiscount3.getText() : null, (iiOdpdDiscount4 != null) ? iiOdpdDiscount4.getText() : null, (iiOdpdDiscount5 != null) ? iiOdpdDiscount5.getText() : null, db);
                if(permissionChecks(serial, BigDecimal.ZERO)) {
                    if (db.getSale().updateSaleLOTorSerial(serial.get_position(), head, docInfo).is_success()) {
                        changedSerial = serial.get_serial();
                        refreshSerialsList();
                        Toast.makeText(getActivity(), getString(R.string.sale_doc_object_details_position_successful_update), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_serial_number_input_error_updating_processed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * The work order text is stored on the template first, so a clone made from it carries the
         * text. Each inserted serial counts as one object. It is checked with a stock change of +1
         * before the database insert.
         */
        public void callSerialsInsert(Serial serial) {
            if (iiWorkOrder.getText() != null && position != null) {
                position.set_workOrderId(iiWorkOrder.getText());
            }

            if (serial.get_position() == null) {
                try {
                    // Cloning gives each serial its own position. If cloning is refused, the
                    // serial shares the template object.
                    serial.set_position(position.clone());
                } catch (CloneNotSupportedException e) {
                    serial.set_position(position);
                }

                // The cloned position gets a fresh Stock object.
                serial.get_position().set_stock(new Stock());
            }

            serial.set_objectAmount(BigDecimal.ONE);
            serial.set_serial(serial.get_serial());
            // A null stock is treated as zero, so the negative-stock check always has a number to
            // compare.
            serial.set_stock((serial.get_stock() != null) ? serial.get_stock() : BigDecimal.ZERO);

            // Apply price and discounts to the position
            CommonFunctions.updatePriceAndDiscountOnPosition(serial.get_position(), docInfo, saleCommon.getRecalculatedPrice().get_priceList(), (iiOdpdPrice != null) ? iiOdpdPrice.getText() : null, (iiOdpdDiscount != null) ? iiOdpdDiscount.getText() : null, (iiOdpdDiscount2 != null) ? iiOdpdDiscount2.getText() : null, (iiOdpdDiscount3 != null) ? iiOdpdDiscount3.getText() : null, (iiOdpdDiscount4 != null) ? iiOdpdDiscount4.getText() : null, (iiOdpdDiscount5 != null) ? iiOdpdDiscount5.getText() : null, db);

            if (permissionChecks(serial, BigDecimal.ONE)) {
                if(db.getSale().insertNewSaleLOTorSerial(serial.get_position(), head, docInfo)) {
                    changedSerial = serial.get_serial();
                    refreshSerialsList();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.warehouse_inventory_serial_number_input_error_inserting_new_serial),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // When the checks fail, the position is removed again, so the in-memory serial
                // still counts as not on the document.
                serial.set_position(null);
            }
        }

        /**
         * Returns the units in a pack from the database, or one when no product is given.
         */
        private BigDecimal getProductPack(Product prodValue) {
            if (prodValue != null) {
                DbComm db = new DbComm(getActivity());
                return db.getUnitsInPack(prodValue);
            } else {
                return BigDecimal.ONE;
            }
        }

        /**
         * Control what need to be check for normal input.
         * @param serial serial
         * @param changedAmount changedAmount
         * @return boolean
         */
        private boolean permissionChecks(Serial serial, BigDecimal changedAmount) {

            //-- Negative
            if(!isAmountPermissibleIfNegativeStockNotAllowed(serial, changedAmount)) {
                return false;
            }

            // The price check runs only when the stock check passes. Each failing check shows its
            // own message.
            return checkIfPriceAllowed(serial.get_position());
        }

        /**
         * Applies only when the product needs a negative-stock check. The destination case
         * requires stock plus the change to be at least zero, and the source case requires stock
         * minus the change to be at least zero. Both apply when both warehouses are set. A null
         * stock or change fails. For example, inserting from a source with stock 0 gives 0 - 1 =
         * -1 and is blocked, while stock 1 gives 0 and is allowed.
         */
        private boolean isAmountPermissibleIfNegativeStockNotAllowed(Serial serial, BigDecimal changedAmount) {
            boolean forward = true;
            if(CommonFunctions.isNegativeStockCheckNeeded(serial.get_position().get_product(), docInfo, db)) {
                if(serial.get_stock() != null && changedAmount != null) {
                    if(head.get_destinationWarehouseCode() != null){
                        // compareTo(...) > -1 means the result is zero or more.
                        forward = serial.get_stock().add(changedAmount).compareTo(BigDecimal.ZERO) > -1;
                    }
                    if(forward && head.get_sourceWarehouseCode() != null) {
                        forward = serial.get_stock().subtract(changedAmount).compareTo(BigDecimal.ZERO) > -1;
                    }
                } else {
                    forward = false;
                }
            }

            if(!forward){
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }

            return forward;
        }

        /**
         * Applies only when both the retail-price and block-if-no-price settings are 1. A missing
         * position, or a price2 that is null or zero, blocks the action. compareTo ignores scale,
         * so "0.00" also counts as zero.
         */
        private boolean checkIfPriceAllowed(Position pos) {
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
                if(pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                    Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;
        }

        /**
         * A position linked to a different position may not be deleted on its own. The stock check
         * runs with the negated amount. For example, removing one object from a destination with
         * stock 0 gives 0 + (-1) = -1 and is blocked.
         */
        private boolean deletePermissionChecks(Serial serial) {
            if((serial.get_position().get_positionLink() != null) && (serial.get_position().get_positionLink() != serial.get_position().get_position())) {
                CommonFunctions.ShowAlertDialogBookkeepingPackageDeleteNotAllowed(getActivity());
                return false;
            }

            if(!isAmountPermissibleIfNegativeStockNotAllowed(serial, serial.get_objectAmount().negate())) {
                return false;
            }

            return true;
        }

        /**
         * Only serials already on the document can be removed. A warning sound plays and a
         * confirmation dialog names the serial. When the removal succeeds, the list is reloaded.
         */
        public void callDeleteSerial(Serial serial) {
            if(serial.get_position() != null) {
                CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getString(R.string.warehouse_inventory_serial_number_input_serial_delete_title));
                alert.setIcon(android.R.drawable.ic_menu_delete);
                alert.setMessage(String.format(getString(R.string.serial_number_input_serial_delete_message), serial.get_serial()));
                alert.setPositiveButton(getString(R.string.remove), (dialogInterface, i) -> {
                    // The delete checks run on the serial's amount; it is zeroed only once they
                    // pass, before the position is deleted.
                    if(deletePermissionChecks(serial)){
                        serial.set_objectAmount(BigDecimal.ZERO);
                        if (db.getSale().deleteSalePosition(serial.get_position(), head, docInfo)) {
                            refreshSerialsList();
                        } else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.warehouse_inventory_serial_number_input_serial_remove_fail),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

                alert.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                });

                alert.show();
            }
        }

        /**
         * The filter may be null. Starting from the fragment sends the result to this fragment's
         * onActivityResult.
         */
        public void callOnlineLotOrSerialCheck(MyFilter myFilter) {
            Intent intent = new Intent(getActivity(), SaleDocOnlineLotOrSerialCheck.class);
            intent.putExtra("PRODUCT", product);
            intent.putExtra("DOCINFO", docInfo);

            intent.putExtra("MYFILTER", myFilter);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.SALE_DOC_ONLINE_LOT_OR_SERIAL_CHECK);
        }

        /**
         * Opens label printing for this document head and product.
         */
        public void callPrintLabelActivity() {
            Intent intent = new Intent(getActivity(), PrintLabelActivity.class);
            intent.putExtra("HEAD", head);
            intent.putExtra("PRODUCT", product);
            startActivity(intent);
        }

        /**
         * db is created here if needed, because this may run before onViewCreated has set it.
         */
        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if(db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, position);

            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        /**
         * Opens the stock view for this product under the document's settings.
         */
        public void openViewStock() {
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("PRODUCT", position.get_product());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        /**
         * Runs after each adapter sort. It selects the row of the changed serial within the
         * filtered items when the index is in range. changedSerial is always cleared, so each
         * change scrolls at most once.
         */
        private void scrollToSerial() {
            if(lvSerials != null && listAdapter != null && changedSerial != null) {
                int index = ((SerialsArrayAdapter)listAdapter).getSerialIndex(changedSerial);

                if(index != -1 && index < lvSerials.getCount() && lvSerials.getCount() >= index) {
                    lvSerials.setSelection(index);
                }
            }
            changedSerial = null;
        }

        /**
         * Returns 0 for every pair. Java's list sorts are stable, so sorting with it keeps the
         * current order.
         */
        private Comparator<? super Serial> getOrderByComparator() {
            return (Comparator<Serial>) (lhs, rhs) -> {
                return 0;
            };
        }
    }

    /**
     * Shows serials with substring filtering. originalList keeps the unfiltered set, while the
     * adapter's own list holds what is displayed.
     */
    private static class SerialsArrayAdapter extends ArrayAdapter<Serial> implements Filterable {

        private ArrayList<Serial> originalList;
        private ArrayList<Serial> filteredItems = new ArrayList<>();
        private Filter filter;
        private LayoutInflater inflater;
        private PlaceholderFragment fragment;
        private Activity activity;
        /**
         * The row colour before the touch highlight, restored on release. One value is shared by
         * all rows.
         */
        int prevColor = 0;

        public SerialsArrayAdapter(Activity myActivity, ArrayList<Serial> serialList, PlaceholderFragment myFragment) {
            // Both the adapter and originalList get their own copies, so clear() on the adapter
            // touches neither originalList nor the fragment's serialsList.
            super(myActivity, R.layout.lv_sale_doc_object_serial_details, R.id.lv_sale_doc_object_serial_details_tv_serial, new ArrayList<>(serialList));
            inflater = LayoutInflater.from(myActivity);
            this.fragment = myFragment;
            this.activity = myActivity;
            originalList = new ArrayList<>(serialList);
        }

        /**
         * One filter instance is created on first use and reused afterwards.
         */
        @Override public Filter getFilter() {
            if (filter == null) {
                filter = new SerialFilter();
            }
            return filter;
        }

        /**
         * After each sort, the fragment scrolls to the serial that was just changed.
         */
        @Override public void sort(Comparator<? super Serial> comparator) {
            super.sort(comparator);

            if(fragment != null)
                fragment.scrollToSerial();
        }

        /**
         * Searches filteredItems, not the displayed list, and ignores case. It returns -1 when
         * nothing matches. filteredItems is empty until the first filter result is published.
         */
        private int getSerialIndex(String serial) {
            if(serial != null) {
                for(int i = 0; i < filteredItems.size(); i++) {
                    if(filteredItems.get(i).get_serial().equalsIgnoreCase(serial)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Reuses row views through the view holder. The listeners are attached again on every
         * bind, and the row's tag holds the current serial, so they act on the item now shown. A
         * tap sends the serial to add or update. A long press removes it, but only when it is on
         * the document. The position column shows "/" for serials not on the document.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {

            Serial serial = getItem(position);
            TextView tvPosition;
            TextView tvSerial;
            LinearLayout llRowContainer;

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.lv_sale_doc_object_serial_details, parent, false);
                tvPosition = convertView.findViewById(R.id.lv_sale_doc_object_serial_details_tv_position);
                tvSerial = convertView.findViewById(R.id.lv_sale_doc_object_serial_details_tv_serial);
                llRowContainer = convertView.findViewById(R.id.lv_sale_doc_object_serial_details_ll_container);
                SerialViewHolder serialVH = new SerialViewHolder();

                serialVH.set_tvPosition(tvPosition);
                serialVH.set_tvSerial(tvSerial);
                serialVH.set_llRowContainer(llRowContainer);
                convertView.setTag(serialVH);
            } else {
                SerialViewHolder viewHolder = (SerialViewHolder)convertView.getTag();
                tvPosition = viewHolder.get_tvPosition();
                tvSerial = viewHolder.get_tvSerial();
                llRowContainer = viewHolder.get_llRowContainer();
            }

            llRowContainer.setOnClickListener(view -> {
                LinearLayout rl = (LinearLayout)view;
                Serial rowSerial = (Serial)rl.getTag();
                fragment.callAddNewOrUpdateSerial(rowSerial);
            });

            llRowContainer.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The background is set with setBackgroundColor below, which makes it a
                    // ColorDrawable, so this cast holds. Returning false lets tap and long press
                    // still fire.
                    prevColor = ((ColorDrawable) view.getBackground()).getColor();
                    int colorHighlight = activity.getResources().getColor(android.R.color.holo_blue_dark);
                    view.setBackgroundColor(colorHighlight);
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    view.setBackgroundColor(prevColor);
                }
                return false;
            });

            llRowContainer.setOnLongClickListener(view -> {
                LinearLayout rl = (LinearLayout)view;
                Serial deleteSerial = (Serial)rl.getTag();

                if(deleteSerial.get_position() != null) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wh_inventory_push_left_out);
                    animation.setDuration(400);
                    view.startAnimation(animation);

                    fragment.callDeleteSerial(deleteSerial);
                }
                return true;
            });

            // Shows "/" for available stock serials, and otherwise the position number.
            tvPosition.setText((serial.get_position() == null) ? "/" : String.valueOf(serial.get_position().get_position()));
            tvSerial.setText(serial.get_serial());
            llRowContainer.setBackgroundColor(0);

            llRowContainer.setTag(serial);

            return convertView;
        }

        private class SerialFilter extends Filter {

            /**
             * Filtering ignores case and matches substrings anywhere, not only at the start, so
             * "ab" matches "XAB1". An empty constraint returns a copy of the full list.
             */
            @Override protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                String prefix = constraint.toString().toLowerCase();
                if (prefix.length() == 0) {
                    ArrayList<Serial> list = new ArrayList<>(originalList);
                    results.values = list;
                    results.count = list.size();
                } else {
                    final ArrayList<Serial> list = originalList;
                    int count = list.size();
                    final ArrayList<Serial> nlist = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        final Serial pkmn = list.get(i);
                        final String value = pkmn.get_serial().toLowerCase();

                        if (value.contains(prefix)){
                            nlist.add(pkmn);
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override protected void publishResults(CharSequence constraint, FilterResults results) {

                // A null result becomes an empty list, so getSerialIndex and the size check below
                // always have a list.
                filteredItems = (ArrayList<Serial>) results.values;
                if(filteredItems == null)
                    filteredItems = new ArrayList<>();

                if(fragment != null)
                    Collections.sort(filteredItems, fragment.getOrderByComparator());

                // The unfiltered list is kept across clear and addAll, so later filters can still
                // start from every serial.
                ArrayList<Serial> tmpList = originalList;
                clear();
                addAll(filteredItems);
                originalList = tmpList;

                // The adapter sort keeps the order and calls scrollToSerial, which is how a change
                // made by an insert or update scrolls into view.
                if(fragment != null)
                    sort(fragment.getOrderByComparator());

                // An empty result invalidates the list, and a non-empty one notifies a change.
                if(filteredItems.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    // ViewHolder
    private static class SerialViewHolder {

        /**
         * Caches the three views of a row in the row's tag, so reused rows skip findViewById.
         */
        private LinearLayout _llRowContainer;
        private TextView _tvSerial;
        private TextView _tvPosition;

        public SerialViewHolder() {
        }

        public LinearLayout get_llRowContainer() {
            return _llRowContainer;
        }

        public void set_llRowContainer(LinearLayout _llRowContainer) {
            this._llRowContainer = _llRowContainer;
        }

        public TextView get_tvSerial() {
            return _tvSerial;
        }

        public void set_tvSerial(TextView _tvSerial) {
            this._tvSerial = _tvSerial;
        }

        public TextView get_tvPosition() {
            return _tvPosition;
        }

        public void set_tvPosition(TextView _tvPosition) {
            this._tvPosition = _tvPosition;
        }
    }
}
