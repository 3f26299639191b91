/*
 * Lets the user enter or change one lot line of a picking position: the lot code, due date,
 * amount, price, up to five discounts and the number of scans. The activity hosts a single
 * retained PlaceholderFragment, which every activity method finds by the tag
 * "PICKING_DOC_LOT_DETAILS_INPUT". Barcodes arrive three ways: key events collected in
 * _scanBuffer, BarcodeScanService callbacks and scan activity results. All three go to
 * barcodeScannerFired, which writes into the fragment's controls and its running total
 * weightFromCode. The fragment reads its inputs from intent extras and prefills the controls from
 * the database and doc settings. On Add or Set it runs permissionChecks, then inserts or updates
 * the lot through DbComm and finishes.
 */
package si.garleno;

import android.app.Activity;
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
 * Owns the scanner input and the toolbar menu, and forwards everything else to the fragment. Each
 * method that needs the fragment looks it up again by tag rather than keeping a reference, because
 * the retained fragment survives recreation of the activity.
 */
@SuppressWarnings("Convert2Lambda,SameParameterValue")
public class PickingDocLotDetailsInput extends AppCompatActivity {

    /**
     * Holds the printable characters from key-down events until Enter is released, then is handed
     * over as one barcode. The fragment empties it when the amount field gains focus, so stray
     * characters typed before that are not taken as the start of a scan.
     */
    String _scanBuffer = "";

