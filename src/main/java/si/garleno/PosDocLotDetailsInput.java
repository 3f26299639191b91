/*
 * Android screen for entering the lot number, due date and amount on one document position,
 * together with its price and up to five discounts. The activity owns key and scanner input and
 * passes every scanned code to barcodeScannerFired, which checks the code against the position's
 * product and writes into the retained PlaceholderFragment's fields and controls. The fragment
 * reads the head, lot, position and price list from the launching intent and sets up its controls
 * across onCreate, onCreateView and onActivityCreated. It keeps the amount and pack fields in step
 * through calculateAmounts. Add and Set run a chain of permission checks, restore the lot from a
 * backup when a check fails, and write the lot through DbComm before finishing.
 */
package si.garleno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.adapter.CustomerHistoryAdapter;
import si.garleno.barcodeparsers.GS1Parser;
import si.garleno.customviews.CustomEditTextPasswordWithIcon;
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CustomerSaleHistory;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GS1;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.Stock;
import si.garleno.domain.StockInfo;
import si.garleno.domain.WSPickingOrder.GS1EAN13WeightPriceQuantity;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.AlertDialogWithAdapter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.CustomerHistoryWorker;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Hosts one PlaceholderFragment under the tag POS_DOC_LOT_DETAILS_INPUT. Every handler here finds
 * the fragment by that tag, so the tag used in onCreate and the tag in each lookup must stay
 * identical, or the lookups return null.
 */
public class PosDocLotDetailsInput extends AppCompatActivity {

    /**
     * Collects the characters a keyboard-style scanner types. dispatchKeyEvent appends to it until
     * ENTER, barcodeScannerFired consumes it, and the fragment empties it when the lot field gains
     * focus.
     */
    String _scanBuffer = "";

