/*
 * Lists the lot or serial entries recorded for one document position and lets the user add, update
 * or delete them, while also showing the position's price, discounts and processed-versus-expected
 * amount. The activity takes scanner input from three sources (keystrokes ending in Enter, the
 * scan service, or a scan result intent), turns it into a Lot through GS1 parsing and hands it to
 * the retained PlaceholderFragment, which every handler finds by the tag
 * "POS_DOC_OBJECT_LOT_DETAILS". The fragment reads its Position, Head and DocInfo from intent
 * extras and reloads the lot list from DbComm on each resume. For each chosen lot it opens
 * PosDocLotDetailsInput or the online lot lookup. Document settings read through db.getDocSetting
 * control visibility, editability and validation throughout, and on back the position is returned
 * to the caller as the "POSITION" result.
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
import android.widget.ArrayAdapter;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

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
import si.garleno.domain.Stock;
import si.garleno.domain.StockInfo;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;
import si.garleno.supportclasses.Utils;

public class PosDocObjectLotDetails extends AppCompatActivity {


    /**
     * Collects the characters that a keyboard-style scanner types between Enter presses;
     * dispatchKeyEvent empties it after each complete code.
     */
    private String _scannBuffer = "" ;



    /**
     * Catches keys
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is handled on key down and consumed, so the result is always set through
        // onBackPressed.
        switch( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressed();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }



    /*
     *   Code is dedicated to scanner support and should be placed into each individual activity AFTER onKeyDown method
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        /** only include this part of code if you are using scanner support */
        if (IFC.scanDispatchHookEnabled) {
            // Only key-down events are counted, so each scanned character is appended once and not
            // again on key-up.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // An Enter with an empty buffer is not consumed and falls through to normal
                    // dispatch, so a plain Enter still reaches the focused view.
                    if (!_scannBuffer.isEmpty())
                    {
                        // The true flag marks keystroke input, which lets barcodeScannerFired skip
                        // adding a lot while a price or discount field has focus.
                        barcodeScannerFired(_scannBuffer, true);
                        _scannBuffer = "";
                        return true;
                    }
                }
                else
                {
                    // Keys with no printable character, such as shift or arrows, give 0 and are
                    // left out; other keys are appended with the current meta state, so shifted
                    // letters keep their case.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        _scannBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
            }
        }

        // Every event, buffered characters included, still goes through normal dispatch; only the
        // Enter that completes a non-empty buffer is consumed above.
        return super.dispatchKeyEvent(event);
    }
    /*   End of Code is dedicated to scanner support and should be placed into each individual activity AFTER onKeyDown method
     */




    /** apply application language */
    @Override
    protected void attachBaseContext(Context base)
    {
        // The language-wrapped context has to be the one passed to super so resources resolve in
        // the application language; MultiDex is installed before that.
        Context newBase = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_object_lot_details);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // The toolbar menu and custom title are set only when the support action bar exists; the
        // built-in title is hidden so the custom title TextView is the only one shown.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.pos_doc_object_lot_details);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_pos_doc_object_lot_details));
            getSupportActionBar().setDisplayShowTitleEnabled(false);   /** this line prevents displaying title twice */
        }


        // On recreation the fragment manager restores the retained fragment under the same tag, so
        // adding it again here would create a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "POS_DOC_OBJECT_LOT_DETAILS")
                    .commit();
        }

        // Keeps the soft keyboard hidden when the screen opens, leaving input to the scanner and
        // the numeric dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_doc_object_lot_details, menu);

        return true;
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The online-check item is enabled only when the fragment, its db and its docInfo exist
        // and ONLINE_SERIALS_AND_LOT_CHECK is 1; otherwise the item keeps the state set in the
        // menu resource.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");


        if (fragment != null && fragment.db != null && fragment.docInfo != null) {
            if ( fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1) {


                MenuItem miOnlineLookup = menu.findItem(R.id.action_online_lot_or_serial_check);
                miOnlineLookup.setEnabled(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        else if (id == R.id.action_barcode_scan) {

            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");
            if(fragment != null)
            {
                fragment.callBarcodeScanning();
            }
        }

        else if (id == R.id.action_lot_add_new) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");

            // With online checking on, the lookup screen supplies the lot. Otherwise a Lot with
            // empty lot text is passed, which matches an already listed lot with empty text if one
            // exists, and else starts a new entry.
            if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1)
            {
                fragment.callOnlineLotOrSerialCheck(null);
            }
            else
            {
                Lot tempLot = new Lot();
                tempLot.set_lot("");
                fragment.callAddNewOrUpdateLOT(tempLot);
            }
        }

        else if (id == R.id.action_online_lot_or_serial_check) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");
            fragment.callOnlineLotOrSerialCheck(null);
        }

        else if (id == R.id.action_about) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");
            if(fragment != null)
            {
                fragment.showDocumentInfo();
            }
        }
        else if (id == R.id.action_view_stock) {
            PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");
            if(fragment != null)
            {
                fragment.openViewStock();
            }
        }

        // Handled items also fall through to super, so the return value comes from the default
        // handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // The scan service runs only while this screen is in the foreground; its callback uses the
        // non-keystroke path, so a focused input field never blocks the add.
        BarcodeScanService
                .start(PosDocObjectLotDetails.this, new BarcodeScanService.BarcodeScanInterface() {
                    @Override
                    public void onBarcodeScanned(String barcode) {
                        barcodeScannerFired(barcode);
                    }
                });
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // The stop is paired with the start in onResume and runs only when the service reports an
        // active count above zero.
        if (BarcodeScanService.counter() > 0){
            BarcodeScanService.stop();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For intent-based scanning the code is read from the "SCAN_RESULT" extra; a return
        // without data, such as a cancelled scan, is ignored.
        if (requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN)
        {
            if (data != null)
            {
                String contents = data.getStringExtra("SCAN_RESULT");
                barcodeScannerFired(contents);
            }
        }
    }




    @Override
    public void onBackPressed()
    {
        // Hands back the fragment's position, which this screen may have changed (for example its
        // priceManuallyModified flag), with RESULT_OK in every case, then closes.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");

        Intent intent = new Intent();
        intent.putExtra("POSITION", fragment.position);
        setResult(RESULT_OK, intent);

        finish();
    }




    /**
     * Used by every scan source other than keystrokes: the scan service, the scan result intent
     * and the lot passed in the extras.
     */
    private void barcodeScannerFired(String contents)
    {
        barcodeScannerFired(contents, false);
    }
    /** barcode scanner interface method */
    private void barcodeScannerFired(String contents, boolean fromDispatchKeyEvent)
    {
        // The raw scan text is the default lot text. A due date waiting in the fragment is used
        // once and cleared here, so a later scan cannot reuse it.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_OBJECT_LOT_DETAILS");

        if(fragment != null)
        {

            String tempLot = contents;
            Date tempDueDate = null;


            if (fragment.mDueDate != null) {
                tempDueDate = fragment.mDueDate;
                fragment.mDueDate = null;
            }


            // The document-specific custom parser runs first, and the generic GS1 parse runs only
            // when that one does not recognise GS1. On a GS1 match the lot takes precedence over
            // the serial, and the barcode's due date replaces the pending one even when the
            // barcode carries none.
            GS1Parser gs1Parser = new GS1Parser();
            GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, new DbComm(getApplicationContext()), fragment.docInfo);

            if (!gs1Result.isGS1())
            {
                gs1Result = gs1Parser.parse(contents);
            }

            if ((gs1Result != null) && gs1Result.isGS1()) {

                if (gs1Result.getLot() != null)
                {
                    tempLot = gs1Result.getLot();
                }
                else if (gs1Result.getSerial() != null)
                {
                    tempLot = gs1Result.getSerial();
                }

                tempDueDate = gs1Result.getSerialDueDate();
            }

            // The Lot built here carries only lot text and due date; callAddNewOrUpdateLOT fills
            // in the position, amounts and stock.
            Lot scannedLot = new Lot();
            scannedLot.set_lot(tempLot);
            scannedLot.set_dueDate(tempDueDate);


            // Initiate lot/serial on-line lookup form and fill the search with this lot/serial
            if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue() == 1)
            {
                // With online checking on, only the lot text goes to the lookup as its search
                // term; the due date is not passed on.
                MyFilter myFilter = new MyFilter();
                myFilter.set_searchText(tempLot);

                fragment.callOnlineLotOrSerialCheck(myFilter);
            }
            else
            {

                // For keystroke scans, when all six price and discount views exist and one of them
                // has focus, the Enter only clears focus from all six and no lot is added; the
                // next scan then adds. If any of the views is missing, the scan is added directly.
                if (fromDispatchKeyEvent) {
                    if (fragment.iiOdpdDiscount != null && fragment.iiOdpdDiscount2 != null && fragment.iiOdpdDiscount3 != null && fragment.iiOdpdDiscount4 != null && fragment.iiOdpdDiscount5 != null && fragment.iiOdpdPrice != null) {

                        if (fragment.iiOdpdDiscount.hasFocus() || fragment.iiOdpdDiscount2.hasFocus() || fragment.iiOdpdDiscount3.hasFocus() || fragment.iiOdpdDiscount4.hasFocus() || fragment.iiOdpdDiscount5.hasFocus() || fragment.iiOdpdPrice.hasFocus()) {
                            fragment.iiOdpdDiscount.clearFocus();
                            fragment.iiOdpdDiscount2.clearFocus();
                            fragment.iiOdpdDiscount3.clearFocus();
                            fragment.iiOdpdDiscount4.clearFocus();
                            fragment.iiOdpdDiscount5.clearFocus();
                            fragment.iiOdpdPrice.clearFocus();
                        } else {

                            fragment.callAddNewOrUpdateLOT(scannedLot);
                        }
                    } else {

                        fragment.callAddNewOrUpdateLOT(scannedLot);

                    }

                } else {

                    fragment.callAddNewOrUpdateLOT(scannedLot);

                }

            }




        }
    }


    // placeholder fragment
    public static class PlaceholderFragment extends Fragment
    {

        private Activity activity;

        /**
         * The position whose lots are edited; new lots get a copy of it, and it is returned to the
         * caller on back.
         */
        private Position position;
        public Product product;
        public Head head;
        public DocInfo docInfo;
        /**
         * Amount expected for this visit; refreshProcessedAmount compares it with the amount
         * processed since the screen opened, not with the total.
         */
        public BigDecimal expectedAmount;
        /**
         * Sum of processed amounts in the first loaded list; it serves as the baseline, so the
         * display counts only what was added on this screen.
         */
        private BigDecimal onStartProcessedAmount;
        /**
         * Remaining amount, expected minus processed since start; it is set only when
         * expectedAmount is non-null.
         */
        private BigDecimal toProcessAmount;

        private DbComm db;

        private CustomItemInfoView iiProcessedAmount, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5;
        public EditText etLotSearch;
        public Switch swFilterToggle;
        public LinearLayout llFilterPanel, llRootBottom;


        private LinearLayout svRoot;
        /**
         * Lot text to scroll to after the list is sorted; scrollToLot resets it to null after each
         * use.
         */
        private String changedLot;
        private CustomEditTextPasswordWithIcon btnShowRvc;
        public ListView lvLots;
        private ArrayAdapter<Lot> listAdapter;
        private ArrayList<Lot> LOTsList;
        /**
         * The numeric input dialog currently in use; handlers check it so that only one dialog is
         * open at a time.
         */
        private MultiInput multiInput;
        /**
         * Sales price list computed by getPosMpcPrice and used to fill the price field when the
         * position has no price2.
         */
        private PriceListTransfer priceList = null;
        /**
         * Purchase price list for the position's own expected amount, passed to every SetRvc call.
         */
        private PriceListTransfer priceListPurchase = null;

        /**
         * Lot passed in the extras; onResume replays it once as a scan and then sets it to "".
         */
        private String lotIfAvailable;
        /**
         * Due date passed in the extras; the next barcodeScannerFired call consumes it and sets it
         * to null.
         */
        private Date mDueDate;

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The retained instance keeps the loaded position and the baseline amounts across
            // configuration changes. The head == null check then stops the extras from being read
            // again over state already changed here.
            setRetainInstance(true);

            if (head == null) {

                Bundle extras = getActivity().getIntent().getExtras();

                if (extras != null) {

                    // The POSITION extra is required when extras exist, because the product is
                    // read from it directly. With no extras every field stays null and
                    // lotIfAvailable is "", so nothing is replayed.
                    position = (Position) extras.getSerializable("POSITION");

                    product = position.get_product();
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    lotIfAvailable = (String) extras.getSerializable("LOT");
                    mDueDate = (Date) extras.getSerializable("DUE_DATE");
                    expectedAmount = (BigDecimal) extras.getSerializable("EXPECTED_POSITION_AMOUNT");


                } else {

                    position = null;
                    product = null;
                    head = null;
                    docInfo = null;

                    lotIfAvailable = "";
                    mDueDate = null;

                    expectedAmount = null;
                }

            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.fragment_pos_doc_object_lot_details, container, false);

            // db is first created here, so callers that can run before the view exists, such as
            // showDocumentInfo, create their own.
            activity = getActivity();
            db = new DbComm(activity);


            iiOdpdPrice = v.findViewById(R.id.pos_doc_position_details_ii_price);
            iiOdpdDiscount = v.findViewById(R.id.pos_doc_position_details_ii_discount);
            iiOdpdDiscount2 = v.findViewById(R.id.pos_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = v.findViewById(R.id.pos_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = v.findViewById(R.id.pos_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = v.findViewById(R.id.pos_doc_position_details_ii_discount5);
            iiProcessedAmount = v.findViewById(R.id.pos_doc_object_lot_details_ii_item_processed_amount);
            etLotSearch = v.findViewById(R.id.pos_doc_object_lot_details_et_lot_search);
            swFilterToggle = v.findViewById(R.id.pos_doc_object_lot_details_sw_search_toggle);
            llFilterPanel = v.findViewById(R.id.pos_doc_object_lot_details_ll_search);
            lvLots = v.findViewById(R.id.pos_doc_object_lot_details_lv_lots);

            svRoot = v.findViewById(R.id.pos_doc_object_lot_details_sv_root);
            llRootBottom = v.findViewById(R.id.pos_doc_object_lot_details_ll_root_bottom);
            btnShowRvc = v.findViewById(R.id.pos_doc_position_details_ii_rvc);



            // Each change refilters the list by substring; the adapter is null until the first
            // refreshLOTsList, so text typed before then is not applied.
            etLotSearch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (listAdapter != null)
                        listAdapter.getFilter().filter(s);
                }

            });



            // Turning the switch on shows the panel and resets the filter to the full list.
            // Turning it off hides the panel and clears the text, which through the text watcher
            // refilters with an empty string and so also shows every lot.
            swFilterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    if (swFilterToggle.isChecked()) {
                        llFilterPanel.setVisibility(View.VISIBLE);
                        listAdapter.getFilter().filter("");
                    } else {
                        llFilterPanel.setVisibility(View.GONE);
                        etLotSearch.setText("");
                    }
                }
            });



            // The numeric dialog opens only when ALLOW_TO_CHANGE_RETAIL_PRICE is 1 and no dialog
            // is showing; it starts from the current text, or from zero when the text is null.
            iiOdpdPrice.setOnClickListener(view -> {

                if ((db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 1) &&
                        (multiInput == null || !multiInput.isShowing())) {

                    BigDecimal startAmount = BigDecimal.ZERO;
                    if (iiOdpdPrice.getText() != null) {

                        startAmount = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());

                    }

                    // Confirming marks the position's price as manually modified, which stops
                    // getPosMpcPrice from recalculating it and is copied onto listed lots in
                    // callAddNewOrUpdateLOT. It then recomputes the RVC from the price and all
                    // five discounts.
                    multiInput = new MultiInput(getActivity(), startAmount, value -> {

                        position.set_priceManuallyModified(1);
                        iiOdpdPrice.setText((value != null ? value.toPlainString() : ""));
                        CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

                    });
                    multiInput.setAllowNegative(false);
                    multiInput.show();
                }
            });


            // use this option for single discount visible possibilities
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {

                // With IGNORE_DISCOUNT_ON_POSITION set to 1 all five discount fields are blank;
                // otherwise they show the position's discounts, with null shown as 0.
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");

            } else {

                iiOdpdDiscount.setText(String.valueOf((position.get_discount() == null ? BigDecimal.ZERO : position.get_discount())));
                iiOdpdDiscount2.setText(String.valueOf((position.get_discount2() == null ? BigDecimal.ZERO : position.get_discount2())));
                iiOdpdDiscount3.setText(String.valueOf((position.get_discount3() == null ? BigDecimal.ZERO : position.get_discount3())));
                iiOdpdDiscount4.setText(String.valueOf((position.get_discount4() == null ? BigDecimal.ZERO : position.get_discount4())));
                iiOdpdDiscount5.setText(String.valueOf((position.get_discount5() == null ? BigDecimal.ZERO : position.get_discount5())));


            }

            // Each discount field has its own show and allow setting pair, so hiding a field and
            // locking it are decided separately.
            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);




            // update RVC
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RVC, docInfo).getIValue() == 1) {
                btnShowRvc.setVisibility(View.VISIBLE);
            } else {
                btnShowRvc.setVisibility(View.GONE);
            }


            // is this activity only for lot inventory input or for complete document
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0) {
                // With SHOW_RETAIL_PRICE at 0 the whole bottom price and discount area is hidden,
                // leaving only lot entry.
                llRootBottom.setVisibility(View.GONE);
            }


            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                // The price field cannot take focus when changes are not allowed, and its click
                // handler above also refuses to open the dialog.
                iiOdpdPrice.setFocusable(false);
            }

            // The currency symbol is shown beside the price only when the setting holds a
            // non-empty value.
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                iiOdpdPrice.setAdditionalInfo(currencySymbol);
            }


            // The purchase list uses the position's own expected amount, while the sales price
            // below uses the expectedAmount extra.
            priceListPurchase = CommonFunctions.getPriceList(head, docInfo, position.get_product(), position.get_expectedAmount(), getActivity(), "Purchase");


            // This has to run before the price display below, because it sets priceList.
            getPosMpcPrice(expectedAmount);


            // A price2 stored on the position wins. Without it the sales price list price is used,
            // and then the product's priceMpc rounded HALF_UP to the position-price precision
            // (precision 2 turns 12.345 into 12.35). If none exists the field keeps the layout
            // text.
            if (position.get_price2() == null) {

                if (priceList != null && priceList.get_price() != null) {
                    iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(priceList.get_price(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));

                } else if (position.get_product() != null && position.get_product().get_priceMpc() != null) {

                    iiOdpdPrice.setText(String.valueOf(position.get_product().get_priceMpc().setScale(CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), RoundingMode.HALF_UP)));

                }

            } else {

                iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(position.get_price2(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));

            }

            // The RVC is computed once after the price and discounts are filled, so it starts from
            // the values shown.
            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

            return v;
        }




        /**
         * When changes are not allowed the field is disabled and unfocusable and gets no handlers.
         * Either way the SHOW_RABATE setting given decides its visibility.
         */
        private void setDiscountVisibilityAndPermissions(CustomItemInfoView discountView, int showRabateSettingId, int allowToChangeDiscountSettingId) {

            if (db.getDocSetting(allowToChangeDiscountSettingId, docInfo).getIValue() == 0) {
                discountView.setEnabled(false);
                discountView.setFocusable(false);
            } else {

                // Confirming a discount in the dialog also marks the position's price as manually
                // modified; negative values are refused by the dialog.
                discountView.setOnClickListener(view -> {
                    if (multiInput == null || !multiInput.isShowing()) {

                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (discountView.getText() != null) {

                            startAmount = CommonFunctions.newBigDecimal(discountView.getText());

                        }

                        multiInput = new MultiInput(activity, startAmount, value -> {
                            position.set_priceManuallyModified(1);
                            discountView.setText((value != null ? value.toPlainString() : ""));
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });

                // Values above 100 are cut to 100, so 150 becomes "100", while 100 itself stays
                // because compareTo must return 1. Blank text skips both the clamp and the RVC
                // update.
                discountView.addTextChangedListener(value -> {

                    if (discountView.getText() != null) {
                        if (!discountView.getText().trim().isEmpty()) {

                            BigDecimal tempDiscount = CommonFunctions.newBigDecimal(discountView.getText().trim());
                            if (tempDiscount != null && tempDiscount.compareTo(new BigDecimal("100")) == 1)
                                discountView.setText(String.valueOf(100));

                            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                        }
                    }
                });
            }

            // agile discount visibility
            if (db.getDocSetting(showRabateSettingId, docInfo).getIValue() == 0) {
                // Visibility is applied after the edit handlers, so a hidden field keeps its
                // listeners and its value.
                discountView.setVisibility(View.GONE);
            }
        }




        @Override
        public void onResume()
        {
            super.onResume();


            // A status above 1 locks editing and skips both the list refresh and the lot replay.
            if(head != null && head.get_status() != null && head.get_status() > 1)
            {
                disableDocumentChanges();  // disable editing mode if document has been released or linked
            }
            else
            {
                // The list is reloaded from the database on every resume, including the return
                // from the lot input screen, so saved changes show up.
                refreshLOTsList();



                // The lot from the extras is fed in once as a non-keystroke scan; clearing it
                // prevents a repeat on later resumes.
                if (!"".equals(lotIfAvailable))
                {
                    ((PosDocObjectLotDetails) getActivity()).barcodeScannerFired(lotIfAvailable);
                    lotIfAvailable = "";
                    mDueDate = null;
                }
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);


            // A lot chosen in the online lookup is added or updated as if it had been scanned; a
            // cancelled lookup or one without extras is ignored.
            if (requestCode == IFC.ACTIVITY_RESULT.POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK) {
                if (resultCode == RESULT_OK && data.getExtras() != null)
                {
                    Lot searchedLot = (Lot) data.getExtras().getSerializable("LOT");

                    if (searchedLot != null)
                    {

                        callAddNewOrUpdateLOT(searchedLot);
                    }
                }
            }
        }



        /**
         * Disables every view under both root layouts, rebuilds the options menu and redraws the
         * list rows.
         */
        public void disableDocumentChanges() {
            CommonFunctions.setViewGroupEnabled(svRoot, false);
            CommonFunctions.setViewGroupEnabled(llRootBottom, false);

            getActivity().invalidateOptionsMenu();

            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }



        /** Calculate processed amount of all LOTs **/
        private BigDecimal getProcessedAmount() {
            // Sums processed amounts and skips nulls. It then stores the difference from the
            // baseline as a float, alone in the private preferences file
            // "PROCESSED_AMOUNT_FOR_PACKAGE" because the file is cleared first. The baseline must
            // already be set, as refreshLOTsList does; any failure is logged and the sum is still
            // returned.
            BigDecimal processed = BigDecimal.ZERO;
            if(LOTsList != null)
            {
                for (Lot tempLot : LOTsList)
                {
                    if (tempLot.get_processed() != null)
                        processed = processed.add(tempLot.get_processed());
                }
            }


            try
            {
                SharedPreferences s = getActivity().getSharedPreferences("PROCESSED_AMOUNT_FOR_PACKAGE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = s.edit();
                editor.clear();
                editor.putFloat("PROCESSED_AMOUNT_FOR_PACKAGE", processed.subtract(onStartProcessedAmount).floatValue());
                editor.apply();
            }
            catch(Exception e)
            {
                Log.e("getProcessedAmount", e.getMessage());
            }

            return processed;
        }

        /**
         * refresh processed amount on display
         */
        public void refreshProcessedAmount()
        {
            BigDecimal processed = getProcessedAmount();

            // Without an expected amount the display shows the total processed over 0 rather than
            // the difference from the baseline.
            if (expectedAmount == null)
            {
                iiProcessedAmount.setText(processed.toPlainString() + "/" + BigDecimal.ZERO);
            }
            else
            {
                if (onStartProcessedAmount == null) {
                    onStartProcessedAmount = BigDecimal.ZERO;
                }

                // Reaching the expected amount closes the screen. For example, with a baseline of
                // 5, a current sum of 8 and an expected amount of 3, the difference 3 is not below
                // 3, so onBackPressed returns the position and the display still reads "3/3".
                if(processed.subtract(onStartProcessedAmount).compareTo(expectedAmount) >= 0)
                {
                    getActivity().onBackPressed();
                }

                iiProcessedAmount.setText(processed.subtract(onStartProcessedAmount).toPlainString() + "/" + expectedAmount.toPlainString());
                toProcessAmount = expectedAmount.subtract(processed.subtract(onStartProcessedAmount));
            }
        }




        /**
         * refresh LOTs list for actual position
         */
        public void refreshLOTsList()
        {
            // This local DbComm hides the fragment's db field for the rest of the method.
            DbComm db = new DbComm(getActivity());

            /* Get LOTs list */
            LOTsList = db.getAllPosLOTsDetails(head, product, docInfo);

            // A fresh adapter on each refresh drops the previous filter, which is why
            // refreshFilter reapplies the search term below.
            listAdapter = new LOTsArrayAdapter(getActivity(), LOTsList, this);
            lvLots.setAdapter(listAdapter);



            // The baseline is captured only on the first load; later refreshes keep it, so the
            // difference grows as lots are added on this screen.
            if(onStartProcessedAmount == null)
            {
                onStartProcessedAmount = BigDecimal.ZERO;
                if(LOTsList != null)
                {
                    for (Lot tempLot : LOTsList)
                    {
                        if (tempLot.get_processed() != null)
                            onStartProcessedAmount = onStartProcessedAmount.add(tempLot.get_processed());
                    }
                }
            }


            // The baseline has to be set before this call, because getProcessedAmount subtracts
            // it.
            refreshProcessedAmount();
            refreshFilter();
        }


        /**
         * Procedure to filter list with lot if term is in search field
         */
        private void refreshFilter(){
            // The filter is reapplied only when the switch is on and the search text is non-blank;
            // otherwise the new adapter shows every lot.
            if (swFilterToggle.isChecked() && etLotSearch != null && etLotSearch.getText() != null && !etLotSearch.getText().toString().trim().isEmpty()) {
                listAdapter.getFilter().filter(etLotSearch.getText().toString().trim());
            }
        }


        /**
         * Returns the first lot whose text matches exactly and with the same case, or null when
         * the list is empty or not loaded. The adapter's getLotIndex ignores case instead. Every
         * listed lot's text must be non-null.
         */
        public Lot searchForLOT(String searchedLOT)
        {
            if(LOTsList != null)
            {
                for (Lot lot : LOTsList)
                {
                    if (lot.get_lot().equals(searchedLOT)) {
                        return lot;
                    }
                }
            }

            return null;
        }


        /**
         * A lot not in the list becomes a new Lot with its own copy of the position (or the
         * position itself if cloning fails), an empty Stock and isNew set. Missing processed and
         * stock become zero, missing text becomes "", and the due date is copied even when null.
         * Both branches end by opening the input screen.
         */
        public void callAddNewOrUpdateLOT(Lot lotNumber)
        {
            Lot foundLot;

            if((foundLot = searchForLOT(lotNumber.get_lot())) == null) {

                Lot newLot = new Lot();
                try {
                    newLot.set_position(position.clone());
                } catch (CloneNotSupportedException e) {
                    newLot.set_position(position);
                }

                newLot.get_position().set_stock(new Stock());
                newLot.set_isNew(true);

                if(lotNumber.get_processed() != null)
                    newLot.set_processed(lotNumber.get_processed());
                else
                    newLot.set_processed(BigDecimal.ZERO);

                if(lotNumber.get_stock() != null)
                    newLot.set_stock(lotNumber.get_stock());
                else
                    newLot.set_stock(BigDecimal.ZERO);

                if(lotNumber.get_lot() != null)
                    newLot.set_lot(lotNumber.get_lot());
                else
                    newLot.set_lot("");

                newLot.set_dueDate(lotNumber.get_dueDate());

                callLOTAmountInput(newLot);
            }

            else
            {

                // A listed lot without a position gets a copy of it; one that has a position only
                // takes over the manual price flag, and only when that flag is 1.
                if (foundLot.get_position() == null) {
                    try {
                        foundLot.set_position(position.clone());
                    } catch (CloneNotSupportedException e) {
                        foundLot.set_position(position);
                    }

                    foundLot.get_position().set_stock(new Stock());

                } else {


                    if (position.get_priceManuallyModified() != null && position.get_priceManuallyModified() == 1)
                    {
                        foundLot.get_position().set_priceManuallyModified(position.get_priceManuallyModified());
                    }
                }

                // The due date of a listed lot is replaced only when
                // TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT is 0 and the incoming date is present,
                // so a null incoming date never erases a stored one.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue() == 0) {
                    if (lotNumber.get_dueDate() != null) {
                        foundLot.set_dueDate(lotNumber.get_dueDate());
                    }
                }

                callLOTAmountInput(foundLot);
            }
        }




        /** Call LOT Inpu or update LOT activity */
        public void callLOTAmountInput(Lot lot)
        {
            // The input screen gets the head, the lot, the document info, the expected amount and
            // the position. It is started from the fragment, so its result is delivered to the
            // fragment's onActivityResult.
            Intent intent = new Intent(getActivity(), PosDocLotDetailsInput.class);

            intent.putExtra("HEAD", head);
            intent.putExtra("LOT", lot);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("EXPECTED_POSITION_AMOUNT", expectedAmount);
            intent.putExtra("POSITION", position);

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.POS_DOC_LOT_DETAILS_INPUT);
        }


        private BigDecimal getProductPack(Product prodValue)
        {
            // Units per pack come from DbComm; a null product gives ONE.
            if (prodValue != null) {
                DbComm db = new DbComm(getActivity());
                return db.getUnitsInPack(prodValue);
            }

            return BigDecimal.ONE;
        }


        /** permissionChecks **/
        private boolean permissionChecks(BigDecimal actualAmount, BigDecimal deltaAmount, BigDecimal pack, Lot lot) {

            // The checks run in this order: zero amount, package multiple, negative stock using
            // the change in amount, then price. The first failure returns false, so only its
            // message is shown.
            if (!isZeroAmountAllowed(actualAmount))
                return false;

            if (!checkExactPackageAmount(actualAmount, pack))
                return false;

            if (!isAmountPermissibleIfNegativeStockNotAllowed(deltaAmount, lot))
                return false;

            if (!checkIfPriceAllowed(lot.get_position()))
                return false;


            return true;
        }


        /**
         *
         * ISZEROAMOUNTALLOWED
         * Method that checks if document allows zero amounts. In case if amounts is zero and document
         * doesn't allow zero amounts dialog is shown
         *
         * return false if amount is zero and zero amounts are not allowed, true otherwise
         */
        private boolean isZeroAmountAllowed(BigDecimal actualAmount)
        {
            // compareTo is used so that 0.000 also counts as zero, which equals would miss because
            // it compares scale.
            boolean isAmountZero = actualAmount.compareTo(BigDecimal.ZERO) == 0;

            if(isAmountZero && (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0))
            {
                CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(getActivity());
                return false;
            }

            return true;
        }

        private boolean checkExactPackageAmount(BigDecimal amount, BigDecimal pack)
        {
            boolean forward = true;

            // For a product with packaging rows the amount must be a whole multiple of pack; with
            // pack 6 an amount of 12 passes and 10 (remainder 4) is blocked with an alert. pack
            // must be non-zero, since BigDecimal.remainder throws ArithmeticException on a zero
            // divisor.
            ArrayList<Product> packageList = db.getPackageInfoForProduct(docInfo, position.get_product());
            if (packageList != null && packageList.size() > 0 && amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                forward = false;
                CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(getActivity());
            }

            // This second rule is checked only when the first passed. With
            // EXACT_PACK_AMOUNT_OBLIGATORY at 1 and an amount that is not a multiple,
            // EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING at 1 gives a warning toast and lets it pass;
            // otherwise a toast blocks it.
            if(forward && db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue() == 1) {   // do not allow amounts different then packages

                if (amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                        forward = true;
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                    } else {
                        forward = false;
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                    }
                }
            }

            return forward;
        }


        private boolean isAmountPermissibleIfNegativeStockNotAllowed(BigDecimal amount, Lot lot) {

            boolean forward = true;

            // The test runs only when CommonFunctions says this product needs a negative-stock
            // check; then a missing amount, lot or lot stock fails it outright.
            if (CommonFunctions.isNegativeStockCheckNeeded(lot.get_position().get_product(), docInfo, db))
            {

                if (amount != null && lot != null && lot.get_stock() != null) {


                    // With a destination warehouse, the destination stock for this lot, looked up
                    // with the lot text as object serial on a copy of the position, plus amount
                    // must be at least zero. For example, a stock of 2 with an amount of -3 gives
                    // -1 and is blocked.
                    String destinationWarehouseCode = head.get_destinationWarehouseCode();

                    if (destinationWarehouseCode != null) {

                        Position tempPos = null;
                        try {
                            tempPos = position.clone();
                        } catch (CloneNotSupportedException e) {
                            tempPos = position;
                        }
                        tempPos.set_stock(new Stock());
                        tempPos.get_stock().set_objectSerial(lot.get_lot());

                        StockInfo stockInfo = db.getBasicStockInfo(tempPos, head, docInfo, true);
                        forward = stockInfo.get_destinationStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) > -1;
                    }

                    if (forward) {

                        // With a source warehouse, the lot's stock minus amount must be at least
                        // zero: a stock of 4 with an amount of 5 gives -1 and is blocked, while an
                        // amount of 4 gives 0 and passes. When both codes are set, both checks
                        // must pass.
                        if (head.get_sourceWarehouseCode() != null) {
                            forward = lot.get_stock().subtract(amount).compareTo(BigDecimal.ZERO) > -1;
                        }
                    }


                } else
                    forward = false;
            }

            // The same message is shown whichever warehouse check failed.
            if (!forward)
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            return forward;
        }


        /**
         * Method checks if a price is required and, if it's missing, shows warning
         */
        private boolean checkIfPriceAllowed(Position pos)
        {
            // The price is required only when SHOW_RETAIL_PRICE and BLOCK_PRODUCT_IF_NO_PRICE are
            // both 1; then a null position, a null price2 or a zero price2 blocks.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1 && (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0)) {
                Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }


        private boolean deletePermissionChecks(Lot lot)
        {
            // A position whose link differs from its own position number cannot be deleted from
            // this screen.
            if (lot.get_position().get_positionLink() != null && lot.get_position().get_positionLink() != lot.get_position().get_position()) {
                CommonFunctions.ShowAlertDialogBookkeepingPackageDeleteNotAllowed(getActivity());
                return false;
            }

            // Deleting reverses the processed amount, so the stock test uses it negated. A
            // processed 3 becomes -3: the source check then needs lot stock + 3 ≥ 0 and the
            // destination check needs destination stock - 3 ≥ 0.
            return isAmountPermissibleIfNegativeStockNotAllowed(lot.get_processed().negate(), lot);
        }


        /**
         * Start delete position process
         *
         * @param lot selected lot of position to delete
         */
        public void callDeleteLOT(Lot lot) {
            // Only lots with a position can be deleted, which matches the long-click guard in the
            // adapter; other lots are ignored.
            if (lot.get_position() != null)
            {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getString(R.string.warehouse_inventory_lot_input_lot_delete_title));
                alert.setIcon(android.R.drawable.ic_menu_delete);

                alert.setMessage(String.format(getString(R.string.lot_input_lot_delete_message), lot.get_lot()));

                alert.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // check permissions

                        if (deletePermissionChecks(lot)) {

                            // The in-memory lot's processed amount is zeroed before the database
                            // delete; on success the list is reloaded, on failure a toast is
                            // shown.
                            lot.set_processed(BigDecimal.ZERO);

                            if (db.deletePosPosition(lot.get_position(), head, docInfo)) {
                                refreshLOTsList();

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_lot_remove_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }

        }



        /**
         * Online lot or serial lookup
         *
         * @param myFilter If filter != NULL fill in filter this lot/serial
         */
        public void callOnlineLotOrSerialCheck(MyFilter myFilter)
        {
            // A null filter opens the lookup without a preset search; the chosen lot comes back
            // through onActivityResult in the "LOT" extra.
            Intent intent = new Intent(getActivity(), PosDocOnlineLotOrSerialCheck.class);
            intent.putExtra("PRODUCT", product);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("MYFILTER", myFilter);

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.POS_DOC_ONLINE_LOT_OR_SERIAL_CHECK);
        }



        public void callBarcodeScanning()
        {
            // Scanning itself is delegated to Utils, which is built on the hosting activity.
            Utils utils = new Utils(getActivity());
            utils.startBarcodeScanning();
        }


        public void showDocumentInfo()
        {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            // db is normally created in onCreateView; it is created here when the menu is used
            // before the view exists.
            if(db == null)
                db = new DbComm(getActivity());

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, position);

            intent.putStringArrayListExtra("DETAILS", infoData);

            startActivity(intent);
        }


        public void openViewStock()
        {
            // Opens the stock viewer for the position's product with this document's info.
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("PRODUCT", position.get_product());

            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }





        // scroll method to move list where actual LOT is located
        private void scrollToLot() {
            // Finds changedLot among the filtered items, ignoring case, and selects it only for a
            // valid index. changedLot is reset afterwards, so each change scrolls once.
            if(lvLots != null && listAdapter != null && changedLot != null) {
                int index = ((LOTsArrayAdapter) listAdapter).getLotIndex(changedLot);
                if (index != -1 && index < lvLots.getCount() && lvLots.getCount() >= index) {
                    lvLots.setSelection(index);
                }
            }

            changedLot = null;
        }




        private void getPosMpcPrice(BigDecimal forAmount) {


            // Nothing is recalculated while the price is marked as manually modified, so priceList
            // keeps its previous value, which is null on the first call.
            if(position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {

                priceList = CommonFunctions.getPriceList(head, docInfo, position.get_product(), forAmount, getActivity());


                String useRetailOrWholesale = db.getDocSetting(IFC.TYPES.DOCSETTINGS.POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE, docInfo).getCValue();
                // The setting "Retail", in any case, replaces the list price with the tax base of
                // the product's priceMpc; this needs a non-null priceList.
                if (useRetailOrWholesale != null && useRetailOrWholesale.equalsIgnoreCase("Retail")) {

                    if (priceList != null) {
                        priceList.set_price(CommonFunctions.calculateTaxBase16Digits(position.get_product().get_priceMpc(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), false));
                    }
                }


                // A warehouse price and discount1 override the list values only when they are
                // positive; zero or negative values are ignored.
                PriceListTransfer wrhPriceList = db.getPosMpcPriceForWarehouse(position.get_product(), head);

                if (wrhPriceList != null && priceList != null) {
                    if (wrhPriceList.get_price() != null && wrhPriceList.get_price().compareTo(BigDecimal.ZERO) > 0) {
                        priceList.set_price(wrhPriceList.get_price());
                    }

                    if (wrhPriceList.get_discount1() != null && wrhPriceList.get_discount1().compareTo(BigDecimal.ZERO) > 0) {
                        priceList.set_discount1(wrhPriceList.get_discount1());
                    }

                }
            }
        }




        /**
         * Callback order y order comparator to sort list
         *
         * @return method for set sort order for position list view
         */
        private Comparator<? super Lot> getOrderByComparator()
        {
            // Every pair compares as equal, and Collections.sort is stable, so sorting keeps the
            // order from the database and the filter while still triggering scrollToLot through
            // the adapter's sort.
            return new Comparator<Lot>()
            {
                @Override
                public int compare(Lot lhs, Lot rhs)
                {
                    return 0;
                }
            };
        }




        /**show datepicker dialog
         *
         * @param tvDate Date set to this textView if specified
         */
        private void showDatePicker(TextView tvDate) {

            // Opens at the date in the text when it parses as dd.MM.yyyy, otherwise at today;
            // unparseable text is logged. The chosen date is written back through
            // dateToTextViewString.
            Calendar calendar = Calendar.getInstance();
            if (tvDate != null && tvDate.getText() != null && !tvDate.getText().toString().trim().isEmpty()) {
                try
                {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvDate.getText().toString().trim());
                    calendar.setTime(date);
                }
                catch (ParseException e)
                {
                    Log.e("PDOLD showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
                    Calendar tempCalendar = Calendar.getInstance();
                    tempCalendar.set(year, monthOfYear, dayOfMonth);

                    Date setDate = tempCalendar.getTime();
                    if (tvDate != null) {
                        if (tvDate.getText() != null) {
                            tvDate.setText(CommonFunctions.dateToTextViewString(setDate));
                        }
                    }
                }

            };

            DatePickerFragmentSupport
                    .newInstance(listener, calendar)
                    .show(getActivity().getSupportFragmentManager(), "datePicker");

        }


        private void setLotDueDate(Lot lot, TextView tvLotDate) {
            // Blank text clears the lot's due date; text that fails to parse as dd.MM.yyyy is
            // reset to the lot's current due date, which stays unchanged.
            if (tvLotDate != null && tvLotDate.getText() != null && lot != null)
            {
                if (tvLotDate.getText().toString().trim().isEmpty()) {
                    lot.set_dueDate(null);
                } else {
                    try {
                        lot.set_dueDate(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvLotDate.getText().toString().trim()));
                    } catch (ParseException e) {
                        tvLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
                        e.printStackTrace();
                    }
                }

            }
        }

    }


    /**
     * Array adapter for LOTs listview list
     */
    private static class LOTsArrayAdapter extends ArrayAdapter<Lot> implements Filterable {
        private LayoutInflater inflater;
        private ArrayList<Lot> originalList;
        /**
         * Stays empty until the first filter publishes, so getLotIndex returns -1 before any
         * filtering.
         */
        private ArrayList<Lot> filteredItems = new ArrayList<>();
        private Filter filter;
        private PlaceholderFragment fragment;
        private Activity activity;
        /**
         * Shared by all rows, which works because only one row is touched at a time.
         */
        int prevColor = 0;


        public LOTsArrayAdapter(Activity myActivity, ArrayList<Lot> lotsList, PlaceholderFragment myFragment)
        {
            // The adapter holds its own copy of the items, and originalList is a second copy.
            // Filtering replaces only the adapter's items, so each search runs over the full list.
            super(myActivity, R.layout.lv_pos_doc_object_lot_details, R.id.lv_pos_doc_object_lot_details_tv_lot,
                    new ArrayList<>(lotsList));

            inflater = LayoutInflater.from(myActivity);
            fragment = myFragment;
            activity = myActivity;
            originalList = new ArrayList<>(lotsList);
        }

        /**
         * Get filter for this adapter
         *
         * @return filter for this adapter
         */
        @Override
        public Filter getFilter()
        {
            // Created lazily, so one filter instance serves the adapter for its whole life.
            if (filter == null)
            {
                filter = new LOTFilter();
            }
            return filter;
        }



        @Override
        public void sort (Comparator< ? super Lot> comparator){
            // Every sort, including the one in publishResults, is followed by a scroll to the
            // changed lot.
            super.sort(comparator);

            if(fragment != null)
                fragment.scrollToLot();
        }



        /**
         * Index within filteredItems with a case-insensitive match, or -1 for null or no match.
         */
        private int getLotIndex(String lot) {
            if (lot != null) {
                for(int i = 0; i < filteredItems.size(); i++){
                    if(filteredItems.get(i).get_lot().equalsIgnoreCase(lot)){
                        return i;
                    }
                }
            }

            return -1;
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            final Lot lot = getItem(position);
            TextView tvPosition, tvLOT, tvAmount, tvStock;
            LinearLayout llRowContainer;


            LOTViewHolder lotVH;


            // New rows are inflated and their views cached in a LOTViewHolder tag; recycled rows
            // reuse the cached views.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.lv_pos_doc_object_lot_details, parent, false);

                tvPosition = convertView.findViewById(R.id.lv_pos_doc_object_lot_details_tv_position);
                tvLOT = convertView.findViewById(R.id.lv_pos_doc_object_lot_details_tv_lot);
                tvAmount = convertView.findViewById(R.id.lv_pos_doc_object_lot_details_tv_amount);
                llRowContainer = convertView.findViewById(R.id.lv_pos_doc_object_lot_details_ll_container);
                tvStock = convertView.findViewById(R.id.lv_pos_doc_object_lot_details_tv_stock);



                lotVH = new LOTViewHolder();
                lotVH.set_tvPosition(tvPosition);
                lotVH.set_tvLot(tvLOT);
                lotVH.set_tvAmount(tvAmount);
                lotVH.set_tvStock(tvStock);
                lotVH.set_llRowContainer(llRowContainer);
                convertView.setTag(lotVH);

            } else {
                lotVH = (LOTViewHolder) convertView.getTag();

                tvPosition = lotVH.get_tvPosition();
                tvLOT = lotVH.get_tvLot();
                tvAmount = lotVH.get_tvAmount();
                tvStock = lotVH.get_tvStock();
                llRowContainer = lotVH.get_llRowContainer();
            }





            // Listeners are attached again on each bind, so they capture this row's lot rather
            // than one left over from a recycled row; a tap opens add or update.
            llRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.callAddNewOrUpdateLOT(lot);
                }
            });


            llRowContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // The row is highlighted on press and its previous colour restored on release
                    // or cancel. The ColorDrawable cast holds because each bind sets a colour
                    // background. Returning false lets click and long click still fire.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        prevColor = ((ColorDrawable) view.getBackground()).getColor();
                        view.setBackgroundColor(activity.getResources().getColor(android.R.color.holo_blue_dark));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.setBackgroundColor(prevColor);
                    }
                    return false;
                }
            });






            llRowContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Rows with a position animate out and ask to confirm the delete; returning
                    // true consumes the long click so the tap handler does not also open the lot.
                    if (lot.get_position() != null) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wh_inventory_push_left_out);
                        animation.setDuration(400);
                        view.startAnimation(animation);


                        fragment.callDeleteLOT(lot);
                    }

                    return true;
                }
            });


            // Rows without a position show "/"; a missing processed or stock value is shown as
            // "null" by String.valueOf.
            tvPosition.setText(lot.get_position() == null ? "/" : String.valueOf(lot.get_position().get_position()));
            tvLOT.setText(lot.get_lot());
            tvAmount.setText(String.valueOf(lot.get_processed()));

            tvStock.setText(String.valueOf(lot.get_stock()));

            // The background is reset on each bind so that a recycled row does not keep a
            // highlight.
            llRowContainer.setBackgroundColor(Color.TRANSPARENT);
            llRowContainer.setTag(lot);


            return convertView;
        }


        private class LOTFilter extends Filter
        {
            /**
             * Filter runs this on a worker thread. The constraint is lowercased and matched
             * anywhere in the lowercased lot text, so "ab" matches "XAB12"; an empty constraint
             * returns a copy of all lots.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                String prefix = constraint.toString().toLowerCase();

                if (prefix.length() == 0) {
                    ArrayList<Lot> list = new ArrayList<>(originalList);

                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<Lot> list = originalList;

                    int count = list.size();
                    ArrayList<Lot> nlist = new ArrayList<>(count);

                    String value;

                    for (int i = 0; i < count; i++) {

                        Lot pkmn = list.get(i);

                        value = pkmn.get_lot().toLowerCase();

                        if (value.contains(prefix)) {
                            nlist.add(pkmn);
                        }
                    }

                    results.values = nlist;
                    results.count = nlist.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {

                // A null result becomes an empty list, so the code below and getLotIndex always
                // have a list to work on.
                filteredItems = (ArrayList<Lot>) results.values;
                if (filteredItems == null) filteredItems = new ArrayList<>();

                if (fragment != null)
                    Collections.sort(filteredItems, fragment.getOrderByComparator());

                // The originalList reference is kept around clear and addAll, so it still points
                // at the unfiltered list for the next search.
                ArrayList<Lot> tmpList = originalList;
                clear();
                addAll(filteredItems);
                originalList = tmpList;

                if (fragment != null)
                    sort(fragment.getOrderByComparator());

                // An empty result invalidates the data set rather than only signalling a change.
                if (filteredItems.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        }

    }



    /**
     * view holder for LOTs list view
     */
    private static class LOTViewHolder
    {
        /**
         * Caches one row's views through setTag so that getView does not look them up again on
         * recycled rows.
         */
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