    /**
     * Routes the hardware back key through onBackPressed, so leaving this way returns the same
     * POSITION result as the toolbar home button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The buffer is used only while this global flag is set; with it off, every key goes
        // through normal dispatch and scans come only from the service or from activity results.
        if(IFC.scanDispatchHookEnabled) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // Keys without a printable character, such as shift, report 0 and are left out
                    // of the buffer, so modifier presses made by a scanner do not corrupt the
                    // code.
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                    }
                } else {
                    // Enter pressed with text in the buffer is consumed, so the focused view does
                    // not act on it; the scan itself is fired on the matching key-up below.
                    if(!_scanBuffer.isEmpty())
                        return true; //preprečimo default enter ampak čakamo na up
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // An Enter release with buffered text marks the end of a scan. The buffer is
                    // cleared after the call, so a barcode is processed once even if the handler
                    // shows a toast.
                    if (!_scanBuffer.isEmpty()) {
                        barcodeScannerFired(_scanBuffer);
                        _scanBuffer = "";
                        return true;
                    }
                    else {
                        //fire add
                        PlaceholderFragment pdlid = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LOT_DETAILS_INPUT");
                        if(pdlid != null) {
                            if(pdlid.multiInput == null || !pdlid.multiInput.isShowing()) {
                                pdlid.btnOdpdAdd.performClick();
                                return true;
                            }
                        }
                    }
                } //else ostali up se skipajo
            }
        }

        // Key-up events other than Enter, and all events when the hook is off, fall through to
        // normal handling.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar replaces the default title with its own title view. The options menu is
        // inflated both into the toolbar here and again in onCreateOptionsMenu.
        setContentView(R.layout.activity_picking_doc_lot_details_input);
        final GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        final TextView tvTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.picking_doc_lot_details_input);
            toolbar.setTitle(tvTitle, getString(R.string.title_service_doc_object_lot_details));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment is added only on first creation. After a configuration change the retained
        // instance is restored under the same tag, and adding it again would create a second
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "PICKING_DOC_LOT_DETAILS_INPUT")
                    .commit();
        }

        // Keeps the soft keyboard hidden; values are entered through MultiInput dialogs and the
        // scanner instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.picking_doc_lot_details_input, menu);

        // The check mark mirrors the stored preference that makes the amount field start at the
        // product pack size.
        MenuItem amountOnLot = menu.findItem(R.id.action_amount_in_pack);
        amountOnLot.setChecked(CommonFunctions.PreferencesGetBoolean(this, "amount_in_pack_on_lot", false));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        PlaceholderFragment pdlid = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LOT_DETAILS_INPUT");
        if(pdlid!=null) {
            if(pdlid.db != null && pdlid.docInfo != null) {
                // The online lot/serial check item is only ever enabled here, never disabled. It
                // needs both the database and docInfo, which the fragment sets in onCreateView and
                // onCreate, so before then the item keeps its state from the menu resource.
                if (pdlid.db.getDocSetting(IFC.TYPES.DOCSETTINGS.ONLINE_SERIALS_AND_LOT_CHECK, pdlid.docInfo).getIValue() == 1)//ki pove ali je omogočeno sledenje po serijskih številkah
                {
                    MenuItem itemCheckOnline=menu.findItem(R.id.action_online_lot_or_serial_check);
                    itemCheckOnline.setEnabled(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The fragment may be null. Only the about action uses it, and that action checks for null
        // first.
        int id = item.getItemId();

        final PlaceholderFragment pdlid = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LOT_DETAILS_INPUT");

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_about) {
            // After showing document info the about action falls through to super, which supplies
            // the return value.
            if(pdlid != null)
                pdlid.showDocumentInfo();
        }
        else if (id == R.id.action_amount_in_pack) {
            // Flips both the check mark and the preference. The fragment reads this preference
            // only in onActivityCreated, so a change affects the prefilled amount the next time
            // the screen opens, not the current field.
            if(item.isChecked()) {
                item.setChecked(false);
                CommonFunctions.PreferencesPutBoolean(this, "amount_in_pack_on_lot", false);
            }
            else {
                item.setChecked(true);
                CommonFunctions.PreferencesPutBoolean(this, "amount_in_pack_on_lot", true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the scan listener with this activity's handler; onPause stops it, so the
        // listener's lifetime matches the time the screen is in the foreground.
        BarcodeScanService.start(this, PickingDocLotDetailsInput.this::barcodeScannerFired);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Stop barcode listener
        BarcodeScanService.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //Handle scanModule callback
        if ( requestCode == IFC.ACTIVITY_RESULT.BARCODE_SCAN)
        {
            if (intent != null) {
                barcodeScannerFired(intent.getStringExtra("SCAN_RESULT"));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Returns the lot's position, including any number of scans changed by scanning, with
        // RESULT_OK. This happens on cancel as well, so the caller always gets the position back.
        final PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LOT_DETAILS_INPUT");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("POSITION",fragment.lot.get_position());
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    //NATIVE BARCODE SCANNER Observable called
    private void barcodeScannerFired(String barcode)
    {
        // Interprets a scanned code against the open lot. A GS1 code can check the product, set or
        // verify the lot, set the due date and add net weight or count to the running total. Any
        // other code is tried as a weight/price/quantity EAN-13. Nothing happens if the fragment
        // is not attached yet.
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("PICKING_DOC_LOT_DETAILS_INPUT");

        if(fragment!=null) {

            GS1Parser gs1Parser = new GS1Parser();
            // The custom parser is tried first because it can consult the database and the
            // document. Only when it does not report a GS1 result is the standard GS1 parser used.
            GS1 gs1 = gs1Parser.PrealpiCustomParser(barcode, new DbComm(this.getApplicationContext()), fragment.docInfo);
            if (!gs1.isGS1())
                gs1 = gs1Parser.parse(barcode);

            boolean productMatch = false;
            if (gs1 != null && gs1.isGS1()) {

                // The product code comes from the GTIN if present, otherwise from the content
                // field. A label carrying only a lot, date or count leaves it empty.
                String productCode = "";
                if (gs1.getGtin() != null)
                    productCode = gs1.getGtin();
                else if (gs1.getContent() != null)
                    productCode = gs1.getContent();

                // With a code, the scan matches only when the first product found for that barcode
                // has the same code as the product being edited; an unknown barcode gives no
                // match. With no code, the label is taken to belong to the current product.
                if (!"".equals(productCode)) {
                    List<Product> product1List = fragment.db.getProductFromBarcode(productCode, fragment.docInfo);

                    if (product1List.size() > 0) {
                        if (fragment.product.get_code().equals(product1List.get(0).get_code())) {
                            productMatch = true;
                        }
                    }
                } else {
                    productMatch = true; //default za iste obravnave in če šifre in kode ni
                }

                boolean qtyScanMode = false;// indikacija da skeniramo karton - pri večkratnem skenu se positionu ne prišteva količina

                // With the number-of-scans setting on, a scan that carries only a count (no GTIN
                // or content) is a carton scan and sets the scan counter instead of the amount.
                // Example: the field shows 0, and a product scan makes it 1 and sets
                // actionViaScanner. A following carton with count 12 gives 1 + 12 − 1 = 12,
                // replacing the product scan's 1. The field must hold an integer, or parseInt
                // throws.
                if (fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, fragment.docInfo).getIValue() == 1) {
                    if (gs1.isGS1() && gs1.getGtin() == null && gs1.getContent() == null && gs1.getCount() != null && !gs1.getCount().isEmpty()) {
                        qtyScanMode = true;
                    }
                    if (qtyScanMode) {
                        fragment.lot.get_position().set_numberOfScans(Integer.parseInt(fragment.iiNumberOfScans.getText()) + Integer.parseInt(gs1.getCount()) - (fragment.actionViaScanner ? 1 : 0));
                        fragment.iiNumberOfScans.setText(String.format("%s", fragment.lot.get_position().get_numberOfScans()));
                        fragment.actionViaScanner = false;
                    } else {
                        fragment.actionViaScanner = true;
                        fragment.lot.get_position().set_numberOfScans(Integer.parseInt(fragment.iiNumberOfScans.getText()) + 1);
                        fragment.iiNumberOfScans.setText(String.format("%s", fragment.lot.get_position().get_numberOfScans()));
                    }

                }

                // A lot on the label fills the lot field while it is unlocked. Once locked, the
                // lot must equal the open lot, ignoring case. On a mismatch a toast is shown, the
                // amount field is reset to the running total, and the method returns before any
                // date or amount from this label is applied.
                if (gs1.getLot() != null) {

                    if (!fragment.lockLotEdit) {
                        fragment.iiLot.setText(gs1.getLot());
                    } else {
                        if (!gs1.getLot().toUpperCase(Locale.getDefault()).equals(fragment.lot.get_lot().toUpperCase(Locale.getDefault()))) {
                            Toast.makeText(this, getString(R.string.doc_position_details_lot_mismatch_message), Toast.LENGTH_LONG).show();
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                            return;
                        }
                    }

                }

                if (productMatch) {
                    // Only a new lot takes its due date from the label; an existing lot keeps its
                    // stored date. The expiry warning is built from the scanned due date and
                    // is skipped for dates the helper reports as year 1900.
                    if (gs1.getSerialDueDate() != null && fragment.lot.get_isNew()) {

                        fragment.iiLotDate.setText(CommonFunctions.dateToTextViewString(gs1.getSerialDueDate()));

                        if(!CommonFunctions.isLotDateYear1900(gs1.getSerialDueDate()) && fragment.product != null) {
                            //Produkt ima vpisan LotDateExpiresWarning in datum zapadlosti ni leta 1900
                            HashMap<Integer, String> colorAndDaysMap = CommonFunctions.getColorAndDaysForLotExpirationDate(gs1.getSerialDueDate(), fragment.product.get_lotDateExpiresWarning(), fragment.db);
                            // A null map hides the warning. Otherwise the orange entry carries the
                            // days text inserted into the message, and the red entry means the
                            // date is today or already past.
                            if(colorAndDaysMap != null) {
                                fragment.iiLotDateWarning.setVisibility(View.VISIBLE);

                                if(colorAndDaysMap.containsKey(R.color.default_orange)){
                                    //Datum zapadlosti za vpisan od x dni
                                    fragment.iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDaysMap.get(R.color.default_orange)));
                                    fragment.iiLotDateWarning.setBackColor(R.color.default_orange);
                                }
                                else if(colorAndDaysMap.containsKey(R.color.default_red)) {
                                    //Datum zapadlosti je danes ali bo že
                                    fragment.iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                                    fragment.iiLotDateWarning.setBackColor(R.color.default_red);
                                }
                            }
                            else {
                                //Nima pogoja za prikaz
                                fragment.iiLotDateWarning.setVisibility(View.GONE);
                            }
                        }

                    }

                    // Net weight and count both add to weightFromCode, and the field always shows
                    // the total, so repeated scans accumulate. Starting from 0, labels with net
                    // weight 1.25 and 0.75 give 2.00.
                    if (gs1.getNetWeight() != null) {
                        fragment.weightFromCode = fragment.weightFromCode.add(new BigDecimal(gs1.getNetWeight()));
                        fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                    }
                    if (gs1.getCount() != null) {//pri qtyScanMode se ignorira
                        // In carton mode the count has already gone into the scan counter, so it
                        // is not added to the amount as well.
                        if (!qtyScanMode) {
                            fragment.weightFromCode = fragment.weightFromCode.add(new BigDecimal(gs1.getCount()));
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        }
                    }
                } else {
                    // On a product mismatch the field is reset to the running total, discarding
                    // anything typed since the last scan, and the user is warned.
                    fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                    Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                }
            } else {
                GS1Parser gs1_ean_parser = new GS1Parser();

                // Codes that are not GS1 are parsed as EAN-13 codes with embedded weight, price or
                // quantity. The parser uses the database, and only a reported match is processed.
                GS1EAN13WeightPriceQuantity gs1EAN13WeightPriceQuantity = gs1_ean_parser.parseGS1EAN13CodeWeightPriceQuantity(barcode, fragment.db);
             
                if(gs1EAN13WeightPriceQuantity.isMatch()) {
                    String productCode;

                    if (gs1EAN13WeightPriceQuantity.getCode() != null) {
                        productCode = gs1EAN13WeightPriceQuantity.getCode();
                    } else {
                        productCode = "";
                    }

                    List<Product> product1List = fragment.db.getProductFromBarcode(productCode, fragment.docInfo);

                    //artikel brez zadetka po črtni kodi se obravnava kot ujemanje
                    if (product1List.size() <= 0 || fragment.product.get_code().equals(product1List.get(0).get_code())) {
                        productMatch = true;
                    }


                    if (productMatch) {
                        // The embedded weight adds to the same running total that GS1 scans use,
                        // so GS1 and EAN-13 labels for one lot can be mixed.
                        fragment.weightFromCode = fragment.weightFromCode.add(gs1EAN13WeightPriceQuantity.getWeight());

                        if (fragment.lot != null && fragment.lot.get_processed().compareTo(BigDecimal.ZERO) > 0){
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        }
                        else {
                            fragment.iasLotAmount.setText(fragment.weightFromCode.toPlainString());
                        }
                    } else {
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
    public static class PlaceholderFragment extends Fragment {

        /**
         * Created in onCreateView. showDocumentInfo creates its own when called before that.
         */
        private DbComm db;

