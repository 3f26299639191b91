/*
 * Lets the user enter or change the amount, lot code, due date, price and five discounts of one
 * lot on a sale document position, and saves the result through the sale database layer. The
 * activity only routes input. Scans arrive as keyboard-wedge key events gathered in _scanBuffer,
 * from BarcodeScanService between onResume and onPause, or as a BARCODE_SCAN activity result, and
 * each goes to barcodeScannerFired, which adds barcode amounts to the fragment's weightFromCode.
 * The retained PlaceholderFragment, found by its tag, holds the lot and views; its Add and Set
 * paths run permissionChecks before saving and restore the lot from a clone when a check fails.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Hosts one PlaceholderFragment under the tag "SALE_DOC_LOT_DETAILS_INPUT" and turns key, menu and
 * scanner events into calls on it. The activity reads and writes the fragment's fields (lot, db,
 * multiInput, iasLotAmount and others) directly, so those members must keep package or
 * nested-class visibility.
 */
public class SaleDocLotDetailsInput extends AppCompatActivity {

    /**
     * Characters typed by a keyboard-wedge scanner, collected on key-down until Enter. It is
     * emptied after each dispatched scan, and by the fragment's clearScanBuffer whenever the
     * amount field gains focus.
     */
    String _scanBuffer = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to onBackPressed, so the caller still receives the
        // POSITION result built there.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Interception only runs while the global scan hook flag is on; otherwise every key event
        // takes the normal dispatch path.
        if(IFC.scanDispatchHookEnabled){
            int eventCode = event.getAction();

            if(eventCode == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();


                // Enter on key-down is swallowed while characters are buffered, so the end of a
                // scan is not delivered to the focused view; the scan itself is handled on the
                // matching key-up below.
                if(keyCode== KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        return true;
                    }
                }else {
                    // getUnicodeChar returns 0 for keys that produce no character, such as Shift,
                    // so only printable keys are appended. Passing the meta state keeps shifted
                    // letters in their case; for example key-downs for 4, 0, 0 and 1 build "4001".
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += String.valueOf((char)(event.getUnicodeChar(event.getMetaState())));
                    }
                }
            } else if (eventCode == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Key-up of Enter with buffered text ends a scan: the text goes to
                    // barcodeScannerFired and the buffer is reset so the next scan starts empty.
                    if(!_scanBuffer.isEmpty()) {
                        // kliči metodo
                        barcodeScannerFired(_scanBuffer);
                        _scanBuffer = "";
                        return true;
                    }else {
                        // An Enter with nothing buffered acts as the Add button, except while a
                        // MultiInput dialog is open; then the event falls through to the normal
                        // dispatch so the dialog gets it.
                        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LOT_DETAILS_INPUT");
                        if (fragment != null) {
                            if (fragment.multiInput != null && fragment.multiInput.isShowing()) {
                                // do nothing
                            } else {
                                fragment.btnOdpdAdd.performClick();
                                return true;
                            }
                        }
                    }
                }
            }

        }
        // Events not consumed above, including all of them when the hook flag is off, go through
        // the standard dispatch.
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_doc_lot_details_input);

        // The toolbar's title is shown in a separate TextView, so the action bar title is copied
        // into it and the built-in title is hidden.
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.assortment_group_selection);
            toolbar.setTitle(titleTextView, String.valueOf(getSupportActionBar().getTitle()));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on a fresh start; on recreation the fragment manager restores
        // the existing, retained instance, and adding another would leave two fragments under the
        // same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "SALE_DOC_LOT_DETAILS_INPUT")
                    .commit();
        }

        // The soft keyboard stays hidden on entry; values are entered through MultiInput dialogs
        // and scans.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale_doc_lot_details_input, menu);

        // The check mark mirrors the stored preference "amount_in_pack_on_lot", which the fragment
        // reads in onActivityCreated to prefill the amount with the product pack size.
        MenuItem menuItem = menu.findItem(R.id.action_amount_in_pack);
        menuItem.setChecked(CommonFunctions.PreferencesGetBoolean(this,"amount_in_pack_on_lot",false));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The fragment's db is created in onCreateView, so until then the null checks skip this
        // and the online check item keeps the state from the menu resource. This method only ever
        // enables the item.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LOT_DETAILS_INPUT");
        if (fragment != null) {
            if (fragment.db != null && fragment.docInfo != null) {
                if(fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, fragment.docInfo).getIValue()==1){
                    menu.findItem(R.id.action_online_lot_or_serial_check).setEnabled(true);
                }
            }
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The fragment may be null here, so only the paths that use it check for it.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LOT_DETAILS_INPUT");

        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            if (fragment != null) {
                fragment.showDocumentInfo();
            }
        } else if (id == R.id.action_amount_in_pack) {
            // Toggles both the check mark and the stored preference. The change only affects how
            // the amount is prefilled the next time the fragment runs onActivityCreated, not the
            // value shown now.
            if (item.isChecked()){
                item.setChecked(false);
                CommonFunctions.PreferencesPutBoolean(this,"amount_in_pack_on_lot", false);
            }else {
                item.setChecked(true);
                CommonFunctions.PreferencesPutBoolean(this,"amount_in_pack_on_lot", true);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Scanner callbacks are registered only while the activity is in the foreground; onPause
        // stops the service again, so the two calls must stay paired.
        BarcodeScanService.start(this, this::barcodeScannerFired);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BarcodeScanService.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A camera or external scanner result arrives under SCAN_RESULT and takes the same path as
        // hardware scans; a null intent, as on cancel, is ignored.
        if(requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN){
            if (intent != null) {
                barcodeScannerFired(intent.getStringExtra("SCAN_RESULT"));
            }
        }
    }

    /**
     * Also reached from the toolbar home button, the hardware back key and the fragment's Cancel
     * button. The lot's position, including any in-memory changes, is returned as POSITION with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LOT_DETAILS_INPUT");

        Intent intent = new Intent();
        intent.putExtra("POSITION", fragment.lot.get_position());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Applies one scanned code to the open lot. Codes are tried first with the custom Prealpi
     * parser, then as standard GS1, and otherwise as an EAN-13 code carrying weight, price or
     * quantity. A code counts for this screen only if its product matches the fragment's product.
     * Matching codes update the scan count, lot code, due date and the running amount in
     * weightFromCode; mismatches reset the amount field to that total and show a toast. Codes that
     * fit no format are ignored without a message.
     */
    private void barcodeScannerFired(String scannedCode) {

        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("SALE_DOC_LOT_DETAILS_INPUT");

        if (fragment != null) {

            boolean productFromGS1found = false;

            GS1 parsedGS1 = null;
            GS1Parser parser = new GS1Parser();

            //first test if the code is externally encoded by PrealpiParser
            parsedGS1 = parser.PrealpiCustomParser(scannedCode, new DbComm(getApplicationContext()), fragment.docInfo);
            // The standard GS1 parse only runs when the custom parser did not recognise the code.
            if (!parsedGS1.isGS1()) {
                parsedGS1 = parser.parse(scannedCode);
            }

            if(parsedGS1 != null && parsedGS1.isGS1()) {
                // The product is identified by GTIN when present, otherwise by the content field;
                // if both are empty the code carries no product and is accepted as belonging to
                // the current one.
                String productBarcode = "";
                if (parsedGS1.getGtin() != null) {
                    productBarcode = parsedGS1.getGtin();
                } else if(parsedGS1.getContent() != null){
                    productBarcode = parsedGS1.getContent();
                }
                if(!("".equals(productBarcode) )) {
                    // In this GS1 branch a barcode unknown to the database leaves
                    // productFromGS1found false and ends in the mismatch toast; only a known
                    // barcode whose first product has the same code as the fragment's product is
                    // accepted.
                    List<Product> product = fragment.db.getProductFromBarcode(productBarcode, fragment.docInfo);
                    if (product.size() > 0) {
                        if (fragment != null && fragment.product.get_code().equals(product.get(0).get_code())) {
                            productFromGS1found = true;
                        }
                    }
                }else {
                    productFromGS1found = true;
                }

                // number of scans logic
                boolean quantityInBarcode = false;
                // Scan counting only runs when the document's USE_NUMBER_OF_SCANS setting is 1.
                if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, fragment.docInfo).getIValue() == 1) {

                    // A GS1 code with a count but no GTIN and no content is read as a quantity of
                    // scans rather than as an amount of goods.
                    if (parsedGS1.isGS1() && parsedGS1.getGtin() == null && parsedGS1.getContent() == null && parsedGS1.getCount() != null) {
                        if (!parsedGS1.getCount().isEmpty()) {
                            quantityInBarcode = true;
                        }
                    }

                    if (quantityInBarcode) {
                        // A quantity code adds its count to the shown scan total, minus one if the
                        // previous scan already counted itself. For example, after a product scan
                        // the field shows 3 with actionViaScanner true; a quantity code with count
                        // 10 gives 3 + 10 - 1 = 12, and the flag is cleared.
                        fragment.lot.get_position().set_numberOfScans(Integer.parseInt(fragment.iiNumberOfScans.getText()) + Integer.parseInt(parsedGS1.getCount()) - ((fragment.actionViaScanner) ? (1) : (0)));
                        fragment.iiNumberOfScans.setText(String.format("%s", fragment.lot.get_position().get_numberOfScans()));
                        fragment.actionViaScanner = false;
                    } else {
                        // Any other GS1 scan counts as one scan and sets actionViaScanner, so a
                        // quantity code that follows replaces this single count instead of adding
                        // to it.
                        fragment.actionViaScanner = true;
                        fragment.lot.get_position().set_numberOfScans(Integer.parseInt(fragment.iiNumberOfScans.getText()) + 1);
                        fragment.iiNumberOfScans.setText(String.format("%s", fragment.lot.get_position().get_numberOfScans()));
                    }
                }

                if (parsedGS1.getLot() != null) {

                    // While the lot is not locked, a scanned lot code simply fills the lot field.
                    if (fragment.lockLotEdit == false) {
                        fragment.iiLot.setText(parsedGS1.getLot());
                    } else {
                        // With a locked lot, a different lot code, compared without case, rejects
                        // the whole scan: the amount field is reset to the running total and
                        // nothing is added. The scan count above has already been changed by then.
                        if (!(parsedGS1.getLot().toUpperCase(Locale.getDefault()).equals(fragment.lot.get_lot().toUpperCase(Locale.getDefault())))) {
                            Toast.makeText(this, getString(R.string.doc_position_details_lot_mismatch_message), Toast.LENGTH_LONG).show();
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                            return;
                        }
                    }
                }

                if (productFromGS1found) {
                    // Due dates from the barcode are applied only to a new lot; an existing lot
                    // keeps its stored date.
                    if (parsedGS1.getSerialDueDate() != null && fragment.lot.get_isNew()) {
                        fragment.iiLotDate.setText(CommonFunctions.dateToTextViewString(parsedGS1.getSerialDueDate()));

                        // Dates in the year 1900 get no expiry check. The helper returns null when
                        // no warning applies, which hides the banner; an orange key carries the
                        // days left for the title, and a red key means the lot has already
                        // expired.
                        if(parsedGS1.getSerialDueDate() != null && !CommonFunctions.isLotDateYear1900(parsedGS1.getSerialDueDate()) && fragment.product != null){
                            HashMap<Integer, Integer> colorAndDays = CommonFunctions.getColorAndDaysForLotExpirationDate(parsedGS1.getSerialDueDate(), fragment.product.get_lotDateExpiresWarning(), fragment.db);
                            if (colorAndDays != null) {
                                fragment.iiLotDateWarning.setVisibility(View.VISIBLE);
                                if(colorAndDays.containsKey(R.color.default_orange)){
                                    fragment.iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDays.get(R.color.default_orange)));
                                    fragment.iiLotDateWarning.setBackColor(R.color.default_orange);
                                } else if(colorAndDays.containsKey(R.color.default_red)){
                                    fragment.iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                                    fragment.iiLotDateWarning.setBackColor(R.color.default_red);
                                }
                            } else {
                                fragment.iiLotDateWarning.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Net weight and count are both added to the running total when present. For
                    // example, a total of 1.5 and a scan with net weight "0.75" show 2.25; a
                    // manual edit of the field is overwritten by the next scan, since the field is
                    // set from the total.
                    if (parsedGS1.getNetWeight() != null) {
                        fragment.weightFromCode = fragment.weightFromCode.add(new BigDecimal(parsedGS1.getNetWeight()));
                        fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                    }

                    // A count already used as a number of scans is not added to the amount.
                    if (parsedGS1.getCount() != null && quantityInBarcode == false) {
                        fragment.weightFromCode = fragment.weightFromCode.add(new BigDecimal(parsedGS1.getCount()));
                        fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                    }
                }
                else {
                    fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                    Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                }

            }
            else {
                // Codes that are not GS1 are tried as EAN-13 codes with weight, price or quantity,
                // looked up with the database.
                GS1EAN13WeightPriceQuantity bc = new GS1Parser().parseGS1EAN13CodeWeightPriceQuantity(scannedCode, fragment.db);
                if (bc.isMatch()) {
                    String barcodeCode = "";
                    if (bc.getCode() != null) {
                        barcodeCode = bc.getCode();
                    }
                    // Unlike the GS1 branch, a code whose product is not found in the database is
                    // accepted here; only a known product with a different code is rejected.
                    List<Product> product = fragment.db.getProductFromBarcode(barcodeCode, fragment.docInfo);
                    if (product.size() > 0) {
                        if (fragment != null && fragment.product.get_code().equals(product.get(0).get_code())) {
                            productFromGS1found = true;
                        }
                    } else {
                        productFromGS1found = true;
                    }

                    if (productFromGS1found) {
                        // The weight decoded from the code is added to the running total, and the
                        // amount field shows the new total.
                        fragment.weightFromCode = fragment.weightFromCode.add(bc.getWeight());
                        if (fragment.lot != null && fragment.lot.get_processed().compareTo(BigDecimal.ZERO) > 0) {
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        }else {
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        }
                    }else {
                        fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment{

        private LinearLayout llRootBottom;

        public Head head;
        public DocInfo docInfo;
        public Product product;
        /**
         * Every lot of this product already on the document, loaded in onActivityCreated.
         * searchForLOT looks in it without case, and getProcessedAmount sums it.
         */
        ArrayList<Lot> LOTsList ;
        /**
         * The lot under edit, from the LOT extra; onBtnAdd_Click may replace it with an existing
         * entry from LOTsList that has the same code.
         */
        private Lot lot;
        /**
         * Amount the caller parsed from the scan that opened this screen; when present it prefills
         * the amount field and seeds weightFromCode.
         */
        private String GS1ParsedAmount;
        /**
         * Amount expected on the position; it prices the position at start and, minus processed,
         * gives toProcessAmount.
         */
        public BigDecimal expectedAmount;
        /**
         * True when the screen was opened by a scan, or the last scan counted as one. It adds one
         * to the scan count shown at start and makes the next quantity code subtract that one
         * again.
         */
        private boolean actionViaScanner;
        /**
         * processed is the sum over LOTsList at start; toProcessAmount is expected minus
         * processed, floored at zero.
         */
        private BigDecimal processed,onStartProcessedAmount,toProcessAmount;

        private PriceListTransfer priceList;
        private MultiInput multiInput;
        /**
         * Running total of amounts taken from scanned barcodes; each accepted scan adds to it and
         * writes it into the amount field.
         */
        BigDecimal weightFromCode = BigDecimal.valueOf(0);
        /**
         * Code of the lot that was last saved, sent back to the caller as CHANGED_LOT after Add.
         */
        private String changedLot;

        private SaleDocPositionCommon saleCommon;
        private Activity activity;

        private CustomItemInfoView iiLot, iiLotDate, iiLotDateWarning, iiNumberOfScans, iiAmountInPack, iiSumAmount;
        private CustomItemAddSubtractView iasLotAmount;
        private CustomItemInfoView iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5;
        private Button btnOdpdCancel, btnOdpdSet, btnOdpdAdd;
        private DbComm db;
        /**
         * Set to true by FillLotDataToControls and by Add once an existing lot is found. While
         * set, scans cannot change the lot code, and a scan with another lot code is rejected.
         */
        boolean lockLotEdit = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);

            activity = getActivity();

            // head is only set here, so a retained instance that is created again keeps its values
            // and does not reread the extras. Without extras every field stays null, and later
            // steps that use lot fail.
            if (head == null) {

                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    lot = (Lot) extras.getSerializable("LOT");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    expectedAmount = (BigDecimal) extras.getSerializable("EXPECTED_POSITION_AMOUNT");
                    GS1ParsedAmount = extras.getString("GS1_PARSED_AMOUNT");
                    actionViaScanner = extras.getBoolean("ACTION_VIA_SCANNER");
                }else {
                    head = null;
                    docInfo = null;
                    lot = null;
                    expectedAmount = null;
                }
            }

            // The product comes from the lot's position; without a position it stays null and the
            // toolbar step below fails.
            if(lot != null && lot.get_position() != null) {
                product = lot.get_position().get_product();
            }

            if(getActivity() != null && docInfo != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null) {

                GarlenoToolbar toolbar = (GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar);
                TextView titleTextView = (TextView) getActivity().findViewById(R.id.toolbar_title);
                // The toolbar shows the product's full name; the subtitle is the product code,
                // followed for fixed assets by the asset serial in parentheses, for example "A100
                // (SN7)", or "A100 ()" when the serial is null.
                toolbar.setTitle(titleTextView, product.get_name_full());

                if (product.get_fixedAsset() == 1) {
                    toolbar.setSubtitle(((TextView) getActivity().findViewById(R.id.toolbar_subtitle)), product.get_code() + " (" + (product.get_fixedAssetSerial() == null ? ("") : (product.get_fixedAssetSerial())) + ")");
                } else {
                    toolbar.setSubtitle(((TextView) getActivity().findViewById(R.id.toolbar_subtitle)), product.get_code());
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Binds the views and creates db. Everything that reads document settings runs after
            // this; the activity's menu code and showDocumentInfo check for a null db because they
            // can run earlier.
            View rootView = inflater.inflate(R.layout.fragment_sale_lot_and_amount_input, container, false);

            iiLot = (CustomItemInfoView) rootView.findViewById(R.id.sale_lot_input_ii_lot);
            iiLotDate = (CustomItemInfoView) rootView.findViewById(R.id.sale_lot_amount_input_ii_lot_date);
            iiLotDateWarning = (CustomItemInfoView) rootView.findViewById(R.id.sale_lot_amount_input_ii_lot_date_warning);
            iasLotAmount = (CustomItemAddSubtractView) rootView.findViewById(R.id.sale_amount_input_ias_amount);
            iiSumAmount = (CustomItemInfoView) rootView.findViewById(R.id.sale_amount_input_ii_sum_amount);
            iiAmountInPack = (CustomItemInfoView) rootView.findViewById(R.id.sale_amount_input_ii_in_pack);
            iiNumberOfScans = (CustomItemInfoView) rootView.findViewById(R.id.sale_doc_position_details_ii_number_of_scans);

            iiOdpdPrice = rootView.findViewById(R.id.sale_doc_position_details_ii_price);
            iiOdpdDiscount = rootView.findViewById(R.id.sale_doc_position_details_ii_discount);
            iiOdpdDiscount2 = rootView.findViewById(R.id.sale_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = rootView.findViewById(R.id.sale_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = rootView.findViewById(R.id.sale_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = rootView.findViewById(R.id.sale_doc_position_details_ii_discount5);

            btnOdpdCancel = (Button) rootView.findViewById(R.id.sale_doc_position_details_btn_cancel);
            btnOdpdSet = (Button) rootView.findViewById(R.id.sale_doc_position_details_btn_set);
            btnOdpdAdd = (Button) rootView.findViewById(R.id.sale_doc_position_details_btn_add);

            llRootBottom = (LinearLayout) rootView.findViewById(R.id.sale_lot_and_amount_input_ll_root_bottom);

            // One DbComm per created view; it is used by all setting lookups, saves and the
            // activity's scan handling.
            db = new DbComm(getActivity());

            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            return rootView;
        }

        /**
         * Configures one discount field from two document settings. A permission value of 0 makes
         * it neither enabled nor focusable and gives it no listeners; otherwise a click opens a
         * non-negative MultiInput and a text listener caps the value. Visibility is separate: a
         * visibility value of 0 hides the field even when editing is allowed.
         */
        private void setDiscountVisibilityAndPermissions(CustomItemInfoView discount, int visibilityFlag, int permissionFlag) {
            if (db.getDocSetting(permissionFlag, docInfo).getIValue() == 0) {
                discount.setEnabled(false);
                discount.setFocusable(false);
            }else {
                // The check on multiInput keeps a second dialog from opening while one is shown;
                // the same guard is used on every field that opens a dialog.
                discount.setOnClickListener((View view) -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        // do nothing
                    } else {
                        BigDecimal fillValue = BigDecimal.ZERO;
                        if(discount.getText() != null){
                            fillValue = CommonFunctions.newBigDecimal(discount.getText());
                        }

                        // Accepting a discount marks the position's price as manually modified; a
                        // null input, such as a lone "." or "-", clears the field to "".
                        multiInput = new MultiInput(activity, fillValue, input -> {
                            lot.get_position().set_priceManuallyModified(1);
                            discount.setText((input != null ? (input.toPlainString()) : ("")));
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });
                // Values above 100 are reset to 100; for example 150 becomes "100". The setText
                // here fires this listener again, and since 100 is not greater than 100 the second
                // call changes nothing.
                discount.addTextChangedListener(s -> {
                    if (discount.getText() != null && discount.getText().trim().isEmpty() == false) {
                        BigDecimal newDiscount = CommonFunctions.newBigDecimal(discount.getText().trim());
                        if (newDiscount != null && newDiscount.compareTo(new BigDecimal("100")) == 1) {
                            discount.setText(String.valueOf(100));
                        }
                    }
                });
            }
            if(db.getDocSetting(visibilityFlag, docInfo).getIValue() == 0){
                discount.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // saleCommon needs head and docInfo from onCreate and does the price recalculation
            // used by this method, recalculatePrice and the save paths.
            saleCommon = new SaleDocPositionCommon(getActivity(), head, docInfo);

            // Focusing the amount field empties the activity's scan buffer, so characters gathered
            // before do not join the next scan.
            iasLotAmount.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus){
                    clearScanBuffer();
                }
            });

            // Focus moves to the amount field after the date picker is opened.
            iiLotDate.setOnClickListener((View view) -> {
                showDatePicker(iiLotDate);
                iasLotAmount.requestFocus();
            });

            // TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT equal to 1 makes the due date read-only.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue()==1){
                iiLotDate.setEnabled(false);
            }


            // Without SHOW_RETAIL_PRICE the lower area holding price and discounts is hidden;
            // checkIfPriceAllowed also only checks the price when this setting is 1.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue()==0){
                llRootBottom.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setFocusable(false);
            }

            // The primary currency symbol, when set, is shown beside the price.
            String additionalInfoForPrice = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if(additionalInfoForPrice != null && additionalInfoForPrice.isEmpty() == false) {
                iiOdpdPrice.setAdditionalInfo(additionalInfoForPrice);
            }

            // The position is first priced for the expected amount; the result fills price and
            // discounts only where the position has no stored values.
            saleCommon.recalculatePrice(lot.get_position(), expectedAmount);

            // A stored price2 is shown as is. Otherwise price and discounts come from the price
            // list found, if any; with IGNORE_DISCOUNT_ON_POSITION set to 1 the discounts the
            // position lacks are blanked instead.
            if(lot.get_position().get_price2() == null) {
                if (saleCommon.getRecalculatedPrice().get_priceList() != null) {
                    if (lot.get_position().get_price2() == null && saleCommon.getRecalculatedPrice().get_price() != null) {
                        iiOdpdPrice.setText(saleCommon.getRecalculatedPrice().get_price());
                    }
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                        if (lot.get_position().get_discount() == null) {
                            iiOdpdDiscount.setText("");
                        }
                        if (lot.get_position().get_discount2() == null) {
                            iiOdpdDiscount2.setText("");
                        }
                        if (lot.get_position().get_discount3() == null) {
                            iiOdpdDiscount3.setText("");
                        }
                        if (lot.get_position().get_discount4() == null) {
                            iiOdpdDiscount4.setText("");
                        }
                        if (lot.get_position().get_discount5() == null) {
                            iiOdpdDiscount5.setText("");
                        }
                    } else {
                        if (lot.get_position().get_discount() == null && saleCommon.getRecalculatedPrice().get_discount1() != null) {
                            iiOdpdDiscount.setText(saleCommon.getRecalculatedPrice().get_discount1());
                        }
                        if (lot.get_position().get_discount2() == null && saleCommon.getRecalculatedPrice().get_discount2() != null) {
                            iiOdpdDiscount2.setText(saleCommon.getRecalculatedPrice().get_discount2());
                        }
                        if (lot.get_position().get_discount3() == null && saleCommon.getRecalculatedPrice().get_discount3() != null) {
                            iiOdpdDiscount3.setText(saleCommon.getRecalculatedPrice().get_discount3());
                        }
                        if (lot.get_position().get_discount4() == null && saleCommon.getRecalculatedPrice().get_discount4() != null) {
                            iiOdpdDiscount4.setText(saleCommon.getRecalculatedPrice().get_discount4());
                        }
                        if (lot.get_position().get_discount5() == null && saleCommon.getRecalculatedPrice().get_discount5() != null) {
                            iiOdpdDiscount5.setText(saleCommon.getRecalculatedPrice().get_discount5());
                        }
                    }
                }
            }else {
                iiOdpdPrice.setText(String.valueOf(lot.get_position().get_price2()));
            }

            // Shows processed against stock for this lot, for example "4/10".
            iiSumAmount.setText(String.format(("%s/%s"),lot.get_processed().toPlainString(), lot.get_stock().toPlainString()));

            if(product != null && iiAmountInPack != null){
                // Pack size is overridePack when set, else productPack, else 1; for example with
                // no override and a pack of 6 the field shows "6".
                BigDecimal packSize = (product.get_overridePack()!=null?(new BigDecimal(product.get_overridePack())):((product.get_productPack()!=null)?(product.get_productPack()):(BigDecimal.ONE)));
                iiAmountInPack.setText(packSize.toPlainString());
            }

            // The lot list must be loaded before searchForLOT and getProcessedAmount, which both
            // read LOTsList.
            LOTsList = db.getSale().getAllSaleLOTsDetails(head, product, docInfo);

            Lot inputLOT = searchForLOT(lot.get_lot());

            // if lot_dueDate != null ==> fill lot controls
            if(inputLOT != null && inputLOT.get_dueDate() != null){
                lot.set_dueDate(inputLOT.get_dueDate());
                FillLotDataToControls();
            } else {
                if(lot.get_lot().isEmpty()) {
                    iiLot.requestFocus();
                }else {
                    FillLotDataToControls();
                }
            }

            // For example expected 10 and processed 7 give 3 still to process; expected 5 and
            // processed 7, or no expected amount, give 0.
            processed = getProcessedAmount(LOTsList);
            onStartProcessedAmount = processed;
            toProcessAmount = (expectedAmount!=null&&(expectedAmount.subtract(processed).compareTo(BigDecimal.ZERO) > 0))?expectedAmount.subtract(processed):(BigDecimal.ZERO);

            // The amount is prefilled in this order: the amount parsed from the opening scan, then
            // the product pack when the menu option is on, then, when
            // ENABLE_FILL_EXPECTED_AMOUNT_ON_PICKING is 1 and something remains, the fill amount
            // chosen below; when nothing remains the field shows 0.
            if(GS1ParsedAmount != null){
                iasLotAmount.setText(GS1ParsedAmount);
                weightFromCode = new BigDecimal(GS1ParsedAmount);

            } else{
                //auto amounts only when productPack is set and setting "amount_in_pack_on_lot" is selected from menu
                if(product.get_productPack() != null && CommonFunctions.PreferencesGetBoolean(this.getActivity(),"amount_in_pack_on_lot", false)== true){
                    iasLotAmount.setText(product.get_productPack().toPlainString());
                }
                else if (expectedAmount != null && (toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 1) &&
                    db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_FILL_EXPECTED_AMOUNT_ON_PICKING, docInfo).getIValue() == 1) {

                    // From a source warehouse, stock below what remains limits the fill; for
                    // example 3 remaining and 2 in stock give 2. Otherwise the lot's own expected
                    // amount is used when any lot has one above zero, and the remaining amount
                    // when none does.
                    if (head.get_sourceWarehouseCode() != null && lot.get_stock() != null && lot.get_stock().compareTo(toProcessAmount) == -1) {
                        iasLotAmount.setText(lot.get_stock().toPlainString());
                    } else {
                        if (isExpectedAmountOnLOTs(LOTsList)) {
                            iasLotAmount.setText(lot.get_expected().toPlainString());
                        } else {
                            iasLotAmount.setText(toProcessAmount.toPlainString());
                        }
                    }
                }
                else if(toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 0){
                    iasLotAmount.setText(BigDecimal.ZERO.toPlainString());
                }
            }


            // Set only updates an existing row, because setAmountAndFinish calls
            // updateSaleLOTorSerial, so it is switched off for a new lot.
            if (lot.get_isNew()) {
                btnOdpdSet.setEnabled(false);
                btnOdpdSet.setFocusable(false);
                btnOdpdSet.setFocusableInTouchMode(false);
                btnOdpdSet.setClickable(false);
            } else {
                btnOdpdSet.setEnabled(true);
            }

            btnOdpdAdd.setOnClickListener(view -> onBtnAdd_Click());

            btnOdpdSet.setOnClickListener(view -> onBtnSet_Click());

            // Cancel goes through the activity's onBackPressed and returns the position without
            // saving.
            btnOdpdCancel.setOnClickListener(view -> {
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
            });

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 0) {
                // visibility GONE
                iiNumberOfScans.setVisibility(View.GONE);
            } else {
                // The shown count is the stored number of scans plus one when the screen was
                // opened by a scan, which counts that opening scan. It is written to the position
                // only by Add and Set.
                iiNumberOfScans.setText(String.format("%s", (lot.get_position().get_numberOfScans() + ((actionViaScanner) ? (1) : (0)))));
                iiNumberOfScans.setOnClickListener(view -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        // do nothing
                    } else {
                        BigDecimal fillValue = BigDecimal.ONE;
                        if(iiNumberOfScans.getText() != null){
                            fillValue = CommonFunctions.newBigDecimal(iiNumberOfScans.getText());
                        }

                        // Scan counts are entered as whole numbers; a null input clears the field,
                        // and Add and Set then skip the empty value.
                        multiInput = new MultiInput(getActivity(), fillValue, input -> iiNumberOfScans.setText((input != null ? (input.toPlainString()) : (""))));
                        multiInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        multiInput.show();
                    }
                });
            }


            // FillLotDataToControls earlier in this method may have set lockLotEdit, in which case
            // the lot field is disabled and gets no click listener.
            if (lockLotEdit == false) {
                iiLot.setOnClickListener(view -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        // do nothing
                    } else {
                        // The lot code is free text; a null input clears the field.
                        multiInput = new MultiInput(getActivity(), "", iiLot.getText(), input -> {
                            iiLot.setText((input == null ? ("") : (input)));
                        });
                        multiInput.show();
                    }
                });
            } else {
                iiLot.setEnabled(false);
            }

            iasLotAmount.setOnClickListener(view -> {
                if (multiInput != null && multiInput.isShowing()) {
                    // do nothing
                } else {

                    BigDecimal fillValue = BigDecimal.ONE;
                    if(iasLotAmount.getText() != null) {
                        fillValue = iasLotAmount.getText();
                    }

                    // Accepting an amount also reprices the position for the lot's processed
                    // amount plus the input; for example processed 4 and input 2 price it for 6.
                    multiInput = new MultiInput(getActivity(), fillValue, input -> {
                        // A lone "." or "-" (null) keeps the amount: the "" written for it threw
                        // when the field was read (this row, Set, Add).
                        if (input != null) {
                            iasLotAmount.setText(input.toPlainString());
                            BigDecimal newProcessed = (lot.get_processed() != null ? lot.get_processed() : BigDecimal.ZERO);
                            newProcessed = newProcessed.add(input);
                            recalculatePrice(newProcessed);
                        }
                    });

                    multiInput.show();
                }

            });

            // Manual price entry is only possible when ALLOW_TO_CHANGE_RETAIL_PRICE is 1, and
            // marks the position's price as manually modified.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 1) {
                iiOdpdPrice.setOnClickListener(view -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        // do nothing
                    } else {
                        BigDecimal fillValue = BigDecimal.ZERO;
                        if(iiOdpdPrice.getText() != null){
                            fillValue = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());
                        }

                        multiInput = new MultiInput(getActivity(), fillValue, input -> {
                            lot.get_position().set_priceManuallyModified(1);
                            iiOdpdPrice.setText((input != null ? (input.toPlainString()) : ("")));
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });
            } else {
                iiOdpdPrice.setEnabled(false);
            }

            // Kept from the recalculation done earlier in this method; the discount defaults below
            // use it.
            priceList = saleCommon.getRecalculatedPrice().get_priceList();

            // This overwrites the discount values set earlier in this method. With
            // IGNORE_DISCOUNT_ON_POSITION at 1 all fields are blanked; otherwise each field shows
            // the position's own discount, else the price list's, else 0.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");
            } else {
                iiOdpdDiscount.setText(String.valueOf((lot.get_position().get_discount() == null) ? ((priceList != null && priceList.get_discount1() != null) ? (priceList.get_discount1()) : (BigDecimal.ZERO)) : (lot.get_position().get_discount())));
                iiOdpdDiscount2.setText(String.valueOf((lot.get_position().get_discount2() == null) ? ((priceList != null && priceList.get_discount2() != null) ? (priceList.get_discount2()) : (BigDecimal.ZERO)) : (lot.get_position().get_discount2())));
                iiOdpdDiscount3.setText(String.valueOf((lot.get_position().get_discount3() == null) ? ((priceList != null && priceList.get_discount3() != null) ? (priceList.get_discount3()) : (BigDecimal.ZERO)) : (lot.get_position().get_discount3())));
                iiOdpdDiscount4.setText(String.valueOf((lot.get_position().get_discount4() == null) ? ((priceList != null && priceList.get_discount4() != null) ? (priceList.get_discount4()) : (BigDecimal.ZERO)) : (lot.get_position().get_discount4())));
                iiOdpdDiscount5.setText(String.valueOf((lot.get_position().get_discount5() == null) ? ((priceList != null && priceList.get_discount5() != null) ? (priceList.get_discount5()) : (BigDecimal.ZERO)) : (lot.get_position().get_discount5())));
            }

            // A click on the value of the add/subtract view opens a dialog too; a null input
            // leaves the amount unchanged, and this path does not reprice.
            this.iasLotAmount.setOnValueClickedListener(input -> {
                if (multiInput != null && multiInput.isShowing()) {
                    // do nothing
                } else {
                    BigDecimal fillValue = BigDecimal.ZERO;
                    if(iasLotAmount.getText() != null){
                        fillValue = CommonFunctions.newBigDecimal(iasLotAmount.getText().toString());
                    }

                    multiInput = new MultiInput(getActivity(), fillValue, i -> { if (i != null) { iasLotAmount.setText((i.toPlainString().trim())); } });
                    multiInput.show();
                }
            });
        }

        /**
         * Shows the lot's code and due date, updates the expiry banner the same way scans do, then
         * locks the lot field and moves focus to the amount. Callers rely on it setting
         * lockLotEdit.
         */
        private void FillLotDataToControls() {
            iiLot.setText(lot.get_lot());
            if (lot.get_dueDate() != null){
                iiLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));

                if(lot.get_dueDate() != null && !CommonFunctions.isLotDateYear1900(lot.get_dueDate()) && product != null){
                    HashMap<Integer, Integer> colorAndDays = CommonFunctions.getColorAndDaysForLotExpirationDate(lot.get_dueDate(), product.get_lotDateExpiresWarning(), db);
                    if (colorAndDays != null) {
                        iiLotDateWarning.setVisibility(View.VISIBLE);
                        if(colorAndDays.containsKey(R.color.default_orange)){
                            iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDays.get(R.color.default_orange)));
                            iiLotDateWarning.setBackColor(R.color.default_orange);
                        } else if(colorAndDays.containsKey(R.color.default_red)){
                            iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                            iiLotDateWarning.setBackColor(R.color.default_red);
                        }
                    } else {
                        iiLotDateWarning.setVisibility(View.GONE);
                    }
                }
            }

            // Removing focus and clicks keeps the locked lot code from being edited in addition to
            // the lockLotEdit flag.
            iiLot.setFocusable(false);
            iiLot.setFocusableInTouchMode(false);
            iiLot.setClickable(false);

            lockLotEdit = true;
            iasLotAmount.requestFocus();
            iasLotAmount.requestFocusFromTouch();
        }

        /**
         * Set replaces the lot's processed amount with the entered one, while Add adds to it. The
         * scan count is copied to the position first. A lot with nothing processed is saved at
         * once; otherwise an entry of zero needs confirmation in a dialog, with a warning sound.
         */
        private void onBtnSet_Click() {

            if (iiNumberOfScans.getText() != null && iiNumberOfScans.getText().length() > 0) {
                lot.get_position().set_numberOfScans(Integer.parseInt(iiNumberOfScans.getText()));
            }

            if ("".equals(iasLotAmount.getText())){
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            } else {
                // BigDecimal.equals also compares scale, so a processed amount of 0.000 does not
                // take this branch and goes through the zero check below instead.
                if(lot.get_processed().equals(BigDecimal.ZERO)){
                    // then just go on
                    setAmountAndFinish(iasLotAmount, iiLotDate, lot);
                }else {
                    // check if value is 0
                    if (iasLotAmount.getText() != null && iasLotAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) != 0) {
                        // do like this if entered value is not 0
                        setAmountAndFinish(iasLotAmount, iiLotDate, lot);
                    } else {
                        // warning popup
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);

                        // Confirming calls setAmountAndFinish, which closes the screen on success
                        // and returns false when a check or the update fails.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                                .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                                    if (!setAmountAndFinish(iasLotAmount, iiLotDate, lot)) {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k2), Toast.LENGTH_LONG).show();
                                    }

                                }).setNegativeButton(R.string.cancel, null).show();
                    }
                }
            }
        }

        /**
         * Add increases the lot's processed amount by the entered one, for example 4 plus 2 gives
         * 6, then checks and saves. The scan count, lot code and due date are copied from the form
         * first. Failed checks restore the lot from a clone made before the change; a successful
         * save returns CHANGED_LOT and closes the screen.
         */
        private void onBtnAdd_Click() {

            if (iasLotAmount.getText() != null) {
                if (iiNumberOfScans.getText() != null && iiNumberOfScans.getText().length() > 0) {
                    lot.get_position().set_numberOfScans(Integer.parseInt(iiNumberOfScans.getText()));
                }

                // Only a new lot takes its code from the lot field, trimmed.
                if (lot.get_isNew()) {
                    if (iiLot != null && iiLot.getText() != null) {
                        lot.set_lot(iiLot.getText().trim());
                    }
                }
                setLotDueDate(lot, iiLotDate);

                // An unlocked lot whose code matches an existing lot is replaced by that lot, so
                // the amount is added to the existing entry; the form is refilled and locked.
                if (lockLotEdit == false) {
                    Lot inputLOT = searchForLOT(lot.get_lot());
                    if (inputLOT != null) {
                        lot = inputLOT;
                        lockLotEdit = true;
                        FillLotDataToControls();
                    }
                }

                BigDecimal enteredAmount = iasLotAmount.getText();
                BigDecimal newProcessed = lot.get_processed().add(enteredAmount);

                // missing lot, or negative amount while negative amounts are not enabled --> don't proceed
                if (lot.get_lot() == null || "".equals(lot.get_lot()) ||
                        (enteredAmount.compareTo(BigDecimal.ZERO) < 0 &&
                                db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() != 1)) {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_missing_info), Toast.LENGTH_LONG).show();
                } else {
                    // The clone holds the lot as it was, so permissionChecks failing can undo
                    // set_processed and the price changes below.
                    Lot lot2Backup = new Lot();
                    lot2Backup.cloneLot(lot);

                    lot.set_processed(newProcessed);
                    // Prices are recalculated for the new total before the form values are written
                    // to the position, so the price list passed below matches that total.
                    recalculatePrice(newProcessed);

                    CommonFunctions.updatePriceAndDiscountOnPosition(lot.get_position(), docInfo, saleCommon.getRecalculatedPrice().get_priceList(),
                            (iiOdpdPrice != null) ? (iiOdpdPrice.getText()) : (null),
                            (iiOdpdDiscount != null) ? (iiOdpdDiscount.getText()) : (null),
                            (iiOdpdDiscount2 != null) ? (iiOdpdDiscount2.getText()) : (null),
                            (iiOdpdDiscount3 != null) ? (iiOdpdDiscount3.getText()) : (null),
                            (iiOdpdDiscount4 != null) ? (iiOdpdDiscount4.getText()) : (null),
                            (iiOdpdDiscount5 != null) ? (iiOdpdDiscount5.getText()) : (null),
                            db);


                    // Checks get the new total and the entered amount separately: negative, zero
                    // and pack rules use the total, the stock rule uses the entered change.
                    if(permissionChecks(newProcessed, enteredAmount, lot.get_position().get_product().get_productPack(),lot)){

                        boolean saved = false;
                        // A new lot is inserted and an existing one is updated; a failed save
                        // shows a toast and stays on the screen.
                        if (lot.get_isNew()) {
                            if (db.getSale().insertNewSaleLOTorSerial(lot.get_position(), head, docInfo)) {
                                changedLot = lot.get_lot();
                                saved = true;
                                Intent intent = new Intent();
                                intent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.sale_doc_object_lot_details_insert_error_message), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (db.getSale().updateSaleLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                                changedLot = lot.get_lot();
                                saved = true;
                                Intent intent = new Intent();
                                intent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_updating_type_k_add), Toast.LENGTH_LONG).show();
                            }
                        }

                        // finish() does not return early, so the scan count is written here, but
                        // only after a successful save.
                        if (saved && db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 1) {
                            db.getSale().updateNumberOfScansForProduct(lot.get_position(), head);
                        }
                    }else {
                        // Undoes the processed amount and position changes made above when a check
                        // fails.
                        lot.cloneLot(lot2Backup);
                    }
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Prices the position for the given quantity and writes the result to the form. Fields
         * change only when a price list is found, and a null price or discount leaves its field as
         * it was; with IGNORE_DISCOUNT_ON_POSITION at 1 all discounts are blanked.
         */
        private void recalculatePrice(BigDecimal newProcessed) {
            saleCommon.recalculatePrice(lot.get_position(), newProcessed);

            if (saleCommon.getRecalculatedPrice().get_priceList() != null) {
                if (saleCommon.getRecalculatedPrice().get_price() != null) {
                    iiOdpdPrice.setText(saleCommon.getRecalculatedPrice().get_price());
                }
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                    iiOdpdDiscount.setText("");
                    iiOdpdDiscount2.setText("");
                    iiOdpdDiscount3.setText("");
                    iiOdpdDiscount4.setText("");
                    iiOdpdDiscount5.setText("");
                } else {
                    if (saleCommon.getRecalculatedPrice().get_discount1() != null) {
                        iiOdpdDiscount.setText(saleCommon.getRecalculatedPrice().get_discount1());
                    }
                    if (saleCommon.getRecalculatedPrice().get_discount2() != null) {
                        iiOdpdDiscount2.setText(saleCommon.getRecalculatedPrice().get_discount2());
                    }
                    if (saleCommon.getRecalculatedPrice().get_discount3() != null) {
                        iiOdpdDiscount3.setText(saleCommon.getRecalculatedPrice().get_discount3());
                    }
                    if (saleCommon.getRecalculatedPrice().get_discount4() != null) {
                        iiOdpdDiscount4.setText(saleCommon.getRecalculatedPrice().get_discount4());
                    }
                    if (saleCommon.getRecalculatedPrice().get_discount5() != null) {
                        iiOdpdDiscount5.setText(saleCommon.getRecalculatedPrice().get_discount5());
                    }
                }
            }
        }

        /**
         * The fragment is only hosted by SaleDocLotDetailsInput, so the cast gives access to its
         * scan buffer.
         */
        private void clearScanBuffer() {
            SaleDocLotDetailsInput parentActivity = ((SaleDocLotDetailsInput)getActivity());
            parentActivity._scanBuffer = "";
        }

        /**
         * Makes the entered amount the lot's new processed amount and saves it with an update. The
         * change, entered minus old processed, is what the stock check sees; for example processed
         * 5 and field 3 give a change of -2 and a new total of 3. Returns true after saving and
         * closing, and false when a check or the update fails.
         */
        private boolean setAmountAndFinish(CustomItemAddSubtractView iasLotAmount, CustomItemInfoView iiLotDate, Lot lot2Update) {

            // A null or zero field is written as "0"; whether zero is accepted is left to
            // isZeroAmountAllowed in permissionChecks.
            if (iasLotAmount.getText() == null || iasLotAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0) {
                // if this zero is not allowed then this should be handled elsewhere
                iasLotAmount.setText("0");
            }

            BigDecimal changeAmount = iasLotAmount.getText().subtract(lot2Update.get_processed());
            BigDecimal newProcessedAmount = iasLotAmount.getText();

            setLotDueDate(lot2Update, iiLotDate);

            // The clone is taken after the due date is applied, so a failed check keeps the new
            // date but undoes the amount and price changes.
            Lot lot2Backup = new Lot();
            lot2Backup.cloneLot(lot2Update);

            lot2Update.set_processed(newProcessedAmount);
            recalculatePrice(newProcessedAmount);

            CommonFunctions.updatePriceAndDiscountOnPosition(lot2Update.get_position(), docInfo, saleCommon.getRecalculatedPrice().get_priceList(),
                    (iiOdpdPrice != null) ? (iiOdpdPrice.getText()) : (null),
                    (iiOdpdDiscount != null) ? (iiOdpdDiscount.getText()) : (null),
                    (iiOdpdDiscount2 != null) ? (iiOdpdDiscount2.getText()) : (null),
                    (iiOdpdDiscount3 != null) ? (iiOdpdDiscount3.getText()) : (null),
                    (iiOdpdDiscount4 != null) ? (iiOdpdDiscount4.getText()) : (null),
                    (iiOdpdDiscount5 != null) ? (iiOdpdDiscount5.getText()) : (null),
                    db);

            if(permissionChecks(newProcessedAmount, changeAmount, lot2Update.get_position().get_product().get_productPack(),lot2Update)){
                if (db.getSale().updateSaleLOTorSerial(lot2Update.get_position(), head, docInfo).is_success()) {
                    changedLot = lot2Update.get_lot();
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 1) {
                        db.getSale().updateNumberOfScansForProduct(lot2Update.get_position(), head);
                    }
                    // Unlike Add, Set returns RESULT_OK without a CHANGED_LOT extra.
                    getActivity().setResult(Activity.RESULT_OK, new Intent());
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }else {
                lot2Update.cloneLot(lot2Backup);
                return false;
            }
        }

        /**
         * An empty date field clears the lot's due date; text in dd.MM.yyyy form is parsed with
         * Locale.US, so for example "05.03.2024" gives 5 March 2024. Text that does not parse
         * leaves the lot's date and resets the field to it.
         */
        private void setLotDueDate(Lot lot2Update, CustomItemInfoView iiLotDate) {
            if (iiLotDate != null && iiLotDate.getText() != null && lot2Update != null) {
                if (iiLotDate.getText().trim().isEmpty()) {
                    lot2Update.set_dueDate(null);
                } else {
                    try {
                        Date dueDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiLotDate.getText().trim());
                        lot2Update.set_dueDate(dueDate);
                    } catch (ParseException e) {
                        iiLotDate.setText(CommonFunctions.dateToTextViewString(lot2Update.get_dueDate()));
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * True as soon as any lot has an expected amount above zero; an empty list gives false.
         */
        public boolean isExpectedAmountOnLOTs(List<Lot> lots) {
            for (Lot lot : lots) {
                if (lot.get_expected() != null && lot.get_expected().compareTo(BigDecimal.ZERO) > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sums the processed amounts of the given lots, skipping nulls; a null list gives zero. It
         * also stores, in the private preferences file PROCESSED_AMOUNT_FOR_PACKAGE, the sum minus
         * the first sum this instance saw, cleared before writing; the first call stores 0. The
         * value is kept as a float, so it can lose precision.
         */
        private BigDecimal getProcessedAmount(ArrayList<Lot> LOTs) {
            BigDecimal processedAmount = BigDecimal.ZERO;

            if (LOTs != null) {
                for (Lot processedLoT : LOTs) {
                    if (processedLoT.get_processed() != null) {
                        processedAmount = processedAmount.add(processedLoT.get_processed());
                    }
                }
            }

            if(onStartProcessedAmount == null){
                onStartProcessedAmount = processedAmount;
            }

            try {
                String processedAmountForPackage = "PROCESSED_AMOUNT_FOR_PACKAGE";
                SharedPreferences settings = getActivity().getSharedPreferences(processedAmountForPackage, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.putFloat(processedAmountForPackage, processedAmount.subtract(onStartProcessedAmount).floatValue());
                editor.apply();
            } catch (Exception e) {
                Log.e("getProcessedAmount", e.getMessage());
            }

            return processedAmount;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Opens a date picker starting at the date in the field, or today when the field is empty
         * or does not parse. The chosen date is written back and the expiry banner is refreshed;
         * the time of day is taken from the current clock.
         */
        private void showDatePicker(CustomItemInfoView dueDate) {
            Calendar c = Calendar.getInstance();
            if (dueDate != null && dueDate.getText() != null && dueDate.getText().trim().isEmpty() == false) {
                try {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(dueDate.getText().trim());
                    c.setTime(date);
                } catch (ParseException e) {
                    Log.e("SDOLD showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerFragmentSupport dest = DatePickerFragmentSupport.newInstance((view, year, month, day) -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);

                Date date = calendar.getTime();
                if (dueDate != null && dueDate.getText() != null) {
                    dueDate.setText(CommonFunctions.dateToTextViewString(date));

                    HashMap<Integer, Integer> colorAndDays = CommonFunctions.getColorAndDaysForLotExpirationDate(date, product.get_lotDateExpiresWarning(), db);
                    if (colorAndDays != null) {
                        iiLotDateWarning.setVisibility(View.VISIBLE);
                        if(colorAndDays.containsKey(R.color.default_orange)){
                            iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDays.get(R.color.default_orange)));
                            iiLotDateWarning.setBackColor(R.color.default_orange);
                        } else if(colorAndDays.containsKey(R.color.default_red)){
                            iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                            iiLotDateWarning.setBackColor(R.color.default_red);
                        }
                    } else {
                        iiLotDateWarning.setVisibility(View.GONE);
                    }
                }
            }, c);

            dest.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * When the product's warning period is above zero, rejects with an alert a date in the
         * past or fewer whole days ahead than that period; for example a period of 10 and a date
         * 7.9 days ahead give 7 days and false. Any exception is printed and the date accepted.
         */
        private boolean getDayForLotExpiration(Date selectedDate) {
            try {
                //pogledamo, ali je nastavitev nastavljena
                if(product.get_lotDateExpiresWarning() > 0){
                    Date currentDate = Calendar.getInstance().getTime();
                    //preverimo, ali je izbrani datum večji od trenutnega
                    long diff = selectedDate.getTime() - currentDate.getTime();
                    if(currentDate.getTime() > selectedDate.getTime()){
                        CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
                        return false;
                    }
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    if(diffDays < product.get_lotDateExpiresWarning()){
                        CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Runs the checks in a fixed order: negative, zero, pack multiple, stock, price. The first
         * one that fails shows its own message and stops the rest, so at most one message appears
         * per attempt.
         */
        private boolean permissionChecks(BigDecimal newProcessedAmount, BigDecimal enteredAmount, BigDecimal productPackageAmount, Lot lot2Update) {

            if (isNegativeAmountAllowed(newProcessedAmount)) {
                if (isZeroAmountAllowed(newProcessedAmount)) {
                    if(checkExactPackageAmount(newProcessedAmount,productPackageAmount)){
                        if(isAmountPermissibleIfNegativeStockNotAllowed(enteredAmount,lot2Update)){

                            if(checkIfPriceAllowed(lot2Update.get_position())){
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Fails only for a negative amount when ALLOW_NEGATIVE_AMOUNT_INPUT is 0; for example
         * processed 5 plus an entry of -7 gives -2, which is rejected with a dialog.
         */
        private boolean isNegativeAmountAllowed(BigDecimal amount) {
            boolean testResult = true;
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 0) {
                    testResult = false;
                    CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
                }
            }
            return testResult;
        }

        /**
         * Fails only for exactly zero when ALLOW_ZERO_AMOUNT is 0; compareTo ignores scale, so
         * 0.00 counts as zero.
         */
        private boolean isZeroAmountAllowed(BigDecimal enteredAmount) {
            boolean testResult = true;
            if (enteredAmount.compareTo(BigDecimal.ZERO) == 0) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0) {
                    testResult = false;
                    CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(getActivity());
                }
            }
            return testResult;
        }

        /**
         * A product with linked packaging products needs an amount that is a whole multiple of the
         * pack, for example pack 6 with 12 passes and with 14 fails. With
         * EXACT_PACK_AMOUNT_OBLIGATORY set, a non-multiple only shows a toast when
         * EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING is 1 and fails otherwise. A null pack skips both
         * rules.
         */
        private boolean checkExactPackageAmount(BigDecimal amount, BigDecimal packageAmount) {
            boolean result = true;
            ArrayList<Product> linkedPackageProducts = db.getPackageInfoForProduct(docInfo,lot.get_position().get_product());
            if(null != linkedPackageProducts && linkedPackageProducts.size() > 0){
                if (packageAmount != null && amount.remainder(packageAmount).compareTo(BigDecimal.ZERO) != 0) {
                    result = false;
                    CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(getActivity());
                }
            }

            if (result) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue() == 1) {

                    if (packageAmount != null && amount.remainder(packageAmount).compareTo(BigDecimal.ZERO) != 0) {
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                            Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                            result = true;
                        } else {
                            result = false;
                            Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            return result;
        }

        /**
         * When the negative stock check applies, the lot's stock and the entered change must both
         * be present. Into a destination warehouse, its current amount for this lot plus the
         * change must be at least zero; from a source warehouse, the lot's stock minus the change
         * must be at least zero, for example stock 5 with 3 passes and with 6 fails. Any failure
         * shows one alert.
         */
        private boolean isAmountPermissibleIfNegativeStockNotAllowed(BigDecimal enteredAmount, Lot lot2Update) {
            boolean testResult = false;
            boolean checkNegativeStockNeeded = CommonFunctions.isNegativeStockCheckNeeded(
                    lot2Update.get_position().get_product(), docInfo,  db);

            if (checkNegativeStockNeeded) {
                if (enteredAmount != null && lot2Update != null && lot2Update.get_stock() != null) {

                    if (head.get_destinationWarehouseCode() != null) {
                        // A copy of the position is queried with a new Stock naming this lot, so
                        // the lookup is for this lot. If cloning fails the original position is
                        // used and its stock is replaced.
                        Position backupPosition;
                        try {
                            backupPosition = lot2Update.get_position().clone();
                        } catch (CloneNotSupportedException ignored) {
                            backupPosition = lot2Update.get_position();
                        }
                        backupPosition.set_stock(new Stock());
                        backupPosition.get_stock().set_objectSerial(lot2Update.get_lot());
                        if (db.getBasicStockInfo(backupPosition, head, docInfo, true).get_destinationStockInfo().get_objectAmount1().add(enteredAmount).compareTo(BigDecimal.ZERO) > -1) {
                            testResult = true;
                        }
                    } else {
                        testResult = true;
                    }

                    if (testResult && head.get_sourceWarehouseCode() != null) {
                        testResult = false;
                        if (lot2Update.get_stock().subtract(enteredAmount).compareTo(BigDecimal.ZERO) > -1) {
                            testResult = true;
                        }
                    }
                }
            } else {
                testResult = true;
            }

            if (!testResult) {
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }

            return testResult;
        }

        /**
         * Blocks a position whose price is missing or zero, but only when the retail price is
         * shown and BLOCK_PRODUCT_IF_NO_PRICE is 1; in every other case it passes.
         */
        private boolean checkIfPriceAllowed(Position position) {

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
                    if (position == null || position.get_price2() == null || position.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                        Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Can be called from the activity menu before onCreateView has run, so db is created here
         * when missing. The detail lines built from the document and position go to
         * ViewDocumentInfo as DETAILS.
         */
        public void showDocumentInfo() {
            Intent documentInfoIntent = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null) {
                db = new DbComm(getActivity());
            }

            ArrayList<String> documentInfo = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, lot.get_position());
            documentInfoIntent.putStringArrayListExtra("DETAILS", documentInfo);

            startActivity(documentInfoIntent);
        }

        /**
         * Returns the first lot in LOTsList whose code equals the given one without case, or null
         * when the list is not loaded, nothing matches or the given code is null.
         */
        public Lot searchForLOT(String lot2Find) {
            if (LOTsList != null) {
                for (Lot lot : LOTsList) {
                    if (lot.get_lot() != null && lot.get_lot().equalsIgnoreCase(lot2Find)) {
                        return lot;
                    }
                }
            }
            return null;
        }
    }

}