    /**
     * Sends the hardware back key through onBackPressed, so the key also returns the POSITION
     * result instead of only closing the screen.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return (true);
        }
        return (super.onKeyDown(keycode, event));
    }

    /**
     * Works only while IFC.scanDispatchHookEnabled is set. Each ACTION_DOWN that carries a
     * printable character is added to _scanBuffer. ENTER is then handled on ACTION_UP. If the
     * buffer holds text, it is sent as one scanned code and cleared. If the buffer is empty, a
     * plain ENTER acts as the Add button, unless a MultiInput dialog is open and should get the
     * key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Keys with no Unicode character, such as shift or arrow keys, return 0 here and
                // are not added to the buffer.
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        _scanBuffer += (char) (event.getUnicodeChar(event.getMetaState()));
                    }
                } else {
                    // Consumes ENTER down while a scan is pending, so the focused view does not
                    // also react to it. The code itself is sent on the matching key-up.
                    if (!_scanBuffer.isEmpty()) {
                        return true;
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        barcodeScannerFired(_scanBuffer);
                        _scanBuffer = "";
                        return true;
                    } else {
                        // An ENTER with nothing scanned falls through to this branch. The fragment
                        // may not exist yet, so the null check keeps the key going to the default
                        // handling.
                        PlaceholderFragment pf = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LOT_DETAILS_INPUT");
                        if (pf != null) {
                            if (!(pf.multiInput != null && pf.multiInput.isShowing())) {
                                pf.btnOdpdAdd.performClick();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with the app language before it is attached, so resources read
        // later in this activity use that locale. MultiDex is installed on the activity itself as
        // well.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_lot_details_input);
        GarlenoToolbar toolbar = (GarlenoToolbar) findViewById(R.id.top_toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.pos_doc_lot_details_input);
            toolbar.setTitle(toolbarTitle, getString(R.string.title_pos_doc_object_lot_details));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The fragment calls setRetainInstance(true), so after a configuration change it survives
        // on its own. Adding it only on a fresh start keeps a second copy from being stacked under
        // the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment(), "POS_DOC_LOT_DETAILS_INPUT")
                    .commit();
        }

        // Keeps the soft keyboard hidden on entry, because amounts usually come from the scanner
        // or the MultiInput dialogs rather than typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The checkable amount-in-pack item shows the stored preference. onActivityCreated reads the
     * same key when it chooses the starting amount.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pos_doc_lot_details_input, menu);
        MenuItem menuItem = menu.findItem(R.id.action_amount_in_pack);
        menuItem.setChecked(CommonFunctions.PreferencesGetBoolean(this, "amount_in_pack_on_lot", false));
        return true;
    }

    /**
     * Home and About need the fragment, but the amount-in-pack toggle only flips the menu check
     * and the preference. The new value takes effect the next time the screen is opened, because
     * the starting amount is chosen only once in onActivityCreated.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PlaceholderFragment pf = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LOT_DETAILS_INPUT");

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_about) {
            if (pf != null) {
                pf.showDocumentInfo();
            }
        } else if (id == R.id.action_amount_in_pack) {
            if (item.isChecked()) {
                item.setChecked(false);
                CommonFunctions.PreferencesPutBoolean(this, "amount_in_pack_on_lot", false);
            } else {
                item.setChecked(true);
                CommonFunctions.PreferencesPutBoolean(this, "amount_in_pack_on_lot", true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The scan service is started on every resume and stopped on pause, so scans reach
     * barcodeScannerFired only while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BarcodeScanService.start(this, this::barcodeScannerFired);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stop() is called only when the service reports a positive counter, so pausing does not
        // try to stop a service that is not running.
        if (BarcodeScanService.counter() > 0) {
            BarcodeScanService.stop();
        }
    }

    /**
     * Scan results from an activity started with request code 0x10 arrive as the SCAN_RESULT extra
     * and are handled like a hardware scan. A null intent, for example after a cancelled scan, is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent == null)
            return;

        switch (requestCode) {
            case 0x10: {
                String contents = intent.getStringExtra("SCAN_RESULT");
                barcodeScannerFired(contents);
                break;
            }
        }
    }

    /**
     * Returns the lot's position as the POSITION result on every exit, including the hardware back
     * key, the toolbar home button and the Cancel button. The calling screen therefore always gets
     * the position back with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        PlaceholderFragment pf = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LOT_DETAILS_INPUT");
        Intent intent = new Intent();
        intent.putExtra("POSITION", pf.lot.get_position());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Parses a scanned code and applies it to the fragment. The custom parser runs first and the
     * generic GS1 parser is the fallback. For GS1 codes the lot, due date, net weight and count
     * are applied. Other codes are tried as EAN-13 weight, price or quantity codes. Each weight or
     * count is added to weightFromCode, so repeated scans add up. For example, 1.5 already scanned
     * plus a net weight of 2.25 shows 3.75 in the amount field.
     */
    private void barcodeScannerFired(String contents) {
        PlaceholderFragment pf = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_LOT_DETAILS_INPUT");
        String productIdentification = "";

        if (pf != null) {
            GS1Parser gs1Parser = new GS1Parser();
            GS1 gs1Result = gs1Parser.PrealpiCustomParser(contents, new DbComm(getApplicationContext()), pf.docInfo);
            // The custom parser's result is used directly, so it must return a non-null GS1
            // object. Only when that object is not marked as GS1 is the code parsed again with the
            // generic parser.
            if (!gs1Result.isGS1()) {
                gs1Result = gs1Parser.parse(contents);
            }

            if (gs1Result != null && gs1Result.isGS1()) {
                // The GTIN is preferred as the product key. Without one, the parsed content is
                // used instead.
                if (gs1Result.getGtin() != null) {
                    productIdentification = gs1Result.getGtin();
                } else if (gs1Result.getContent() != null) {
                    productIdentification = gs1Result.getContent();
                }

                // Scanned code must belong to the product of this position
                boolean allowForward = true;
                // The scan is accepted when the barcode finds at least one product whose code
                // equals the position's product code. If every product found has a different code,
                // or the lookup finds nothing, the scan is refused. If no identification could be
                // taken from the code, the product check is skipped and the scan is accepted.
                if (!"".equals(productIdentification)) {
                    List<Product> foundProducts = pf.db.getProductFromBarcode(productIdentification, pf.docInfo);
                    int counter = 0;
                    if (foundProducts.size() > 0) {
                        for (Product product : foundProducts) {
                            if (!pf.product.get_code().equals(product.get_code())) {
                                counter++;
                            }
                        }
                        if (counter == foundProducts.size()) {
                            allowForward = false;
                        }
                    } else {
                        allowForward = false;
                    }
                }

                // When the lot field is still editable, a scanned lot simply fills it. Once the
                // lot is locked, a scanned lot that differs (ignoring case) stops the whole scan.
                // In that case nothing is added, and the amount field is reset to the weight
                // gathered so far.
                if (gs1Result.getLot() != null) {
                    if (!pf.lockLotEdit) {
                        pf.iiLot.setText(gs1Result.getLot());
                    } else if (!gs1Result.getLot().toUpperCase(Locale.getDefault()).equals(pf.lot.get_lot().toUpperCase(Locale.getDefault()))) {
                        Toast.makeText(this, getString(R.string.doc_position_details_lot_mismatch_message), Toast.LENGTH_LONG).show();
                        pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                        return;
                    }
                }

                if (allowForward) {
                    // A scanned due date is applied only to a new lot. An existing lot keeps its
                    // stored date.
                    if (gs1Result.getSerialDueDate() != null && pf.lot.get_isNew()) {
                        pf.iiLotDate.setText(CommonFunctions.dateToTextViewString(gs1Result.getSerialDueDate()));
                    }
                    // Net weight and count are each added onto weightFromCode, so a code that
                    // carries both adds both to the same amount.
                    if (gs1Result.getNetWeight() != null) {
                        pf.weightFromCode = pf.weightFromCode.add(new BigDecimal(gs1Result.getNetWeight()));
                        pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                    }
                    if (gs1Result.getCount() != null) {
                        pf.weightFromCode = pf.weightFromCode.add(new BigDecimal(gs1Result.getCount()));
                        pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                    }
                } else {
                    pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                    Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                }
            } else {
                // Fallback for codes that are not GS1: the parser pulls a product code and a
                // weight out of an EAN-13 code. If the code does not match that pattern, the scan
                // is ignored without any message.
                GS1EAN13WeightPriceQuantity extract = new GS1Parser().parseGS1EAN13CodeWeightPriceQuantity(contents, pf.db);
                if (extract.isMatch()) {
                    if (extract.getCode() != null) {
                        productIdentification = extract.getCode();
                    }

                    List<Product> foundProducts = pf.db.getProductFromBarcode(productIdentification, pf.docInfo);
                    boolean allowForward = true;
                    int counter = 0;
                    // Unlike the GS1 branch, an empty product lookup here leaves allowForward
                    // true. Only a non-empty list in which no product matches the position's
                    // product refuses the scan.
                    if (foundProducts.size() > 0) {
                        for (Product product : foundProducts) {
                            if (!pf.product.get_code().equals(product.get_code())) {
                                counter++;
                            }
                        }
                        if (counter == foundProducts.size()) {
                            allowForward = false;
                        }
                    }

                    if (allowForward) {
                        // Adds the extracted weight to the running total. Both branches below
                        // write the same value to the amount field.
                        pf.weightFromCode = pf.weightFromCode.add(extract.getWeight());
                        if (pf.lot != null && pf.lot.get_processed().compareTo(BigDecimal.ZERO) > 0) {
                            pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                        } else {
                            pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                        }
                    } else {
                        pf.iiLotAmount.setText(pf.weightFromCode.toPlainString());
                        Toast.makeText(this, getString(R.string.doc_position_details_product_mismatch_message), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Holds all state for one lot entry: the document head, DocInfo, position, lot, the price
     * lists and the running totals. The activity reads several of these fields directly, so they
     * are package-private or public rather than private. The fragment is retained across
     * configuration changes, so these fields outlive the view and are not rebuilt from the intent
     * on recreation.
     */
    public static class PlaceholderFragment extends Fragment {

        private Activity activity;
        private DbComm db;
        private Button btnOdpdCancel;
        private Button btnOdpdSet;
        private Button btnOdpdAdd;

        private CustomItemInfoView iiLot;
        private CustomItemInfoView iiLotDate;
        private CustomItemAddSubtractView iiLotAmount;
        private CustomItemInfoView iiSumAmount;
        private CustomItemInfoView iiAmountInPack;
        private CustomItemAddSubtractView iasOdpdPackInput;
        private CustomItemAddSubtractView iasOdpdPack2Input;
        private CustomItemInfoView iiOdaiPackAmount;
        private CustomItemInfoView iiOdaiPack2Amount;
        private CustomItemInfoView iiOdpdPrice;
        private CustomItemInfoView iiOdpdDiscount;
        private CustomItemInfoView iiOdpdDiscount2;
        private CustomItemInfoView iiOdpdDiscount3;
        private CustomItemInfoView iiOdpdDiscount4;
        private CustomItemInfoView iiOdpdDiscount5;
        private CustomItemInfoView iiHistory;
        private CustomItemInfoView iiWorkOrder;

        private LinearLayout llRootBottom;
        public Head head;
        public DocInfo docInfo;
        public Position position;
        /**
         * The lot being edited. onBtnAdd_Click may swap it for an existing lot with the same
         * number, and the Add and Set paths change its processed amount before saving it.
         */
        private Lot lot;
        /**
         * Price list for the sale price. getPosMpcPrice replaces it for the current amount and may
         * override its price and first discount from the warehouse price.
         */
        private PriceListTransfer priceList;
        /**
         * Purchase-side price list. It is only passed to CommonFunctions.SetRvc together with the
         * price and discount fields.
         */
        private PriceListTransfer priceListPurchase = null;
        private String changedLot;
        /**
         * Amount already parsed from a GS1 code by the calling screen. When present, it becomes
         * the starting amount and seeds weightFromCode.
         */
        private String GS1ParsedAmount;
        private BigDecimal processed;
        /**
         * Processed total of all lots on the position when the screen opened. getProcessedAmount
         * stores how far the current total has moved from it.
         */
        private BigDecimal onStartProcessedAmount;
        /**
         * Still-open amount for the position: the expected amount minus the processed amount,
         * never below zero.
         */
        private BigDecimal toProcessAmount;
        public BigDecimal expectedAmount;
        /**
         * Every lot already recorded on the position for this head and product. searchForLOT uses
         * it to find an existing lot by number, and getProcessedAmount sums it.
         */
        ArrayList<Lot> LOTsList;
        public Product product;
        private CustomEditTextPasswordWithIcon btnShowRvc;
        /**
         * Running amount built up from scans. Each scan adds its weight or count to it, and
         * calculateAmounts sets it to the amount entered by hand, so the next scan adds to what is
         * shown.
         */
        BigDecimal weightFromCode = BigDecimal.ZERO;
        /**
         * Becomes true once the lot number is fixed, either by loading an existing lot or by
         * FillLotDataToControls. While true, a scanned lot must match the current lot instead of
         * replacing it.
         */
        boolean lockLotEdit = false;

        /**
         * The one MultiInput dialog that may be open. Each input handler returns early while it is
         * showing, so two editors never stack, and the activity's ENTER handling leaves the key to
         * it.
         */
        private MultiInput multiInput;
        private ImageButton ibPhotoGallery;

        public PlaceholderFragment() {
        }

        /**
         * Reads the launch extras only when head is still null. A retained instance that is
         * created again keeps its fields and skips this part. The position's pack sizes are looked
         * up from the database before any view uses them. The toolbar shows the product's full
         * name. The subtitle shows the product code, and for fixed assets the serial is added in
         * parentheses (empty if there is none).
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRetainInstance(true);

            if (head == null) {
                Bundle bundle = getActivity().getIntent().getExtras();
                if (bundle != null) {
                    head = (Head) bundle.getSerializable("HEAD");
                    lot = (Lot) bundle.getSerializable("LOT");
                    docInfo = (DocInfo) bundle.getSerializable("DOCINFO");
                    expectedAmount = (BigDecimal) bundle.getSerializable("EXPECTED_POSITION_AMOUNT");
                    GS1ParsedAmount = bundle.getString("GS1_PARSED_AMOUNT");
                    priceList = bundle.getParcelable("PRICE_LIST_TRANSFER");
                    position = (Position) bundle.getSerializable("POSITION");
                    // Pack and second-pack sizes are stored on the position's product, so
                    // calculateAmounts and the pack-field visibility rules in onCreateView read
                    // database values rather than the serialized ones.
                    if (position != null && position.get_product() != null) {
                        position.get_product().set_productPack(getProductPack(position.get_product()));
                        position.get_product().set_productPack2(getProductPack2(position.get_product()));
                    }
                } else {
                    head = null;
                    docInfo = null;
                    lot = null;
                    expectedAmount = null;
                    priceList = null;
                }
            }

            // The product comes from the lot's own position, not from the POSITION extra. The
            // toolbar code below and most later steps use this product field.
            if (lot != null && lot.get_position() != null) {
                product = lot.get_position().get_product();
            }

            if (getActivity() != null && docInfo != null) {
                AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
                ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle(
                            (TextView) getActivity().findViewById(R.id.toolbar_title),
                            product.get_name_full()
                    );

                    if (product.get_fixedAsset() == 1) {
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                                .setSubtitle(
                                        (TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                        product.get_code() + " (" + (product.get_fixedAssetSerial() == null ? "" : product.get_fixedAssetSerial()) + ")"
                                );
                    } else {
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                                .setSubtitle(
                                        (TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                        product.get_code()
                                );
                    }
                }
            }
        }

        /**
         * Binds every control and sets up the lot, date, price, discount, amount, pack and history
         * inputs. Each editor first checks whether a MultiInput is already open. Document settings
         * decide which controls are editable or visible. Values are filled in later, in
         * onActivityCreated, after this view exists.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pos_lot_and_amount_input, container, false);
            activity = getActivity();
            db = new DbComm(activity);

            ibPhotoGallery = rootView.findViewById(R.id.pos_doc_position_details_ib_photos);
            iiLot = (CustomItemInfoView) rootView.findViewById(R.id.pos_lot_input_ii_lot);
            iiLotDate = (CustomItemInfoView) rootView.findViewById(R.id.pos_lot_amount_input_ii_lot_date);
            iiLotAmount = rootView.findViewById(R.id.pos_amount_input_ii_amount);
            iiSumAmount = (CustomItemInfoView) rootView.findViewById(R.id.pos_amount_input_ii_sum_amount);
            iiAmountInPack = (CustomItemInfoView) rootView.findViewById(R.id.pos_amount_input_ii_in_pack);
            iasOdpdPackInput = (CustomItemAddSubtractView) rootView.findViewById(R.id.pos_doc_position_lot_details_add_subtract_pack_input);
            iasOdpdPack2Input = (CustomItemAddSubtractView) rootView.findViewById(R.id.pos_doc_position_lot_details_add_subtract_pack2_input);
            iiOdaiPackAmount = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_lot_details_ii_sum);
            iiOdaiPack2Amount = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_lot_details_ii_sum2);
            iiOdpdPrice = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_price);
            iiOdpdDiscount = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_discount);
            iiOdpdDiscount2 = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_discount5);
            btnOdpdCancel = (Button) rootView.findViewById(R.id.pos_doc_position_details_btn_cancel);
            btnOdpdSet = (Button) rootView.findViewById(R.id.pos_doc_position_details_btn_set);
            btnOdpdAdd = (Button) rootView.findViewById(R.id.pos_doc_position_details_btn_add);
            llRootBottom = (LinearLayout) rootView.findViewById(R.id.pos_lot_and_amount_input_ll_root_bottom);

            iiHistory = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_sale_history);
            btnShowRvc = (CustomEditTextPasswordWithIcon) rootView.findViewById(R.id.pos_doc_position_details_ii_rvc);
            iiWorkOrder = (CustomItemInfoView) rootView.findViewById(R.id.pos_doc_position_details_ii_work_order);

            iiLot.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    clearScanBuffer();
                }
            });

            // lockLotEdit is still false on a first start, because FillLotDataToControls runs
            // later. So the click editor is attached here, and FillLotDataToControls then turns
            // off focus and clicks for an existing lot.
            if (!lockLotEdit) {
                iiLot.setOnClickListener(v -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        return;
                    }

                    multiInput = new MultiInput(getActivity(), "", iiLot.getText(), value -> {
                        iiLot.setText(value == null ? "" : value);
                    });
                    multiInput.show();
                });
            } else {
                iiLot.setEnabled(false);
            }

            iiLotDate.setOnClickListener(v -> {
                showDatePicker((CustomItemInfoView) v);
                iiLotAmount.requestFocus();
            });

            btnOdpdAdd.setOnClickListener(view -> btnAdd_Click());
            btnOdpdSet.setOnClickListener(view -> btnSet_Click());
            btnOdpdCancel.setOnClickListener(view -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });

            if (db == null) {
                db = new DbComm(getActivity());
            }

            // A setting value other than 1 makes the price read-only. Otherwise clicking opens a
            // number editor that does not accept negative values.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() != 1) {
                iiOdpdPrice.setEnabled(false);
            } else {
                iiOdpdPrice.setOnClickListener(v -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        return;
                    }

                    BigDecimal startAmount = BigDecimal.ZERO;

                    if (iiOdpdPrice.getText() != null) {
                        startAmount = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());
                    }

                    multiInput = new MultiInput(getActivity(), startAmount, value -> {
                        // Marking the price as set by hand makes recalculatePrice and
                        // getPosMpcPrice return early from then on. Later amount changes therefore
                        // keep this price and do not reload it from the price list.
                        lot.get_position().set_priceManuallyModified(1);
                        iiOdpdPrice.setText(value != null ? value.toPlainString() : "");
                        CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                    });
                    multiInput.setAllowNegative(false);
                    multiInput.show();
                });
            }

            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RVC, docInfo).getIValue() == 1) {
                btnShowRvc.setVisibility(View.VISIBLE);
            } else {
                btnShowRvc.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_WORK_ORDER, docInfo).getIValue() == 1) {
                iiWorkOrder.setVisibility(View.VISIBLE);
            } else {
                iiWorkOrder.setVisibility(View.GONE);
            }

            // All three ways of changing the amount (plus, minus and typed) go through
            // calculateAmounts with only the amount argument. It then works out the pack fields
            // from the amount.
            iiLotAmount.setOnValueAddedListener((newValue) -> calculateAmounts(iiLotAmount.getText(), null, null));
            iiLotAmount.setOnValueSubtractedListener((newValue) -> calculateAmounts(iiLotAmount.getText(), null, null));
            iiLotAmount.setOnValueClickedListener((newValue) -> {
                if (multiInput != null && multiInput.isShowing()) {
                    return;
                }

                BigDecimal startAmount = BigDecimal.ZERO;

                if (iiLotAmount.getText() != null) {
                    startAmount = CommonFunctions.newBigDecimal(iiLotAmount.getText().toString());
                }

                multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(value, null, null));
                multiInput.show();
            });

            // Changes to the pack count pass only the pack argument, so calculateAmounts works out
            // the amount as packs times pack size.
            iasOdpdPackInput.setOnValueAddedListener((newValue) -> calculateAmounts(null, newValue, null));
            iasOdpdPackInput.setOnValueSubtractedListener((newValue) -> calculateAmounts(null, newValue, null));
            iasOdpdPackInput.setOnValueClickedListener((newValue) -> {
                if (multiInput != null && multiInput.isShowing()) {
                    return;
                }

                BigDecimal startAmount = BigDecimal.ZERO;

                if (iasOdpdPackInput.getText() != null) {
                    startAmount = CommonFunctions.newBigDecimal(iasOdpdPackInput.getText().toString());
                }

                multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(null, value, null));
                multiInput.show();
            });

            // The second pack field is shown only when the second pack size exists, is greater
            // than 1, and differs from a first pack size that is set. For example, with pack 6 and
            // pack2 24 it is shown, with pack2 6 or pack2 1 it is hidden, and the listeners below
            // are attached only in the shown case.
            if (position.get_product().get_productPack2() != null) {
                if (position.get_product().get_productPack2().compareTo(BigDecimal.ONE) > 0) {
                    if (position.get_product().get_productPack() != null && position.get_product().get_productPack2().compareTo(position.get_product().get_productPack()) != 0) {
                        iasOdpdPack2Input.setVisibility(View.VISIBLE);
                        iiOdaiPack2Amount.setVisibility(View.VISIBLE);

                        iasOdpdPack2Input.setOnValueAddedListener((newValue) -> calculateAmounts(null, null, newValue));
                        iasOdpdPack2Input.setOnValueSubtractedListener((newValue) -> calculateAmounts(null, null, newValue));
                        iasOdpdPack2Input.setOnValueClickedListener((newValue) -> {
                            if (multiInput != null && multiInput.isShowing()) {
                                return;
                            }

                            BigDecimal startAmount = BigDecimal.ZERO;

                            if (iasOdpdPack2Input.getText() != null) {
                                startAmount = CommonFunctions.newBigDecimal(iasOdpdPack2Input.getText().toString());
                            }

                            multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(null, null, value));
                            multiInput.show();
                        });

                    } else {
                        iasOdpdPack2Input.setVisibility(View.GONE);
                        iiOdaiPack2Amount.setVisibility(View.GONE);
                    }
                } else {
                    iasOdpdPack2Input.setVisibility(View.GONE);
                    iiOdaiPack2Amount.setVisibility(View.GONE);
                }
            } else {
                iasOdpdPack2Input.setVisibility(View.GONE);
                iiOdaiPack2Amount.setVisibility(View.GONE);
            }

            //region customer history
            int showSaleHistorySetting = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_HISTORY, docInfo).getIValue();
            // When the history setting is 1, a background WorkManager job loads this customer's
            // sale history for the product. It is keyed by product code, customer code and
            // terminal index. The result is observed for the lifetime of the view. The history row
            // shows a progress bar while the job runs and a done or warning icon afterwards.
            if (showSaleHistorySetting == 1) {
                Data.Builder searchData = new Data.Builder();
                searchData.putString("PRODUCT_CODE", position.get_product().get_code());
                searchData.putString("CUSTOMER_CODE", head.get_customer().get_code());
                searchData.putInt("TERMINALIDX", docInfo.get_terminalIdx());

                OneTimeWorkRequest customerSaleHistoryRequest = new OneTimeWorkRequest.Builder(CustomerHistoryWorker.class)
                        .setInputData(searchData.build())
                        .build();
                WorkManager.getInstance().enqueue(customerSaleHistoryRequest);
                WorkManager.getInstance().getWorkInfoByIdLiveData(customerSaleHistoryRequest.getId())
                        .observe(getViewLifecycleOwner(), workInfo -> {
                            // Only RUNNING shows the progress bar. Every other state hides it, and
                            // any state other than SUCCEEDED goes to the failure branch, which
                            // shows the output string as the message.
                            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                iiHistory.setIconVisibility(false);
                                iiHistory.showProgressBar(true);
                            } else {
                                iiHistory.showProgressBar(false);
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    boolean showPriceAndDiscounts = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_PRICE_AND_DISCOUNT_ON_DOCUMENT_HISTORY, docInfo).getIValue() == 1;
                                    String jsonResult = workInfo.getOutputData().getString("CUSTOMER_SALE_HISTORY");
                                    // An empty JSON array means the lookup succeeded with no rows.
                                    // The row is then disabled and shows the empty-result title
                                    // instead of the success title.
                                    if (jsonResult.equals("[]")) {
                                        iiHistory.setEnabled(false);
                                    }
                                    iiHistory.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_done_black_36));
                                    iiHistory.setIconVisibility(true);
                                    iiHistory.setTitle(jsonResult.equals("[]") ? getActivity().getString(R.string.customer_history_retrieval_success_but_empty) : getActivity().getString(R.string.customer_history_retrieval_success));
                                    iiHistory.setOnClickListener(view -> {
                                        boolean headRabat1 = false;
                                        boolean headRabat2 = false;
                                        boolean headRabat3 = false;
                                        boolean headRabat4 = false;
                                        boolean headRabat5 = false;
                                        boolean positionRabat1 = false;
                                        boolean positionRabat2 = false;
                                        boolean positionRabat3 = false;
                                        boolean positionRabat4 = false;
                                        boolean positionRabat5 = false;
                                        // The discount columns are read only when price and
                                        // discounts are to be shown in the history at all.
                                        // Otherwise all ten flags stay false and the adapter gets
                                        // none of them.
                                        if (showPriceAndDiscounts) {
                                            headRabat1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, docInfo).getIValue() == 1;
                                            headRabat2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, docInfo).getIValue() == 1;
                                            headRabat3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, docInfo).getIValue() == 1;
                                            headRabat4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, docInfo).getIValue() == 1;
                                            headRabat5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5, docInfo).getIValue() == 1;
                                            positionRabat1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, docInfo).getIValue() == 1;
                                            positionRabat2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, docInfo).getIValue() == 1;
                                            positionRabat3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, docInfo).getIValue() == 1;
                                            positionRabat4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, docInfo).getIValue() == 1;
                                            positionRabat5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, docInfo).getIValue() == 1;
                                        }

                                        List<CustomerSaleHistory> historyList = new ArrayList<>();
                                        // The history JSON is parsed when the row is clicked, not
                                        // when it arrives. If parsing fails, the error is logged
                                        // and the dialog opens with an empty list rather than
                                        // failing.
                                        try {
                                            Gson customGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                                            Type documentType = new TypeToken<List<CustomerSaleHistory>>() {
                                            }.getType();

                                            historyList = customGson.fromJson(jsonResult, documentType);
                                        } catch (Exception ex) {
                                            CommonFunctions.crashlyticsLog(ex, "iiHistory.setOnClickListener");
                                        }

                                        CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(historyList, showPriceAndDiscounts, headRabat1, headRabat2, headRabat3, headRabat4, headRabat5, positionRabat1, positionRabat2, positionRabat3, positionRabat4, positionRabat5, getActivity());
                                        CommonFunctions.AlertDialogMessageInterface iAccept = (scanCode) -> {
                                        };
                                        AlertDialogWithAdapter alertDialogWithAdapter = new AlertDialogWithAdapter();
                                        alertDialogWithAdapter.getAlertWithMessage(String.format(this.activity.getString(R.string.customer_product_history_title), head.get_customer().get_name_full(), position.get_product().get_name_full(), position.get_product().get_code()), getActivity(), iAccept, null, 0, adapter).show();
                                    });
                                } else {
                                    String error = workInfo.getOutputData().getString("CUSTOMER_SALE_HISTORY");
                                    iiHistory.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_warning_black_36));
                                    iiHistory.setIconVisibility(true);
                                    iiHistory.setTitle(getActivity().getString(R.string.customer_history_retrieval_failure));
                                    iiHistory.setOnClickListener(view -> CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.WARNING, R.string.warning_with_message, error));
                                }
                            }
                        });
            } else {
                iiHistory.setVisibility(View.GONE);
            }
            //endregion

            return rootView;
        }

        /**
         * Sets up one discount field from two settings. If the change setting is 0, the field is
         * disabled and not focusable. Otherwise it gets a number editor and a text watcher that
         * caps the value and recalculates the RVC field. The show setting is checked separately,
         * so a field that may be edited can still be hidden.
         */
        private void setDiscountVisibilityAndPermissions(CustomItemInfoView discountView, int showRabatX, int allowToChangeDiscount) {
            if (db.getDocSetting(allowToChangeDiscount, docInfo).getIValue() == 0) { //1 = ENABLED
                discountView.setEnabled(false);
                discountView.setFocusable(false);
            } else {
                discountView.setOnClickListener(v -> {
                    if (multiInput != null && multiInput.isShowing()) {
                        return;
                    }

                    BigDecimal startAmount = BigDecimal.ZERO;

                    if (discountView.getText() != null) {
                        startAmount = CommonFunctions.newBigDecimal(discountView.getText());
                    }

                    multiInput = new MultiInput(activity, startAmount, value -> {
                        lot.get_position().set_priceManuallyModified(1);
                        discountView.setText(value != null ? value.toPlainString() : "");
                    });
                    multiInput.setAllowNegative(false);
                    multiInput.show();
                });

                discountView.addTextChangedListener(s -> {
                    if (discountView.getText() == null || discountView.getText().trim().isEmpty()) {
                        return;
                    }

                    BigDecimal tempDiscount = CommonFunctions.newBigDecimal(discountView.getText().trim());
                    // compareTo returns 1 only when the discount is above 100, so any larger value
                    // is replaced by 100. For example, typing 150 shows 100. Setting the text
                    // fires this watcher again, but 100 compared with 100 gives 0, so it does not
                    // loop.
                    if (tempDiscount != null && tempDiscount.compareTo(new BigDecimal("100")) == BigDecimal.ONE.intValue()) {
                        discountView.setText(String.valueOf(100));
                    }

                    CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                });
            }

            if (db.getDocSetting(showRabatX, docInfo).getIValue() == 0) {
                discountView.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the controls after the view exists. Settings lock the date, hide the price area
         * and add the currency symbol. It then loads both price lists, writes the price and the
         * five discounts, shows pack information and the processed-over-stock text, loads the
         * position's lots and decides whether the lot is locked. Finally it chooses the starting
         * amount, enables Set only for lots that already exist, and sets up the work-order and
         * photo controls.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue() == 1) {
                iiLotDate.setEnabled(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0) { //1 = ENABLED
                llRootBottom.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) { //1 = ENABLED
                iiOdpdPrice.setFocusable(false);
            }

            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null) {
                if (!currencySymbol.isEmpty()) {
                    iiOdpdPrice.setAdditionalInfo(currencySymbol);
                }
            }

            // The purchase price list is loaded for the position's expected amount and is used
            // only by SetRvc. The sale price list is then loaded for the expected amount taken
            // from the intent.
            priceListPurchase = CommonFunctions.getPriceList(head, docInfo, position.get_product(), position.get_expectedAmount(), getActivity(), "Purchase");

            getPosMpcPrice(expectedAmount);

            // A position without a stored price takes the price-list price run through
            // calculateTaxBase16Digits. If that price is missing, it takes the product's MPC price
            // rounded half-up to the position precision. A position that already has a price runs
            // that price through the same tax function, so returning to the screen keeps the price
            // that was saved.
            if (lot.get_position().get_price2() == null) {
                if (priceList != null && priceList.get_price() != null) {
                    iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(priceList.get_price(), lot.get_position().get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));
                } else {
                    if (lot.get_position().get_product() != null && lot.get_position().get_product().get_priceMpc() != null) {
                        iiOdpdPrice.setText(String.valueOf(lot.get_position().get_product().get_priceMpc().setScale(CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), RoundingMode.HALF_UP)));
                    }
                }
            } else {
                iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(lot.get_position().get_price2(), lot.get_position().get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));
            }

            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

            // Each discount comes first from the position, then from the price list, then zero.
            // When the ignore-discount setting is 1, all five fields are left blank instead.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");
            } else {
                iiOdpdDiscount.setText(String.valueOf(lot.get_position().get_discount() == null ? (priceList != null && priceList.get_discount1() != null ? priceList.get_discount1() : BigDecimal.ZERO) : lot.get_position().get_discount()));
                iiOdpdDiscount2.setText(String.valueOf(lot.get_position().get_discount2() == null ? (priceList != null && priceList.get_discount2() != null ? priceList.get_discount2() : BigDecimal.ZERO) : lot.get_position().get_discount2()));
                iiOdpdDiscount3.setText(String.valueOf(lot.get_position().get_discount3() == null ? (priceList != null && priceList.get_discount3() != null ? priceList.get_discount3() : BigDecimal.ZERO) : lot.get_position().get_discount3()));
                iiOdpdDiscount4.setText(String.valueOf(lot.get_position().get_discount4() == null ? (priceList != null && priceList.get_discount4() != null ? priceList.get_discount4() : BigDecimal.ZERO) : lot.get_position().get_discount4()));
                iiOdpdDiscount5.setText(String.valueOf(lot.get_position().get_discount5() == null ? (priceList != null && priceList.get_discount5() != null ? priceList.get_discount5() : BigDecimal.ZERO) : lot.get_position().get_discount5()));
            }

            //visibility setting for packets
            if (position.get_product().get_productPack() != null) {
                // A pack size with decimal places, for example 0.25, hides the pack summary, which
                // splits the amount into whole packs plus remaining pieces.
                if (position.get_product().get_productPack().scale() > 0) {
                    iiOdaiPackAmount.setVisibility(View.GONE);
                }
            }

            // Shows this lot's processed amount over its stock, for example 3/10. If no stock is
            // known, only the processed part and the slash are shown.
            iiSumAmount.setText(String.format("%s/%s", lot.get_processed(), lot.get_stock() != null ? lot.get_stock().toPlainString() : ""));

            if (product != null && iiAmountInPack != null) {
                BigDecimal packAmount;
                if (product.get_overridePack() != null) {
                    // An override pack is cut to its integer part, so an override of 12.7 shows as
                    // 12. Without any pack size the field shows 1.
                    packAmount = new BigDecimal(product.get_overridePack().intValue());
                } else if (product.get_productPack() == null) {
                    packAmount = BigDecimal.ONE;
                } else {
                    packAmount = product.get_productPack();
                }

                iiAmountInPack.setText(packAmount.toPlainString());
            }

            //fill all LOTs from current position
            LOTsList = db.getAllPosLOTsDetails(head, product, docInfo);

            // if one of LOTs in LOTList contains given LOT, then set LOT due date...
            Lot findExistingLot = searchForLOT(lot.get_lot());
            // If the lot number already exists on the position with a due date, that date is
            // copied onto this lot before the controls are filled, and the lot becomes locked. An
            // empty lot number leaves the field editable and puts the focus on it. Any other
            // number, one without a stored due date, is also filled in and locked.
            if (findExistingLot != null && findExistingLot.get_dueDate() != null) {
                lot.set_dueDate(findExistingLot.get_dueDate());
                FillLotDataToControls();
            } else if (lot.get_lot().isEmpty()) {
                // Focus on lot input if there's no lot number
                iiLot.requestFocus();
            } else {
                FillLotDataToControls();
            }

            if (lockLotEdit) {
                iiLot.setEnabled(false);
            }

            // The processed total covers all lots of the position, not just this one. For example,
            // with an expected amount of 10 and 4 processed, toProcessAmount is 6. With 12
            // processed, it is 0 rather than -2.
            processed = getProcessedAmount(LOTsList);
            onStartProcessedAmount = processed;

            toProcessAmount = (expectedAmount != null
                    && expectedAmount.subtract(processed).compareTo(BigDecimal.ZERO) > 0
            ) ? expectedAmount.subtract(processed) : BigDecimal.ZERO;

            // The starting amount is chosen in this order: a GS1 amount from the caller, then one
            // pack if the amount-in-pack preference is on, then the open amount, then zero. If a
            // source warehouse is set and the lot's stock is below the open amount, the stock is
            // offered instead. For example, 3 in stock with 6 open shows 3. If any lot carries an
            // expected amount, this lot's own expected amount is used.
            if (GS1ParsedAmount != null) {
                iiLotAmount.setText(GS1ParsedAmount);
                weightFromCode = new BigDecimal(GS1ParsedAmount);
            } else if (product.get_productPack() != null && CommonFunctions.PreferencesGetBoolean(getActivity(), "amount_in_pack_on_lot", false)) {
                iiLotAmount.setText(product.get_productPack().toPlainString());
            } else if (expectedAmount != null && toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 1) {
                /// Also LOTs are transfered in source warehouse (special case)
                if (head.get_sourceWarehouseCode() != null && lot.get_stock() != null && lot.get_stock().compareTo(toProcessAmount) == -1) {
                    iiLotAmount.setText(lot.get_stock().toPlainString());
                } else if (isExpectedAmountOnLOTs(LOTsList)) {
                    iiLotAmount.setText(lot.get_expected().toPlainString());
                } else {
                    /// Add to input the rest of expected amount
                    iiLotAmount.setText(toProcessAmount.toPlainString());
                }
            } else if (toProcessAmount != null && toProcessAmount.compareTo(BigDecimal.ZERO) == 0) {
                iiLotAmount.setText(BigDecimal.ZERO.toPlainString());
            }

            // A new lot has nothing stored to overwrite, so Set, which replaces the processed
            // amount, is disabled and cannot take focus. Only Add can save it.
            if (lot.get_isNew()) {
                btnOdpdSet.setEnabled(false);
                btnOdpdSet.setFocusable(false);
                btnOdpdSet.setFocusableInTouchMode(false);
                btnOdpdSet.setClickable(false);
            } else {
                btnOdpdSet.setEnabled(true);
            }

            iiWorkOrder.setText(position.get_workOrderId());

            // The action button and a click on the work-order row open the same text editor, and
            // the hint text does not count as a value. After a value is accepted, the scan service
            // is started again with a callback into the activity's barcodeScannerFired, so
            // scanning works again on this screen.
            iiWorkOrder.setOnActionClickedListener(() -> {
                if (this.multiInput != null && this.multiInput.isShowing()) {
                    return;
                }

                String text = "";
                if (this.iiWorkOrder.getText() != null && !this.iiWorkOrder.isHintShown()) {
                    text = this.iiWorkOrder.getText();
                }

                this.multiInput = new MultiInput(this.activity, getString(R.string.work_order_on_position), text, this.activity, false, 30, value -> {
                    this.iiWorkOrder.setText(value);
                    BarcodeScanService.start(this.activity, new BarcodeScanService.BarcodeScanInterface() {
                        @Override
                        public void onBarcodeScanned(String scanCode) {
                            ((PosDocLotDetailsInput) getActivity()).barcodeScannerFired(scanCode);
                        }
                    });
                });

                this.multiInput.show();
            });

            iiWorkOrder.setOnClickListener(v -> {
                if (this.multiInput != null && this.multiInput.isShowing()) {
                    return;
                }

                String text = "";
                if (this.iiWorkOrder.getText() != null && !this.iiWorkOrder.isHintShown()) {
                    text = this.iiWorkOrder.getText();
                }

                this.multiInput = new MultiInput(this.activity, getString(R.string.work_order_on_position), text, this.activity, false, 30, value -> {
                    this.iiWorkOrder.setText(value);
                    BarcodeScanService.start(this.activity, new BarcodeScanService.BarcodeScanInterface() {
                        @Override
                        public void onBarcodeScanned(String scanCode) {
                            ((PosDocLotDetailsInput) getActivity()).barcodeScannerFired(scanCode);
                        }
                    });
                });

                this.multiInput.show();
            });

            ibPhotoGallery.setOnClickListener(v -> {
                SwitchToPhotoView();
            });
        }

        public void SwitchToPhotoView() {
            Intent intent = new Intent(getActivity(), ProductPhotoViewActivity.class);
            intent.putExtra("PRODUCT", position.get_product());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        /**
         * Shows the lot's number and due date and makes the lot field unreachable by focus or
         * click. It then sets lockLotEdit and moves the focus to the amount. Later scans may
         * therefore only confirm this lot, not replace it.
         */
        private void FillLotDataToControls() {
            iiLot.setText(lot.get_lot());

            if (lot.get_dueDate() != null) {
                iiLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));
            }
            iiLot.setFocusable(false);
            iiLot.setFocusableInTouchMode(false);
            iiLot.setClickable(false);
            lockLotEdit = true;
            iiLotAmount.requestFocus();
            iiLotAmount.requestFocusFromTouch();
        }

        /**
         * intValue drops the fractional part before the amount is compared with
         * IFC.AMOUNT_LIMIT_BEFORE_WARNING. Amounts over that limit need a yes in a confirmation
         * dialog before Set goes ahead.
         */
        private void btnSet_Click() {
            if (iiLotAmount.getText() != null && iiLotAmount.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity).setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title).setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBtnSet_Click();
                    }
                }).setNegativeButton(R.string.no, null).show();
            } else {
                onBtnSet_Click();
            }
        }

        /**
         * Set replaces the lot's processed amount with the entered amount, unlike Add, which adds
         * to it. The work order is copied onto the position first. A lot with a non-zero processed
         * amount that would be set to zero needs confirmation. BigDecimal.equals also compares
         * scale, so a processed value of 0.00 counts as non-zero in this check.
         */
        private void onBtnSet_Click() {
            if (iiWorkOrder.getText() != null && lot != null && lot.get_position() != null) {
                lot.get_position().set_workOrderId(iiWorkOrder.getText());
            }

            if (iiLotAmount.getText() == null) {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            } else if (!lot.get_processed().equals(BigDecimal.ZERO)) {
                if (iiLotAmount.getText() != null && iiLotAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) != 0) {
                    setAmountAndFinish(iiLotAmount, iiLotDate, lot);
                } else {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                            .setMessage(getString(R.string.doc_position_details_set_to_zero_message))
                            .setPositiveButton(
                                    R.string.ok,
                                    (dialog1, which) -> {
                                        if (!setAmountAndFinish(iiLotAmount, iiLotDate, lot)) {
                                            Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_update_type_k2), Toast.LENGTH_LONG).show();
                                        }
                                    })
                            .setNegativeButton(
                                    R.string.cancel,
                                    null
                            );
                    dialog.show();
                }
            } else {
                setAmountAndFinish(iiLotAmount, iiLotDate, lot);
            }
        }

        /**
         * Uses the same large-amount confirmation as Set before onBtnAdd_Click runs.
         */
        private void btnAdd_Click() {
            if (iiLotAmount.getText() != null && iiLotAmount.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity).setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title).setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBtnAdd_Click();
                    }
                }).setNegativeButton(R.string.no, null).show();
            } else {
                onBtnAdd_Click();
            }
        }

        /**
         * Add adds the entered amount onto the lot's processed amount. For example, 4 processed
         * plus 2 entered gives 6. A new lot takes its number from the lot field. While the lot is
         * not locked, an existing lot with the same number takes the place of the current one, so
         * the amount goes onto that lot instead of a duplicate. The lot number must not be empty,
         * and a negative entry needs the negative-amount setting. On success the lot number goes
         * back to the caller as CHANGED_LOT.
         */
        private void onBtnAdd_Click() {
            if (iiLotAmount.getText() != null) {
                if (lot.get_isNew() && iiLot != null && iiLot.getText() != null) {
                    lot.set_lot(iiLot.getText().trim());
                }

                setLotDueDate(lot, iiLotDate);

                if (!lockLotEdit) {
                    Lot findExistingLot = searchForLOT(lot.get_lot());
                    if (findExistingLot != null) {
                        // LOT already exists on position
                        lot = findExistingLot;
                        lockLotEdit = true;
                        FillLotDataToControls();
                    }
                }

                if (iiWorkOrder.getText() != null && lot != null && lot.get_position() != null) {
                    lot.get_position().set_workOrderId(iiWorkOrder.getText());
                }

                BigDecimal delta = iiLotAmount.getText();
                BigDecimal actualAmount = lot.get_processed().add(delta);

                if (lot.get_lot() != null && !"".equals(lot.get_lot())
                        && (delta.compareTo(BigDecimal.ZERO) >= 0 || db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 1)) {

                    // The backup is taken before the processed amount and the price fields are
                    // changed. If any permission check fails, the lot is restored from it.
                    Lot backupLot = new Lot();
                    backupLot.cloneLot(lot);

                    lot.set_processed(actualAmount);
                    recalculatePrice(actualAmount);
                    CommonFunctions.updatePriceAndDiscountOnPositionForPos(lot.get_position(), docInfo,
                            iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                            iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                            iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                            iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                            iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                            iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null, db);

                    if (permissionChecks(actualAmount, delta, lot.get_position().get_product().get_productPack(), lot)) {
                        if (lot.get_isNew()) {
                            // A new lot is inserted, and an existing lot is updated. Each path
                            // finishes with CHANGED_LOT only after a successful database write. A
                            // failed write shows a toast and keeps the screen open, with the lot
                            // already holding the new amount.
                            if (db.insertNewPosLOTorSerial(lot.get_position(), head, docInfo)) {
                                changedLot = lot.get_lot();
                                Intent intent = new Intent();
                                intent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.picking_doc_object_lot_details_insert_error_message), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (db.updatePosLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                                changedLot = lot.get_lot();

                                Intent intent = new Intent();
                                intent.putExtra("CHANGED_LOT", changedLot);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_error_updating_type_k_add), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        lot.cloneLot(backupLot);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_missing_info), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.warehouse_inventory_lot_input_amount_empty), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Works out the amount, pack count and second-pack count from whichever of the three
         * arguments is not null. It then applies the serial and negative-amount rules, updates the
         * three inputs and the two summaries, stores amount and pack on the position, and reloads
         * the price for the running total. For example, with pack 12 and amount 30, the pack count
         * is 2.50. The summary shows 2 whole packs and 6 remaining, because the pack count is
         * rounded down and the amount left over is 30 - 24.
         */
        private void calculateAmounts(BigDecimal amount, BigDecimal pack, BigDecimal pack2) {
            int roundingScale = 0;

            BigDecimal packAmount;
            if (position.get_product().get_overridePack() != null) {
                packAmount = new BigDecimal(position.get_product().get_overridePack().intValue());
            } else {
                packAmount = position.get_product().get_productPack();
            }
            BigDecimal pack2Amount = position.get_product().get_productPack2();
            // A missing or zero pack size becomes 1, so the divisions below never divide by zero.
            if (packAmount == null || packAmount.compareTo(BigDecimal.ZERO) == 0) {
                packAmount = BigDecimal.ONE;
            }
            if (pack2Amount == null || pack2Amount.compareTo(BigDecimal.ZERO) == 0) {
                pack2Amount = BigDecimal.ONE;
            }

            // Decimal pack sizes use two decimals when rounding the display values. Whole pack
            // sizes round to whole units.
            if (packAmount.scale() > 0) {
                roundingScale = 2;
            }

            BigDecimal newPack;
            BigDecimal newPack2;
            BigDecimal newAmount;
            BigDecimal newAmountFromPack;

            if (amount != null) {

                newAmount = amount.setScale(amount.scale(), BigDecimal.ROUND_HALF_UP);
                newAmountFromPack = newAmount;
                newPack = amount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = amount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            } else if (pack != null) {
                // Typing packs gives the amount as packs times pack size. For example, 3 packs of
                // 12 gives 36 and a pack count of 3.00.
                newAmountFromPack = pack.multiply(packAmount);
                newAmount = pack.multiply(packAmount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP);
                newPack = newAmountFromPack.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = newAmountFromPack.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            } else if (pack2 != null) {
                newAmountFromPack = pack2.multiply(pack2Amount);
                newAmount = pack2.multiply(pack2Amount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP);
                newPack = newAmountFromPack.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = newAmountFromPack.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                // With no argument the amount falls back to 1.
                newAmount = BigDecimal.ONE;
                newAmountFromPack = BigDecimal.ONE;
                newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            }

            if (position != null) {
                if (position.get_product() != null) {
                    // Serial-tracked products allow only 0 or 1. A negative amount becomes 0, and
                    // any amount above 1 or strictly between 0 and 1 becomes 1, with the pack
                    // counts recomputed from 1 and the field showing the capped amount.
                    if (position.get_product().get_addParam1() != null && position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                        if (newAmount.compareTo(BigDecimal.ZERO) < 0) {
                            newAmount = BigDecimal.ZERO;
                            newPack = BigDecimal.ZERO;

                        } else if (newAmount.compareTo(BigDecimal.ONE) > 0 || (newAmount.compareTo(BigDecimal.ZERO) > 0 && newAmount.compareTo(BigDecimal.ONE) < 0)) {
                            newAmount = BigDecimal.ONE;
                            newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                            newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
                        }
                        newAmountFromPack = newAmount;
                    }
                }
            }

            // With negative input not allowed, a negative result resets all values to zero and
            // shows the not-allowed dialog, but the zeros are still written to the fields below.
            if (newAmount.compareTo(BigDecimal.ZERO) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 0) {
                newAmount = BigDecimal.ZERO;
                newPack = BigDecimal.ZERO;
                newPack2 = BigDecimal.ZERO;
                newAmountFromPack = BigDecimal.ZERO;
                CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
            }

            BigDecimal displayPack = newPack.setScale(roundingScale, BigDecimal.ROUND_FLOOR);
            BigDecimal displayPack2 = newPack2.setScale(roundingScale, BigDecimal.ROUND_FLOOR);
            BigDecimal displayAmount = newAmount.subtract(displayPack.multiply(packAmount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));
            BigDecimal displayAmount2 = newAmount.subtract(displayPack2.multiply(pack2Amount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));

            iiOdaiPackAmount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack), String.valueOf(displayAmount)));
            iiOdaiPack2Amount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack2), String.valueOf(displayAmount2)));

            iiLotAmount.setText(CommonFunctions.getFormatedValue(newAmountFromPack));
            iasOdpdPackInput.setText(CommonFunctions.getFormatedValue(newPack));
            iasOdpdPack2Input.setText(CommonFunctions.getFormatedValue(newPack2));

            // amount1 holds the amount and amount2 the pack count, so the position shows the
            // latest values even before Add or Set saves anything.
            position.set_amount1(newAmount);
            position.set_amount2(newPack);

            //UPDATE price and discount on position
            weightFromCode = newAmount;
            BigDecimal priceForAmount;
            if (position.get_prevAmount1() != null) {
                priceForAmount = position.get_prevAmount1();
            } else {
                priceForAmount = BigDecimal.ZERO;
            }
            priceForAmount = priceForAmount.add(newAmount);
            recalculatePrice(priceForAmount);
        }

        /**
         * db is created here when it is still missing, because onCreate calls this before
         * onCreateView sets it. Without a product, the pack size is 1.
         */
        private BigDecimal getProductPack(Product prodValue) {
            if (prodValue != null) {
                if (db == null) {
                    db = new DbComm(activity);
                }
                return db.getUnitsInPack(prodValue);
            } else {
                return BigDecimal.ONE;
            }
        }

        private BigDecimal getProductPack2(Product prodValue) {
            if (prodValue != null) {
                if (db == null) {
                    db = new DbComm(activity);
                }
                return db.getUnitsInPack2(prodValue);
            } else {
                return BigDecimal.ONE;
            }
        }

        /**
         * Reloads the sale price list for the given amount and writes the price only while the
         * price field cannot be edited. A price list with no price, or a price of zero or less,
         * falls back to the product's MPC price. Only discounts 1 and 2 are refreshed here.
         * Nothing changes once the price has been marked as set by hand.
         */
        private void recalculatePrice(BigDecimal forAmount) {
            if (lot.get_position().get_priceManuallyModified() != null && lot.get_position().get_priceManuallyModified() == 1) {
                return;
            }

            getPosMpcPrice(forAmount);

            // Fill price only if it is not editable
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                if (priceList == null || priceList.get_price() == null || priceList.get_price().compareTo(BigDecimal.ZERO) <= 0) {
                    if (lot.get_position().get_product() != null && lot.get_position().get_product().get_priceMpc() != null) {
                        iiOdpdPrice.setText(String.valueOf(lot.get_position().get_product().get_priceMpc().setScale(CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), RoundingMode.HALF_UP)));
                    }
                } else {
                    iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(priceList.get_price(), lot.get_position().get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));

                }
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                iiOdpdDiscount.setText("");
            } else if (priceList != null && priceList.get_discount1() != null) {
                iiOdpdDiscount.setText(String.valueOf(priceList.get_discount1()));
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                iiOdpdDiscount2.setText("");
            } else if (priceList != null && priceList.get_discount2() != null) {
                iiOdpdDiscount2.setText(String.valueOf(priceList.get_discount2()));
            }
        }

        /**
         * Called when the lot field gains focus. It drops any partial scan characters so they do
         * not join the next scanned code.
         */
        private void clearScanBuffer() {
            ((PosDocLotDetailsInput) getActivity())._scanBuffer = "";
        }

        /**
         * Variant that takes a plain info view. An empty or zero amount is written as "0" before
         * it is read. Like the other variant, it replaces the processed amount and passes the
         * difference from the old value to the stock check. It saves with updatePosLOTorSerial and
         * then finishes.
         */
        private boolean setAmountAndFinish(CustomItemInfoView etAmount, CustomItemInfoView tvLotDate, Lot lot) {
            if (etAmount.getText() == null || etAmount.getText().isEmpty() || CommonFunctions.newBigDecimal(etAmount.getText()).stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0) {
                etAmount.setText("0");
            }

            BigDecimal delta = CommonFunctions.newBigDecimal(etAmount.getText()).subtract(lot.get_processed());
            BigDecimal actualAmount = CommonFunctions.newBigDecimal(etAmount.getText().trim());
            setLotDueDate(lot, tvLotDate);
            Lot backupLot = new Lot();
            backupLot.cloneLot(lot);
            lot.set_processed(actualAmount);

            recalculatePrice(actualAmount);
            CommonFunctions.updatePriceAndDiscountOnPositionForPos(lot.get_position(), docInfo,
                    iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                    iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                    iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                    iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                    iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                    iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null, db);

            if (permissionChecks(actualAmount, delta, lot.get_position().get_product().get_productPack(), lot)) {
                if (db.updatePosLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                    changedLot = lot.get_lot();

                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            } else {
                lot.cloneLot(backupLot);
                return false;
            }
        }

        /**
         * Used by Set. A zero or missing amount is written as "0". The stock check gets the
         * difference from the current processed amount: 6 processed and 4 entered gives -2. It
         * updates the price and discounts against the sale price list and writes the lot through
         * the sale store. It updates the scan count when that setting is on, then finishes. A
         * false return from a failed write or check lets the zero-confirmation path show its
         * toast.
         */
        private boolean setAmountAndFinish(CustomItemAddSubtractView iiAmount, CustomItemInfoView iiLotDate, Lot lot) {
            if (iiAmount.getText() == null || iiAmount.getText().stripTrailingZeros().compareTo(BigDecimal.ZERO) == 0) {
                iiAmount.setText("0");
            }

            BigDecimal delta = iiAmount.getText().subtract(lot.get_processed());
            BigDecimal actualAmount = iiAmount.getText();
            setLotDueDate(lot, iiLotDate);
            Lot backupLot = new Lot();
            backupLot.cloneLot(lot);
            lot.set_processed(actualAmount);

            recalculatePrice(actualAmount);
            CommonFunctions.updatePriceAndDiscountOnPosition(lot.get_position(), docInfo, priceList,
                    iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                    iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                    iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                    iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                    iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                    iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null, db);

            if (permissionChecks(actualAmount, delta, lot.get_position().get_product().get_productPack(), lot)) {
                if (db.getSale().updateSaleLOTorSerial(lot.get_position(), head, docInfo).is_success()) {
                    changedLot = lot.get_lot();

                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.USE_NUMBER_OF_SCANS, docInfo).getIValue() == 1) {
                        db.getPicking().updateNumberOfScansForProduct(lot.get_position(), head);
                    }

                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            } else {
                lot.cloneLot(backupLot);
                return false;
            }
        }

        /**
         * Reads the date field as dd.MM.yyyy. A blank field clears the due date. Text that cannot
         * be parsed leaves the stored due date unchanged and writes it back into the field. A null
         * view, null text or null lot leaves everything as it is.
         */
        private void setLotDueDate(Lot lot, CustomItemInfoView tvLotDate) {
            if (tvLotDate != null && tvLotDate.getText() != null && lot != null) {
                if (tvLotDate.getText().trim().isEmpty()) {
                    lot.set_dueDate(null);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                    Date date;
                    try {
                        date = sdf.parse(tvLotDate.getText().trim());
                        lot.set_dueDate(date);
                    } catch (ParseException e) {
                        tvLotDate.setText(CommonFunctions.dateToTextViewString(lot.get_dueDate()));

                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * True as soon as any lot has an expected amount above zero. An empty list gives false.
         */
        public boolean isExpectedAmountOnLOTs(List<Lot> LOTList) {
            boolean isExpected = false;

            for (Lot lot : LOTList) {
                if (lot.get_expected() != null && lot.get_expected().compareTo(BigDecimal.ZERO) > 0) {
                    isExpected = true;
                    break;
                }
            }

            return isExpected;
        }

        /**
         * Adds up the processed amounts of the given lots, skipping nulls. It then stores how much
         * that total has moved since the screen opened as a float in its own SharedPreferences
         * file, clearing that file first. On the first call onStartProcessedAmount is still null
         * and is set to the sum, so 0 is stored. After that, starting at 4 and reaching 7 stores
         * 3.0.
         */
        private BigDecimal getProcessedAmount(ArrayList<Lot> LOTsList) {
            BigDecimal processed = BigDecimal.ZERO;

            if (LOTsList != null) {
                for (Lot tempLot : LOTsList) {
                    if (tempLot.get_processed() != null) {
                        processed = processed.add(tempLot.get_processed());
                    }
                }
            }

            if (onStartProcessedAmount == null) {
                onStartProcessedAmount = processed;
            }

            try {
                SharedPreferences amountSharedPreferences = getActivity().getSharedPreferences("PROCESSED_AMOUNT_FOR_PACKAGE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = amountSharedPreferences.edit();
                editor.clear();
                editor.putFloat("PROCESSED_AMOUNT_FOR_PACKAGE", processed.subtract(onStartProcessedAmount).floatValue());
                editor.apply();
            } catch (Exception ex) {
                Log.e("getProcessedAmount", ex.getMessage());
            }
            return processed;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Starts the picker at the date already shown, or at today if the field is empty or cannot
         * be parsed. The chosen date is written back only while the view's text is not null.
         */
        private void showDatePicker(CustomItemInfoView iiDate) {
            final Calendar calendar = Calendar.getInstance();
            if (iiDate != null && iiDate.getText() != null && !iiDate.getText().trim().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                Date date;
                try {
                    date = sdf.parse(iiDate.getText().trim());
                    calendar.setTime(date);
                } catch (ParseException e) {
                    Log.e("SDPD " + "showDatePicker", CommonFunctions.getExceptionMessage(e));
                }
            }

            DatePickerDialog.OnDateSetListener dateListener = (view, year, monthOfYear, dayOfMonth) -> {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();

                if (iiDate != null && iiDate.getText() != null) {
                    iiDate.setText(CommonFunctions.dateToTextViewString(setDate));
                }
            };
            DatePickerFragmentSupport date = DatePickerFragmentSupport.newInstance(dateListener, calendar);
            date.show(this.getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Runs five checks in a fixed order and stops at the first one that fails: negative
         * amount, zero amount, exact pack multiple, stock, then price. Each check shows its own
         * message, so the user sees only one at a time. The amount checks use the new total, while
         * the stock check uses the change.
         */
        private boolean permissionChecks(BigDecimal actualAmount, BigDecimal deltaAmount, BigDecimal pack, Lot lot) {
            if (!isNegativeAmountAllowed(actualAmount)) {
                return false;
            }

            if (!isZeroAmountAllowed(actualAmount)) {
                return false;
            }

            if (!checkExactPackageAmount(actualAmount, pack)) {
                return false;
            }

            if (!isAmountPermissibleIfNegativeStockNotAllowed(deltaAmount, lot)) {
                return false;
            }

            if (!checkIfPriceAllowed(lot.get_position())) {
                return false;
            }

            return true;
        }

        /**
         * Fails only when the amount is negative and the ALLOW_NEGATIVE_AMOUNT_INPUT setting is 0.
         */
        private boolean isNegativeAmountAllowed(BigDecimal actualAmount) {
            boolean isAmountNegative = actualAmount.compareTo(BigDecimal.ZERO) < 0;
            boolean negativeAmountsAllowed = db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 0;
            if (isAmountNegative && negativeAmountsAllowed) {
                CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
                return false;
            }
            return true;
        }

        /**
         * Fails only when the amount is exactly zero and the ALLOW_ZERO_AMOUNT setting is 0.
         */
        private boolean isZeroAmountAllowed(BigDecimal actualAmount) {
            boolean isAmountZero = actualAmount.compareTo(BigDecimal.ZERO) == 0;
            boolean zeroAmountAllowed = db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_ZERO_AMOUNT, docInfo).getIValue() == 0;
            if (isAmountZero && zeroAmountAllowed) {
                CommonFunctions.ShowAlertDialogZeroAmountNotAllowed(getActivity());
                return false;
            }
            return true;
        }

        /**
         * A product with linked packaging must be entered in whole packs. For example, 14 with a
         * pack of 6 leaves 2 and is refused with the packaging dialog. Otherwise, when exact packs
         * are required, the same remainder test either refuses with a toast or, with the
         * warning-only setting, only warns and lets the amount through.
         */
        private boolean checkExactPackageAmount(BigDecimal amount, BigDecimal pack) {
            boolean forward = true;
            ArrayList<Product> packageList = db.getPackageInfoForProduct(docInfo, lot.get_position().get_product());
            if (packageList != null && packageList.size() > 0 && pack != null && amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                forward = false;
                CommonFunctions.ShowAlertDialogProductHasLinkedPackaging(getActivity());
            }

            if (forward) {
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_OBLIGATORY, docInfo).getIValue().equals(1)) {
                    if (pack != null && amount.remainder(pack).compareTo(BigDecimal.ZERO) != 0) {
                        if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.EXACT_PACK_AMOUNT_CAUSES_ONLY_WARNING, docInfo).getIValue() == 1) {
                            forward = true;
                            Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_only_warning), Toast.LENGTH_LONG).show();
                        } else {
                            forward = false;
                            Toast.makeText(getActivity(), getString(R.string.check_exact_package_amount_obligatory), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            return forward;
        }

        /**
         * Runs only when the product and document need a negative-stock check, and then fails if
         * the change or the lot's stock is missing. With a destination warehouse, a copy of the
         * position is tagged with this lot and that warehouse's amount plus the change must not go
         * below zero. With a source warehouse, the lot's stock minus the change must not go below
         * zero. For example, 5 in stock with a change of 7 fails.
         */
        private boolean isAmountPermissibleIfNegativeStockNotAllowed(BigDecimal amount, Lot lot) {
            boolean forward = true;
            if (CommonFunctions.isNegativeStockCheckNeeded(lot.get_position().get_product(), docInfo, db)) {
                if (amount == null || lot == null || lot.get_stock() == null) {
                    forward = false;
                } else {
                    String destinationWarehouseCode = head.get_destinationWarehouseCode();
                    if (destinationWarehouseCode != null) {
                        Position tempPos;
                        try {
                            tempPos = lot.get_position().clone();
                        } catch (CloneNotSupportedException e) {
                            // If cloning fails, the lot's own position is used, so the Stock
                            // object set below replaces that position's stock.
                            tempPos = lot.get_position();
                        }

                        tempPos.set_stock(new Stock());
                        tempPos.get_stock().set_objectSerial(lot.get_lot());

                        StockInfo stockInfo = db.getBasicStockInfo(tempPos, head, docInfo, true);

                        forward = (stockInfo.get_destinationStockInfo().get_objectAmount1().add(amount)).compareTo(BigDecimal.ZERO) > -1;
                    }

                    if (forward && head.get_sourceWarehouseCode() != null) {
                        forward = (lot.get_stock().subtract(amount)).compareTo(BigDecimal.ZERO) > -1;
                    }
                }
            }

            if (!forward) {
                CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.NOTIFICATION, R.string.negative_stock_not_allowed_message);
            }
            return forward;
        }

        /**
         * Blocks saving only when the retail price is shown and the block-without-price setting is
         * on, and the position's price is missing or zero.
         */
        private boolean checkIfPriceAllowed(Position pos) {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 1 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.BLOCK_PRODUCT_IF_NO_PRICE, docInfo).getIValue() == 1) {
                if (pos == null || pos.get_price2() == null || pos.get_price2().compareTo(BigDecimal.ZERO) == 0) {
                    Toast.makeText(getActivity(), getString(R.string.block_product_if_no_price_message), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            return true;
        }

        /**
         * Builds the info lines for the head and the lot's position and opens them in
         * ViewDocumentInfo under the DETAILS extra.
         */
        public void showDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);
            if (db == null) {
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, lot.get_position());

            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);
        }

        /**
         * Returns the first lot whose number matches, ignoring case. It returns null when the list
         * has not been loaded or nothing matches, and also for a null search value.
         */
        public Lot searchForLOT(String searchedLOT) {
            if (LOTsList != null) {
                for (Lot lot : LOTsList) {
                    if (lot.get_lot() != null && lot.get_lot().equalsIgnoreCase(searchedLOT)) {
                        return lot;
                    }
                }
            }

            return null;
        }

        /**
         * Reloads the sale price list for the given amount unless the price was set by hand. With
         * the Retail setting (any case), the price becomes the product's MPC price passed through
         * calculateTaxBase16Digits. After that, a warehouse price or first discount above zero
         * replaces the price-list value, so it takes precedence over both.
         */
        private void getPosMpcPrice(BigDecimal forAmount) {
            if (lot.get_position().get_priceManuallyModified() != null && lot.get_position().get_priceManuallyModified() == 1) {
                return;
            }

            priceList = CommonFunctions.getPriceList(head, docInfo, lot.get_position().get_product(), forAmount, getActivity());

            String useRetailOrWholesale = db.getDocSetting(IFC.TYPES.DOCSETTINGS.POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE, docInfo).getCValue();
            if (useRetailOrWholesale != null) {
                if (useRetailOrWholesale.equalsIgnoreCase("Retail")) {
                    if (priceList != null) {
                        priceList.set_price(CommonFunctions.calculateTaxBase16Digits(lot.get_position().get_product().get_priceMpc(), lot.get_position().get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), false));
                    }
                }
            }

            PriceListTransfer wrhPriceList = db.getPosMpcPriceForWarehouse(lot.get_position().get_product(), head);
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
}