        private CustomItemInfoView iiLot, iiLotDate, iiLotDateWarning, iiAmountInPack, iiSumAmount, iiNumberOfScans;
        private CustomItemAddSubtractView iasLotAmount;

        /**
         * head is the document the lot is saved to. pickingHead is passed along with it to look up
         * the lots already on the picking order.
         */
        public Head head,pickingHead;
        public DocInfo docInfo;
        public Product product;
        private PriceListTransfer priceList;
        /**
         * processed is the total over all lots of the position when the screen opened, and
         * toProcessAmount is what is left to pick (or 1 when the fill-expected setting is off).
         * The start total is kept for getProcessedAmount's difference.
         */
        private BigDecimal processed, toProcessAmount, onStartProcessedAmount;
        /**
         * Lots of this position already on the picking order, loaded once in onActivityCreated. It
         * drives searchForLOT, the processed total and the more-than-ordered check, and stays as
         * loaded while the screen is open.
         */
        ArrayList<Lot> LOTsList;
        private LinearLayout llRootBottom;
        private CustomItemInfoView iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5;
        private Button btnOdpdAdd, btnOdpdSet, btnOdpdCancel;

        /**
         * True while the last counted scan was a product scan, so a following carton scan can take
         * back that one count. The first value comes from the ACTION_VIA_SCANNER extra, meaning
         * the screen was opened by a scan.
         */
        private boolean actionViaScanner; // pri številu skenov, kjer je skeniran artikel + karton

        /**
         * The lot being edited. onBtnAdd_Click may replace it with a matching lot from LOTsList.
         * Add and Set change its processed amount in place and restore it from a clone when the
         * checks fail.
         */
        private Lot lot;
        public BigDecimal expectedAmount;
        private String changedLot;

        /**
         * Once true, the lot code can no longer be edited and scanned lots must match it.
         * FillLotDataToControls sets it, and so does Add when it finds an existing lot.
         */
        boolean lockLotEdit = false;
        /**
         * The one MultiInput dialog in use. Every click handler checks isShowing before creating
         * another, so two dialogs never stack, and the activity's Enter handling checks it too.
         */
        private MultiInput multiInput;

        public PlaceholderFragment() {
        }

        private Activity activity;
        /**
         * The running amount built from scans. Each GS1 or EAN-13 scan adds to it, while typing a
         * value in the amount dialogs replaces it, so later scans continue from the typed number.
         */
        BigDecimal weightFromCode = BigDecimal.ZERO;
        /**
         * An amount the caller already parsed from a GS1 code. When present it prefills the field
         * and seeds weightFromCode.
         */
        private String GS1ParsedAmount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is retained across configuration changes. Together with the head null
            // check, the extras are read only on the first creation, and later recreations keep
            // the values already held, including edits.
            setRetainInstance(true);

            if (this.head == null) {
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    pickingHead = (Head) extras.getSerializable("PICKING_HEAD");
                    lot = (Lot) extras.getSerializable("LOT");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    expectedAmount = (BigDecimal) extras.getSerializable("EXPECTED_POSITION_AMOUNT");
                    GS1ParsedAmount = extras.getString("GS1_PARSED_AMOUNT");
                    actionViaScanner = extras.getBoolean("ACTION_VIA_SCANNER");
                    priceList = extras.getParcelable("PRICE_LIST_TRANSFER");
                } else {
                    head = null;
                    docInfo = null;
                    lot = null;
                    expectedAmount = null;
                    priceList = null;
                }
            }


            // The product is taken from the lot's position and is used from here on for the title,
            // the pack size and the expiry warnings.
            if(lot != null && lot.get_position() != null)
                product = lot.get_position().get_product();

            if (getActivity() != null && (docInfo != null)) {
                // The title shows the full product name and the subtitle the code. A fixed asset
                // gets its serial in parentheses, e.g. code A100 with serial S7 gives "A100 (S7)",
                // or "A100 ()" without a serial.
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), product.get_name_full());

                    if (product.get_fixedAsset() == 1) {
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                product.get_code() + " (" + (product.get_fixedAssetSerial() == null ? "" : product.get_fixedAssetSerial()) + ")");
                    } else
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), product.get_code());

                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_picking_lot_and_amount_input, container, false);

            // The database handle is opened here, so setDiscountVisibilityAndPermissions and
            // everything in onActivityCreated can use it; onCreate runs before this point and does
            // not touch it.
            activity = getActivity();
            db = new DbComm(getActivity());

            iiLot = rootView.findViewById(R.id.picking_lot_input_ii_lot);
            iiLotDate = rootView.findViewById(R.id.picking_lot_amount_input_ii_lot_date);
            iiLotDateWarning = rootView.findViewById(R.id.picking_lot_amount_input_ii_lot_date_warning);
            iasLotAmount = rootView.findViewById(R.id.picking_amount_input_ias_amount);
            iiSumAmount = rootView.findViewById(R.id.picking_amount_input_ii_sum_amount);
            iiAmountInPack = rootView.findViewById(R.id.picking_amount_input_ii_in_pack);
            iiNumberOfScans = rootView.findViewById(R.id.picking_doc_position_details_ii_number_of_scans);

            // spodnji del -> cenovnik
            iiOdpdPrice = rootView.findViewById(R.id.picking_doc_position_details_ii_price);
            iiOdpdDiscount = rootView.findViewById(R.id.picking_doc_position_details_ii_discount);
            iiOdpdDiscount2 = rootView.findViewById(R.id.picking_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = rootView.findViewById(R.id.picking_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = rootView.findViewById(R.id.picking_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = rootView.findViewById(R.id.picking_doc_position_details_ii_discount5);

            btnOdpdCancel = rootView.findViewById(R.id.picking_doc_position_details_btn_cancel);
            btnOdpdSet = rootView.findViewById(R.id.picking_doc_position_details_btn_set);
            btnOdpdAdd = rootView.findViewById(R.id.picking_doc_position_details_btn_add);
            llRootBottom = rootView.findViewById(R.id.picking_lot_and_amount_input_ll_root_bottom);

            // Each of the five discount fields gets its own pair of settings: one decides whether
            // it is shown, the other whether it can be edited.
            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            return rootView;
        }

        private void setDiscountVisibilityAndPermissions(final CustomItemInfoView discountControl, final int discountVisibleDocSettingName, final int discountChangedDocSettingName)
        {
            // An edit setting of 0 leaves the field read-only. Otherwise a click opens a
            // non-negative MultiInput, and choosing a value marks the position's price as manually
            // modified, which stops recalculatePrice from overwriting it. Visibility is applied
            // separately, so an editable field can still be hidden.
            if(db.getDocSetting(discountChangedDocSettingName, docInfo).getIValue() == 0) {
                discountControl.setEnabled(false);
                discountControl.setFocusable(false);
            }
            else {
                discountControl.setOnClickListener(view -> {
                    if (multiInput == null || !multiInput.isShowing()) {
                        BigDecimal onStart = BigDecimal.ZERO;
                        if (discountControl.getText() != null)
                            onStart = CommonFunctions.newBigDecimal(discountControl.getText());

                        multiInput = new MultiInput(activity, onStart, value -> {
                            lot.get_position().set_priceManuallyModified(1);
                            // A null value from the dialog empties the discount field rather than
                            // keeping the old value.
                            discountControl.setText(value != null ? value.toPlainString() : "");
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });

                //popust ne sme biti večji od 100
                discountControl.addTextChangedListener(s -> {
                    if(discountControl.getText() != null && !discountControl.getText().trim().isEmpty()) {
                        BigDecimal discountSize = CommonFunctions.newBigDecimal(discountControl.getText().trim());
                        if (discountSize != null && discountSize.compareTo(new BigDecimal("100")) == BigDecimal.ONE.intValue()) {
                            discountControl.setText(String.valueOf(100));
                        }
                    }
                });
            }

            if(db.getDocSetting(discountVisibleDocSettingName, docInfo).getIValue() == 0) {
                discountControl.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Focus on the amount field empties the activity's key buffer, so characters collected
            // before it do not prefix the next scan.
            iasLotAmount.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    clearScanBuffer();
                }
            });

            iiLotDate.setOnClickListener(view -> {
                // After the date dialog is opened, focus moves to the amount field, which also
                // clears the scan buffer.
                showDatePicker(iiLotDate);
                iasLotAmount.requestFocus();
            });


            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue() == 1)
                iiLotDate.setEnabled(false);


            // The whole bottom price and discount area is hidden when retail prices are not shown
            // for this document type.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0)
                llRootBottom.setVisibility(View.GONE);

            //Ali je cena vnosna
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setFocusable(false);
            }

            // The primary currency symbol, when configured, is shown beside the price.
            String iiOdpdPriceText = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if(iiOdpdPriceText != null && !iiOdpdPriceText.isEmpty())
                iiOdpdPrice.setAdditionalInfo(iiOdpdPriceText);


            // The price list is looked up for the expected amount of the position. Add, Set and
            // amount edits look it up again later for the new processed amount.
            priceList = CommonFunctions.getPriceList(head, docInfo,  lot.get_position().get_product(), expectedAmount,  getActivity());

            // A price already stored on the position wins over the price list; otherwise the list
            // price is shown when there is one.
            if(lot.get_position().get_price2() == null) {
                if (priceList != null) {
                    if (priceList.get_price() != null) {
                        iiOdpdPrice.setText(String.valueOf(priceList.get_price()));
                    }
                }
            }
            else {
                iiOdpdPrice.setText(String.valueOf(lot.get_position().get_price2()));
            }

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1)
            {
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");
            }
            else
            {
                // Each discount comes from the position if set, else from the price list, else 0.
                // With the ignore-discount setting every field is blanked instead.
                iiOdpdDiscount.setText(String.valueOf(lot.get_position().get_discount() == null ? (priceList!=null && priceList.get_discount1() != null ? priceList.get_discount1() : BigDecimal.ZERO)  : lot.get_position().get_discount()));
                iiOdpdDiscount2.setText(String.valueOf(lot.get_position().get_discount2() == null ? (priceList!=null && priceList.get_discount2() != null ? priceList.get_discount2() : BigDecimal.ZERO)  : lot.get_position().get_discount2()));
                iiOdpdDiscount3.setText(String.valueOf(lot.get_position().get_discount3() == null ? (priceList!=null && priceList.get_discount3() != null ? priceList.get_discount3() : BigDecimal.ZERO) : lot.get_position().get_discount3()));

                iiOdpdDiscount4.setText(String.valueOf(lot.get_position().get_discount4() == null ? (priceList!=null && priceList.get_discount4() != null ? priceList.get_discount4() : BigDecimal.ZERO) : lot.get_position().get_discount4()));
                iiOdpdDiscount5.setText(String.valueOf(lot.get_position().get_discount5() == null ? (priceList!=null && priceList.get_discount5() != null ? priceList.get_discount5() : BigDecimal.ZERO) : lot.get_position().get_discount5()));
            }

            // Shows the lot's processed amount against its stock, e.g. "4/10", or "4/" when the
            // stock is unknown.
            iiSumAmount.setText(String.format("%s/%s", lot.get_processed().toPlainString(), lot.get_stock() != null ? lot.get_stock().toPlainString() : ""));

            //region set amount in package
            if (product != null && iiAmountInPack != null) {
                // The override pack, parsed as a number, wins over the product pack, which falls
                // back to 1.
                BigDecimal amountInPack = product.get_overridePack() != null ? new BigDecimal(product.get_overridePack()) : product.get_productPack() == null ? BigDecimal.ONE : product.get_productPack();
                iiAmountInPack.setText(amountInPack.toPlainString());
            }
            //endregion

            LOTsList = db.getPicking().getAllPickingOrderLOTDetails(head, pickingHead, lot.get_position());
            // The lot code from the caller is looked up among the order's lots, ignoring case. A
            // stored match with a due date gives the lot that date, and the lot is locked.
            Lot lotFromDB = searchForLOT(lot.get_lot());

            if (lotFromDB != null && lotFromDB.get_dueDate()!=null) {
                lot.set_dueDate(lotFromDB.get_dueDate());
                FillLotDataToControls();
            } else {
                // An empty lot code leaves the lot field unlocked with focus on it. A new code
                // typed on the previous screen is shown and locked like an existing one.
                if (lot.get_lot().isEmpty())
                    iiLot.requestFocus();//gremo v edit na lot
                else {
                    FillLotDataToControls(); //ima vn. nov lot in skenira - potem disabla
                }
            }

            // Example: expected 10 with 4 already processed over all lots leaves 6 to pick. If
            // more than 10 is processed the remainder is 0, and with the setting off it is always
            // 1.
            onStartProcessedAmount = processed = getProcessedAmount(LOTsList);//vrne vsoto vseh poslanih
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_FILL_EXPECTED_AMOUNT_ON_PICKING, docInfo).getIValue() == 1) {
                toProcessAmount = expectedAmount!= null && expectedAmount.subtract(processed).compareTo(BigDecimal.ZERO) > 0 ? expectedAmount.subtract(processed) : BigDecimal.ZERO;
            }
            else {
                toProcessAmount = BigDecimal.ONE;
            }

            // The amount field is prefilled in this order. First, a GS1 amount passed in by the
            // caller, which also seeds the running total so later scans add to it. Next, the pack
            // size, when the menu preference is on. Next, the remaining amount, capped by the
            // lot's stock when there is a source warehouse (remaining 5 with stock 3 gives 3), or
            // the lot's expected amount when any lot has one. Finally, 0.
            if(GS1ParsedAmount!= null) {
                // The running total starts at the caller's GS1 amount, so a scan of another label
                // adds to it. The other prefill branches leave the total at 0.
                iasLotAmount.setText(GS1ParsedAmount);
                weightFromCode = new BigDecimal(GS1ParsedAmount);
            }
            else if (product.get_productPack() != null && CommonFunctions.PreferencesGetBoolean(getActivity(), "amount_in_pack_on_lot", false)){
                iasLotAmount.setText(product.get_productPack().toPlainString());
            }
            else if(expectedAmount != null && toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ENABLE_FILL_EXPECTED_AMOUNT_ON_PICKING, docInfo).getIValue() == 1) {
                if(head.get_sourceWarehouseCode()!=null && lot.get_stock() != null&& lot.get_stock().compareTo(toProcessAmount) == -1)
                    iasLotAmount.setText(lot.get_stock().toPlainString());
                else
                {
                    if(isExpectedAmountOnLOTs(LOTsList) && lot.get_expected() != null)
                        iasLotAmount.setText(lot.get_expected().toPlainString());
                    else
                        iasLotAmount.setText(toProcessAmount.toPlainString());
                }
            }
            else
            {
                // 0 also when something remains: a field left without a value threw on the
                // Amount row and on Add.
                iasLotAmount.setText(BigDecimal.ZERO.toPlainString());
            }

            // A new lot can only be added. Set is switched off completely because it ends in
            // setAmountAndFinish, which only updates an existing lot.
            if(lot.get_isNew()){
                btnOdpdSet.setEnabled(false);
                btnOdpdSet.setFocusable(false);
                btnOdpdSet.setFocusableInTouchMode(false);
                btnOdpdSet.setClickable(false);
            }
            else {
                btnOdpdSet.setEnabled(true);
            }

            // Add adds the field value to the lot's processed amount, while Set replaces the
            // processed amount with it.
            btnOdpdAdd.setOnClickListener(view -> onBtnAdd_Click());

            btnOdpdSet.setOnClickListener(view -> onBtnSet_Click());

            btnOdpdCancel.setOnClickListener(view -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });

            // The counter is hidden when the document does not count scans. Otherwise it shows the
            // stored count plus one when the screen was opened by a scan, counting that opening
            // scan.
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 0)
                iiNumberOfScans.setVisibility(View.GONE);
            else {
                iiNumberOfScans.setText(String.format("%s", lot.get_position().get_numberOfScans() +(actionViaScanner?1:0)));
                iiNumberOfScans.setOnClickListener(view -> {

                    if (multiInput == null || !multiInput.isShowing()) {
                        BigDecimal onStart = BigDecimal.ONE;
                        if (iiNumberOfScans.getText() != null)
                            onStart = CommonFunctions.newBigDecimal(iiNumberOfScans.getText());

                        // The counter dialog accepts whole numbers only, because Add, Set and the
                        // scan handler read the field with Integer.parseInt.
                        multiInput = new MultiInput(getActivity(), onStart, value -> iiNumberOfScans.setText(value != null ? value.toPlainString() : ""));
                        multiInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        multiInput.show();
                    }

                });

            }

            // At this point the lot may already be locked by the prefill above. Then the field is
            // disabled instead of given an editor, and scans must match the shown lot.
            if(!lockLotEdit) {// če lot še ni zaklenjen, omogoči vnos lota
                iiLot.setOnClickListener(view -> {

                    if (multiInput == null || !multiInput.isShowing()) {
                        // A null result from the lot dialog empties the field; the code is copied
                        // to the lot only in onBtnAdd_Click.
                        multiInput = new MultiInput(getActivity(), "", iiLot.getText(), tempLot -> iiLot.setText(tempLot == null ? "" : tempLot));
                        multiInput.show();
                    }
                });
            }
            else {//lock loti (skeniran lot)
                iiLot.setEnabled(false);
            }

            // A typed amount replaces the running total and reprices using the lot's processed
            // amount plus this value. Example: processed 4 and typed 2 looks up the price list for
            // 6.
            iasLotAmount.setOnClickListener(view -> {

                if (multiInput == null || !multiInput.isShowing()) {
                    BigDecimal onStart = BigDecimal.ONE;
                    if (iasLotAmount.getText() != null)
                        onStart = iasLotAmount.getText();

                    multiInput = new MultiInput(getActivity(), onStart, value -> {

                        // A lone "." or "-" (null) keeps the amount: "" would throw when read.
                        if(value != null)
                        {
                            iasLotAmount.setText(value.toPlainString());
                            BigDecimal newProcessedAmount = lot.get_processed() != null ? lot.get_processed() : BigDecimal.ZERO;
                            newProcessedAmount = newProcessedAmount.add(value);
                            recalculatePrice(newProcessedAmount);
                            weightFromCode = value;
                        }

                    });
                    multiInput.show();
                }
            });


            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 1) {
                iiOdpdPrice.setOnClickListener(view -> {

                    if (multiInput == null || !multiInput.isShowing()) {
                        BigDecimal onStart = BigDecimal.ZERO;
                        if (iiOdpdPrice.getText() != null)
                            onStart = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());

                        multiInput = new MultiInput(getActivity(), onStart, value -> {
                            lot.get_position().set_priceManuallyModified(1);
                            iiOdpdPrice.setText(value != null ? value.toPlainString() : "");
                        });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }

                });
            } else {
                iiOdpdPrice.setEnabled(false);
            }

            // Clicking the value itself opens the same kind of dialog and replaces the running
            // total, but does not reprice.
            iasLotAmount.setOnValueClickedListener(view -> {
                if (multiInput == null || !multiInput.isShowing()) {
                    BigDecimal initialAmount = BigDecimal.ZERO;
                    if (iasLotAmount.getText() != null) {
                        initialAmount = CommonFunctions.newBigDecimal(iasLotAmount.getText().toString());
                    }
                    multiInput = new MultiInput(getActivity(), initialAmount, selectedAmount -> {
                        // A lone "." or "-" (null) keeps the amount: "" would throw when read.
                        if (selectedAmount == null)
                            return;
                        iasLotAmount.setText(selectedAmount.toPlainString().trim());
                        weightFromCode = selectedAmount;
                    });
                    multiInput.show();
                }
            });

        }



        /**
         * Shows the lot's code and due date with its expiry warning, then locks the lot field and
         * moves focus to the amount. Callers rely on lockLotEdit being true afterwards.
         */
        private void FillLotDataToControls()
        {
            iiLot.setText(lot.get_lot());

            if (lot.get_dueDate() != null) {
                iiLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));

                // Dates the helper reports as year 1900 get no warning, and neither does a screen
                // without a product.
                if(lot.get_dueDate() != null && !CommonFunctions.isLotDateYear1900(lot.get_dueDate()) && product != null) {
                    HashMap<Integer, String> colorAndDaysMap = CommonFunctions.getColorAndDaysForLotExpirationDate(lot.get_dueDate(), product.get_lotDateExpiresWarning(), db);
                    if(colorAndDaysMap != null) {
                        iiLotDateWarning.setVisibility(View.VISIBLE);

                        if(colorAndDaysMap.containsKey(R.color.default_orange)){
                            //Datum zapadlosti za vpisan od x dni
                            iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDaysMap.get(R.color.default_orange)));
                            iiLotDateWarning.setBackColor(R.color.default_orange);
                        }
                        else if(colorAndDaysMap.containsKey(R.color.default_red)) {
                            //Datum zapadlosti je danes ali bo že
                            iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                            iiLotDateWarning.setBackColor(R.color.default_red);
                        }
                    }
                    else {
                        //Nima pogoja za prikaz
                        iiLotDateWarning.setVisibility(View.GONE);
                    }
                }
            }

            // Lot entry is shut off in three ways, since a focusable or clickable field could
            // otherwise still open the lot editor.
            iiLot.setFocusable(false);
            iiLot.setFocusableInTouchMode(false);
            iiLot.setClickable(false);
            lockLotEdit = true;

            iasLotAmount.requestFocus();
            iasLotAmount.requestFocusFromTouch();
        }

        //BTN set button pritisk (lahko je znesek 0 ali neka analgoija)
        private void onBtnSet_Click(){
            //pred nastavitvijo prenesemo število skenov na pozicijo
            if (iiNumberOfScans.getText() != null && iiNumberOfScans.getText().length() > 0) {
                // The counter is saved to the position first, so the update in setAmountAndFinish
                // stores it with the amount.
                lot.get_position().set_numberOfScans(Integer.parseInt(iiNumberOfScans.getText()));
            }

            if(!"".equals(iasLotAmount.getText())) {
                // If the lot already has processed quantity and the new value is zero, the user
                // must confirm. A lot with nothing processed yet is set directly.
                if (lot.get_processed().compareTo(BigDecimal.ZERO) != 0) {
                    //Ne želimo 0
                    if(iasLotAmount.getText() != null && iasLotAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) != 0) {
                        setAmountAndFinish(iasLotAmount, iiLotDate, lot);
                    }
                    else {
                        CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                                .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {//ok set serial z 0 količino
                                    if(setAmountAndFinish(iasLotAmount, iiLotDate, lot)){
                                        //Uspešno nastavi
                                    }
                                    else {
                                        Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k2), Toast.LENGTH_LONG).show();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null).show();
                    }
                }
                else {//še ni bilo nič poslano na to serijo pošlji in nastavi na željeno stanje
                    setAmountAndFinish(iasLotAmount, iiLotDate, lot);
                }
            }
            else {
                // The empty-amount branch shows a toast and changes nothing.
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            }

        }

        private void onBtnAdd_Click() {

            // Add reads the field as a BigDecimal, so a null means there is no number to add.
            if (iasLotAmount.getText() != null) {

                if (iiNumberOfScans.getText() != null && iiNumberOfScans.getText().length() > 0) {
                    lot.get_position().set_numberOfScans(Integer.parseInt(iiNumberOfScans.getText()));
                }

                if (lot.get_isNew()){
                    if( iiLot!=null) {
                        if(iiLot.getText() != null) {
                            // Only a new lot takes its code from the field, trimmed; an existing
                            // lot keeps the code it was opened with.
                            lot.set_lot(iiLot.getText().trim());
                        }
                    }
                }

                // The due date is copied from the field before the lot may be swapped below, so a
                // swap keeps the stored lot's own date.
                setLotDueDate(lot, iiLotDate);

                if (!lockLotEdit) {// če lot še ni zaklenjen, poišče obstoječi lot in zaklene vnos lota

                    // Typing a code that already exists on the order switches to that stored lot.
                    // The amount is then added to its processed total and the line is updated
                    // rather than inserted, so the same code does not appear twice.
                    Lot lotFromDB = searchForLOT(lot.get_lot());
                    if (lotFromDB != null) {
                        lot = lotFromDB;
                        lockLotEdit = true; //disabla vnosni edit lota
                        FillLotDataToControls();
                    }
                }

                BigDecimal amount = iasLotAmount.getText();
                // Example: processed 3 and field 2 give a new processed amount of 5. The checks
                // see both the new total and the change of 2.
                BigDecimal newProcessedAmount = lot.get_processed().add(amount);

                // Adding needs a non-empty lot code, and a non-negative amount unless the document
                // allows negative input.
                if(lot.get_lot() != null && !"".equals(lot.get_lot()) && (amount.compareTo(BigDecimal.ZERO) >= 0 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT,docInfo).getIValue() == 1))
                {

                    // A copy of the lot is kept so the in-place changes below can be undone when
                    // permissionChecks rejects them.
                    Lot tempClonedLot = new Lot();
                    tempClonedLot.cloneLot(lot); // za nazaj če ne zadostimo criteriom
                    lot.set_processed(newProcessedAmount);
                    recalculatePrice(newProcessedAmount);

                    // The price and discounts shown in the fields are written to the position
                    // before the checks, so the price check and the saved line use what the user
                    // sees.
                    CommonFunctions.updatePriceAndDiscountOnPosition(lot.get_position(), docInfo,
                            priceList,
                            iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                            iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                            iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                            iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                            iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                            iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null,
                            db);

                    // Passed checks lead to an insert for a new lot and an update otherwise.
                    // Success returns the lot code as CHANGED_LOT and closes the activity; failure
                    // shows a toast and leaves the screen open.
                    if (permissionChecks(newProcessedAmount, amount, lot.get_position().get_product().get_productPack(), lot)) {
                        if (lot.get_isNew()) {
                            if (db.getSale().insertNewSaleLOTorSerial(lot.get_position(), head, docInfo)){
                                changedLot = lot.get_lot();

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(RESULT_OK, returnIntent);
                                getActivity().finish();
                            }
                            else {
                                Toast.makeText(getActivity(), getString(R.string.picking_doc_object_lot_details_insert_error_message), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            //update za updatat stanje obstoječega lota
                            if (db.getSale().updateSaleLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                                changedLot = lot.get_lot();

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(RESULT_OK, returnIntent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_updating_type_k_add), Toast.LENGTH_LONG).show();
                            }
                        }

                        // finish() does not end this method, so the scan counter is still written
                        // to the product after a successful save, and also after a failed save.
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 1) {
                            db.getPicking().updateNumberOfScansForProduct(lot.get_position(), head);
                        }
                    }
                    else{
                        lot.cloneLot(tempClonedLot); // ker ni dovoljen uporabnikov input in vn amount
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_missing_info), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            }

        }

        //ponovno kličemo po spremembi ali vnosu lota - zato da povleče cene za količino
        private void recalculatePrice(BigDecimal amount)
        {
            // A manually entered price or discount marks the position as modified. A refresh would
            // then replace the user's price, so nothing is changed.
            if(lot.get_position().get_priceManuallyModified() != null && lot.get_position().get_priceManuallyModified() == 1){
                return; // če imamo ročno vnešeno ceno, potem osvežitev ne bo dala ničesar
            }

            // Prices are pulled only for positions without a get_eHIdd value. The list is fetched
            // for the given amount, so quantity-dependent prices follow the amount.
            if(lot.get_position().get_eHIdd() == null)
            {
                priceList = CommonFunctions.getPriceList(head, docInfo,  lot.get_position().get_product(), amount, getActivity());

                if(priceList != null) {
                    //Snemanje cene na položajnico
                    if (priceList.get_price()!= null && priceList.get_price().compareTo(BigDecimal.ZERO) > 0) {
                        // A zero or missing list price leaves the field as it was. Only discounts
                        // 1 and 2 are refreshed here, and only when the position has no discount
                        // of its own and the list value is positive.
                        iiOdpdPrice.setText(String.valueOf(priceList.get_price()));
                    }

                    //Snemanje popusta na položajnico
                    if (lot.get_position().get_discount() == null && priceList.get_discount1()!= null && priceList.get_discount1().compareTo(BigDecimal.ZERO) > 0) {

                        if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1)
                            iiOdpdDiscount.setText("");
                        else
                            iiOdpdDiscount.setText(String.valueOf(priceList.get_discount1()));
                    }

                    if (lot.get_position().get_discount2() == null && priceList.get_discount2()!= null && priceList.get_discount2().compareTo(BigDecimal.ZERO) > 0) {
                        if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1)
                            iiOdpdDiscount2.setText("");
                        else
                            iiOdpdDiscount2.setText(String.valueOf(priceList.get_discount2()));
                    }
                }
            }
        }

        /**
         * Assumes the host is PickingDocLotDetailsInput; the buffer belongs to the activity
         * because dispatchKeyEvent fills it.
         */
        private void clearScanBuffer() {
            ((PickingDocLotDetailsInput) getActivity())._scanBuffer = "";
        }

        private boolean setAmountAndFinish(CustomItemAddSubtractView iasLotAmount, CustomItemInfoView iiLotDate, Lot lot) {
            // An empty or zero field is written as "0", so the subtraction below always has a
            // value.
            if(iasLotAmount.getText() == null || iasLotAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0)
                iasLotAmount.setText("0");

            // Set works with the difference. Example: processed 5 and field 3 give a change of −2
            // and a new processed amount of 3; the stock and ordered checks see the −2.
            BigDecimal amount = iasLotAmount.getText().subtract(lot.get_processed());//dejanska razlika ki se bo vstavila
            BigDecimal newProcessedAmount = iasLotAmount.getText();

            setLotDueDate(lot, iiLotDate);
            Lot tempClonedLot = new Lot();
            tempClonedLot.cloneLot(lot); // za nazaj če ne zadostimo criteriom

            lot.set_processed(newProcessedAmount);
            recalculatePrice(newProcessedAmount);

            CommonFunctions.updatePriceAndDiscountOnPosition(lot.get_position(),
                    docInfo,
                    priceList,
                    iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                    iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                    iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                    iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                    iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                    iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null,
                    db);

            // Set always updates and never inserts. It returns true only after a successful
            // update, and that update also closes the activity. A failed check restores the lot
            // from the clone and returns false; a failed update returns false with the lot left
            // changed.
            if (permissionChecks(newProcessedAmount, amount,  lot.get_position().get_product().get_productPack(), lot)) {

                if(db.getSale().updateSaleLOTorSerial(lot.get_position(), head, docInfo).is_success()){
                    changedLot = lot.get_lot();

                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 1) {
                        db.getPicking().updateNumberOfScansForProduct(lot.get_position(), head);
                    }

                    getActivity().finish();
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                lot.cloneLot(tempClonedLot); // ker ni dovoljen uporabnikov input in vn amount
                return false;
            }

        }

        private void setLotDueDate(Lot lot, CustomItemInfoView iiLotDate)
        {
            // A blank field clears the lot's due date. Otherwise the text is parsed as dd.MM.yyyy.
            // On a parse error the field is reset to the lot's current date, which is kept.
            // SimpleDateFormat is lenient by default, so out-of-range days roll over instead of
            // failing.
            if(iiLotDate != null && iiLotDate.getText() != null && lot != null) {

                if (iiLotDate.getText().trim().isEmpty()) {
                    lot.set_dueDate(null);
                } else {
                    try {
                        Date dateDue = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiLotDate.getText().trim());
                        lot.set_dueDate(dateDue);
                    } catch (ParseException ex) {
                        iiLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
                        ex.printStackTrace();
                    }
                }

            }
        }

        public boolean isExpectedAmountOnLOTs(List<Lot> loTsList)
        {
            // True when any lot of the position carries a positive expected amount; an empty list
            // gives false. The prefill then uses the open lot's own expected amount rather than
            // the remaining total.
            for(Lot lot : loTsList)
            {
                if(lot.get_expected() != null && lot.get_expected().compareTo(BigDecimal.ZERO) > 0)
                    return true;
            }

            return false;
        }

        //region IMPLEMENTACIJA POSAMEZNIH PROTOCOL-OV
        private BigDecimal getProcessedAmount(ArrayList<Lot> LOTsList) {

            // Sums processed amounts over the given lots, skipping nulls, and stores the first sum
            // as the start total. It also saves the change since opening as a float in its own
            // preferences file: start 4 and now 7 save 3.0. clear() drops anything else in that
            // file.
            BigDecimal sumOfProcessed = BigDecimal.ZERO;

            if (LOTsList != null) {
                for (Lot lot : LOTsList) {

                    if (lot.get_processed() != null) {
                        sumOfProcessed = sumOfProcessed.add(lot.get_processed());
                    }
                }
            }

            if(onStartProcessedAmount == null) {//ko se kliče prvi krat
                onStartProcessedAmount = sumOfProcessed;
            }

            try {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("PROCESSED_AMOUNT_FOR_PACKAGE", 0).edit();
                editor.clear();

                //razlika med trenutno vsoto in vsoto ob odprtju
                editor.putFloat("PROCESSED_AMOUNT_FOR_PACKAGE", sumOfProcessed.subtract(onStartProcessedAmount).floatValue());
                editor.apply();
            }
            catch (Exception ex) {
                // A failure while saving the preference is only logged; the sum is still returned.
                Log.e("getProcessedAmount", ex.getMessage());
            }

            return sumOfProcessed;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        private void showDatePicker(final CustomItemInfoView iiDateView) {

            // The dialog opens at the date in the field, or at today when the field is empty or
            // cannot be parsed.
            final Calendar calendarToSet = Calendar.getInstance();

            if (iiDateView != null && iiDateView.getText() != null && !iiDateView.getText().trim().isEmpty()) {
                try {
                    Date dateToEdit = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiDateView.getText().trim());
                    calendarToSet.setTime(dateToEdit);
                } catch (ParseException e) {
                    Log.e("SDPD showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerFragmentSupport.newInstance((datePicker, y, m, d) -> {

                Calendar cal = Calendar.getInstance();
                // The picker's month is zero-based, like Calendar's, so it is passed unchanged.
                // The time of day stays at the current time.
                cal.set(y, m, d);
                Date newDate = cal.getTime();

                if (iiDateView != null && iiDateView.getText() != null) {
                    iiDateView.setText(CommonFunctions.dateToTextViewString(newDate));

                    // The warning is rebuilt for the picked date, but the date reaches the lot
                    // only when Add or Set calls setLotDueDate.
                    HashMap<Integer, String> colorAndDaysMap = CommonFunctions.getColorAndDaysForLotExpirationDate(newDate, product.get_lotDateExpiresWarning(), db);
                    if(colorAndDaysMap != null) {
                        iiLotDateWarning.setVisibility(View.VISIBLE);

                        if(colorAndDaysMap.containsKey(R.color.default_orange)){
                            //Datum zapadlosti za vpisan od x dni
                            iiLotDateWarning.setTitle(String.format(getString(R.string.product_lot_date_expires_warning_in_days_text), colorAndDaysMap.get(R.color.default_orange)));
                            iiLotDateWarning.setBackColor(R.color.default_orange);
                        }
                        else if(colorAndDaysMap.containsKey(R.color.default_red)) {
                            //Datum zapadlosti je danes ali bo že
                            iiLotDateWarning.setTitle(getString(R.string.product_lot_date_expires_warning_already_expired_text));
                            iiLotDateWarning.setBackColor(R.color.default_red);
                        }
                    }
                    else {
                        //Nima pogoja za prikaz
                        iiLotDateWarning.setVisibility(View.GONE);
                    }
                }

            }, calendarToSet).show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        //POMEMBNA metoda ki pokliče vse pogoje najprej potrdimo če je možno povečati amount
        private boolean permissionChecks(BigDecimal newAmount, BigDecimal amountChange, BigDecimal productPack, Lot lot)
        {
            //Ni dovoljen negativni vnos količin
            if (!isNegativeAmountAllowed(newAmount))
                return false;

            //Ni dovoljen nič vnos količin
            if (!isZeroAmountAllowed(newAmount))
                return false;

            //Preverjanje točnega števila glede na pakiranje
            if(!checkExactPackageAmount(newAmount, productPack))
                return false;

            //Negativni dovoljeni znesek na zalogi če je to prepovedan parameter
            if (!isAmountPermissibleIfNegativeStockNotAllowed(amountChange, lot))
                return false;

            // The checks run in order and stop at the first failure. Each failing check shows its
            // own message, so the user sees one reason at a time. Then come the price check, which
            // sees the price written from the field just before, and the ordered-amount check.
            if (!checkIfPriceAllowed(lot.get_position()))
                return false;

            if(!checkIfMoreThanOrderedAllowed(amountChange))
                return false;

            return true;
        }

        //1) Preverimo ali je dovoljen NEGATIVEN znesek
        private boolean isNegativeAmountAllowed(BigDecimal newAmount) {
            // The new total is tested, not the change, so taking back part of a positive lot is
            // still allowed without the negative-input setting.
            if ((newAmount.compareTo(BigDecimal.ZERO) < 0)
                    && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT,docInfo).getIValue() == 0) {

                CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
                return false;
            } else {
                return true;
            }
        }

        //2) Preverimo ali je dovoljen AMOUNT 0
        private boolean isZeroAmountAllowed(BigDecimal newAmount) {

            // A total of exactly zero is refused unless the document allows zero amounts. This
            // check runs even after the user confirmed a zero on Set.
            if ((newAmount.compareTo(BigDecimal.ZERO) == 0)
                    && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT,docInfo).getIValue() == 0) {

                CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(getActivity());
                return false;
            } else {
                return true;
            }
        }

        //3) Preverimo ali je vnešena količina točno določena glede na količino v pakiranju
        private boolean checkExactPackageAmount(BigDecimal amountNew, BigDecimal productPack) {
            // When the product has linked packagings, the total must be a whole multiple of the
            // pack: with pack 6, 12 passes and 14 (remainder 2) is refused. A null pack skips both
            // tests.
            boolean retVal = true;
            ArrayList<Product> linkedPackagings = db.getPackageInfoForProduct(docInfo, lot.get_position().get_product());
            if (linkedPackagings != null && linkedPackagings.size() > 0) {
                //Pri tem artiklu obstajajo LINKED pakiranja.
                //Preverimo če je količina večkratnik pakiranja.
                if (productPack != null && amountNew.remainder(productPack).compareTo(BigDecimal.ZERO) != 0) {
                    CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(getActivity());
                    retVal = false;
                }
            }

            //Če smo še vedno ok, potem preverimo ali je to prepovedano za ta dokument
            if(retVal) {
                // Separately, the exact-pack setting can require the same multiple. With the
                // warning-only setting a wrong amount is allowed after a toast; without it the
                // amount is refused.
                int checkExactPackageAmount = db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue();

                if (checkExactPackageAmount == 1 && productPack != null && amountNew.remainder(productPack).compareTo(BigDecimal.ZERO) != 0) {
                    //Količina NI večkratnik pakiranja.
                    int onCheckExactPackageAmountAdditionalParam = db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue();

                    if (onCheckExactPackageAmountAdditionalParam == 1) {
                        //Opozori in pusti
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                    } else {

                        //Opozori in NE pusti
                        Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                        retVal = false;
                    }
                }
            }

            return retVal;
        }

        //4) Preveri če je znesek dovoljen pri zalogi, ki ne dovoljuje negativne zaloge (ciljna in izvorna zaloga)
        private boolean isAmountPermissibleIfNegativeStockNotAllowed(BigDecimal amount, Lot lot) {

            boolean result;

            // When no negative-stock check is needed the change is allowed; when it is needed but
            // stock is unknown it is refused.
            boolean checkNeeded = CommonFunctions.isNegativeStockCheckNeeded(lot.get_position().get_product(), docInfo, db);

            if(!checkNeeded)
                result = true;
            else if(amount == null || lot == null || lot.get_stock() == null)
                result = false;
            else {
                boolean isDestinationOK = true;
                // For a transfer with a destination warehouse, a copy of the position is given a
                // fresh Stock carrying the lot code as serial. The destination amount plus the
                // change must not go below zero, so destination 1 and change −3 fail.
                if (head.get_destinationWarehouseCode() != null) {
                    //region [preveri tudi stanje ciljne zaloge]
                    Position tempPos;
                    try {
                        tempPos = lot.get_position().clone();
                    } catch (CloneNotSupportedException e) {
                        tempPos = lot.get_position();
                    }
                    tempPos.set_stock(new Stock());
                    tempPos.get_stock().set_objectSerial(lot.get_lot());

                    if (db.getBasicStockInfo(tempPos, head, docInfo, true).get_destinationStockInfo().get_objectAmount1().add(amount).compareTo(BigDecimal.ZERO) <= -1)
                        isDestinationOK = false;
                    //endregion
                }

                if (!isDestinationOK) {
                    result = false;
                } else {
                    if (head.get_sourceWarehouseCode() != null) {
                        // The source must keep non-negative stock after the change. Stock 3 and
                        // change 5 fail; stock 3 and change 3 pass. Without a source warehouse the
                        // source side always passes.
                        if (lot.get_stock().subtract(amount).compareTo(BigDecimal.ZERO) > -1) {
                            result = true;  //klasično gledamo zalogo na sourceWarehouse, če ni null
                        } else {
                            result = false;
                        }
                    } else {
                        result = true; //sourceWarehouse = null
                    }
                }
            }

            if (!result) {
                // One message covers every refusal in this check, whether from the destination,
                // the source or missing data.
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }

            return result;
        }

        //5) Preveri če sme imeti tako artikel
        private boolean checkIfPriceAllowed(Position pos) {

            // The check applies only when prices are shown and the block setting is on. Then a
            // missing or zero price on the position refuses the amount.
            boolean result = true;

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1)
            {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1 && (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0)) {
                    //Blokiramo vnos artikla ali spremembo količine v kolikor nimamo cene
                    Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                    result = false;
                }
            }

            return result;
        }

        //6) Preveri če smemo imeti več kot predvideno
        private boolean checkIfMoreThanOrderedAllowed(BigDecimal amountChange) {

            boolean result = true;

            // The total is the sum over all lots plus this change, unless the lot itself is in the
            // list and already carries it. With expected 10, 8 processed
            // and a change of 3, the total is 11 and is rejected.
            BigDecimal overallProcessed = getProcessedAmount(LOTsList);
            // Example: expected 10, 8 already processed and a change of 3 give a total of 11,
            // which is refused.
            if(amountChange!=null && (LOTsList == null || !LOTsList.contains(lot)))
                overallProcessed = overallProcessed.add(amountChange);

            // The limit applies only when the setting is not 1, an expected amount was passed in,
            // the position has a get_eHIdd value and the expected amount is positive. This call
            // also rewrites the processed-amount preference.
            int settingValue = db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_MORE_THAN_ORDERED_AMOUNT_INPUT,docInfo).getIValue();
            if(settingValue != 1 && expectedAmount != null && lot.get_position().get_eHIdd() != null)//settingValue != 1 pomeni da prepovedano
            {
                if(expectedAmount.compareTo(BigDecimal.ZERO) > 0 && overallProcessed.compareTo(expectedAmount) > 0)
                {
                    CommonFunctions.ShowAlertDialogQuantityHigherThanOrderedNotAllowed(getActivity());
                    result =  false;
                }
            }

            return result;
        }

        //endregion

        public void showDocumentInfo() {
            // Can be called from the menu before the view exists, so the database handle is
            // created here when missing.
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if(this.db == null)
            {
                this.db = new DbComm(getActivity());
            }
            intent.putStringArrayListExtra("DETAILS", CommonFunctions.showDocumentInfo(this.docInfo,getActivity(),this.db, head, lot.get_position()));
            startActivity(intent);
        }

        public Lot searchForLOT(String lot) {

            // Returns the first lot whose code equals the given one, ignoring case. It returns
            // null when the list is not loaded yet or nothing matches.
            if(LOTsList != null) {
                for (Lot tempLot : LOTsList) {
                    if (tempLot.get_lot() != null && tempLot.get_lot().equalsIgnoreCase(lot)) {
                        return tempLot;
                    }
                }
            }
            return null;
        }


    }


}
