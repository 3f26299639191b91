/*
 * Shows one document position (a product line) for editing its quantities, price, discounts, note,
 * work order and lot or serial data, and returns the updated position to the calling screen as the
 * activity result. The activity hosts a single retained fragment under a fixed tag and forwards
 * hardware Enter keys, menu actions and Back to it. The fragment reads the head, document info and
 * position from the intent extras and fills its views from document settings, stock queries and
 * price lists. It keeps the piece amount and one or two pack counts in step through
 * calculateAmounts. Add and Set both end in btnOdpdConfirmOnClick, which copies the edited values
 * onto the position, saves it through DbComm and finishes with RESULT_OK; Back and Cancel finish
 * with RESULT_CANCELED.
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
import si.garleno.customviews.CustomEditTextPasswordWithIcon;
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CustomerSaleHistory;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.StockInfo;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.AlertDialogWithAdapter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.CustomerHistoryWorker;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

public class PosDocPositionDetails extends AppCompatActivity {

    /**
     * Characters received as key events since the last Enter release; dispatchKeyEvent appends to
     * it on key down and empties it when Enter is released.
     */
    String _scanBuffer ="";

    /**
     * Intercepts key events only while IFC.scanDispatchHookEnabled is set. Printable key-downs are
     * appended to _scanBuffer and are still passed on to the normal handling. Enter is consumed on
     * release, and a release with an empty buffer (a lone Enter press) clicks the fragment's Add
     * button. Example: keys 1, 2, 3 and then Enter append "123", swallow both Enter events and
     * reset the buffer, while an Enter with nothing typed before it triggers Add.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the scanDispatchHookEnabled is true, then it is active. In case that is active, we want to intercept an order and force the activity to do what want to.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER) {
                    // Swallowing Enter down while the buffer holds typed text keeps the focused
                    // view from acting on it; with an empty buffer the down event falls through to
                    // super.
                    if (!_scanBuffer.isEmpty()) {
                        return true;
                    }
                }
                else {
                    // getUnicodeChar returns 0 for keys that produce no character, such as Shift,
                    // so only printable keys reach the buffer.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        _scanBuffer = _scanBuffer + ((char) event.getUnicodeChar(event.getMetaState()));
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER) {
                    if (!_scanBuffer.isEmpty()) {
                        // we got the data in scanBuffer
                        _scanBuffer = "";// clean the buffer
                    } else {
                        // A release with an empty buffer counts as a plain Enter press; it clicks
                        // Add only when the fragment exists and no MultiInput dialog is showing,
                        // so Enter cannot add the position while one of the editors is open.
                        PosDocPositionDetails.PlaceholderFragment currentFragment = (PosDocPositionDetails.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_POSITION_DETAILS");
                        if(currentFragment != null && (currentFragment.multiInput == null || !currentFragment.multiInput.isShowing())) {
                            currentFragment.btnOdpdAdd.performClick();
                        }
                    }
                    // The Enter release is consumed in both branches while the hook is active.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context carries the language or font choice from preferences; passing it to
        // super here, before any resources are loaded, is what makes the activity's strings follow
        // it.
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        // This function will change the language or inflate the view with a changed font size -- all depending on the preferences
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lays out the toolbar and, on a fresh start only, adds the detail fragment under the tag
        // POS_DOC_POSITION_DETAILS that every lookup in this activity uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_doc_position_details);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.pos_doc_position_details);
            // This will display title of  selected product
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // When savedInstanceState is non-null the FragmentManager restores the retained fragment
        // by itself, so adding another here would create a second instance under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PosDocPositionDetails.PlaceholderFragment(), "POS_DOC_POSITION_DETAILS")
                    .commit();
        }
        // Keep the software keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_doc_position_details, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Camera and stock actions are delegated to the fragment found by tag and do nothing if it
        // is not attached. The home arrow goes through onBackPressed so it returns the same cancel
        // result as the Back key.
        int id = item.getItemId();

        if (id == R.id.action_camera) {
            // Camera icon: capture an image
            PosDocPositionDetails.PlaceholderFragment currentFragment = (PosDocPositionDetails.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_POSITION_DETAILS");
            if (currentFragment != null)
                currentFragment.callImageCapture();
            return true;
        }

        if (id == android.R.id.home) {
            // Home "arrow" go back icon
            onBackPressed();
            return true;
        }

        // This branch has no return of its own, so after opening the stock view the item also
        // reaches the superclass handler.
        if (id == R.id.action_view_stock) {
            // Stock icon: open stock view
            PosDocPositionDetails.PlaceholderFragment currentFragment = (PosDocPositionDetails.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_POSITION_DETAILS");
            if(currentFragment != null)
                currentFragment.openViewStock();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Catch back button clicks.
     */
    @Override
    public void onBackPressed() {
        // Back is handled only while the fragment and its position exist; otherwise the press
        // changes nothing, since finish is called only inside the check.
        PosDocPositionDetails.PlaceholderFragment currentFragment = (PosDocPositionDetails.PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("POS_DOC_POSITION_DETAILS");

        if (currentFragment != null && currentFragment.position != null) {
            Intent _result = new Intent();
            // For trigger 1 the position is sent back with amount1 set to zero together with the
            // trigger value; for any other trigger the result intent carries no extras.
            if (currentFragment.trigger == 1) {
                currentFragment.position.set_amount1(BigDecimal.ZERO);
                _result.putExtra("INTENT_TRIGGER",currentFragment.trigger);
                _result.putExtra("POSITION", currentFragment.position);
            }

            // RESULT_CANCELED is used for every trigger, including trigger 1 where a position is
            // attached.
            setResult(RESULT_CANCELED, _result);
            finish();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Document header read from the HEAD extra; it supplies the customer, the warehouse codes
         * and the pricing context to the database and price-list calls.
         */
        public Head head;
        /**
         * Document info read from the DOCINFO extra; every getDocSetting call is resolved against
         * it, and it gives the terminal index for the history lookup.
         */
        public DocInfo docInfo;
        /**
         * The position being edited, read from the POSITION extra. Views are filled from it in
         * onActivityCreated, calculateAmounts writes amount1 and amount2 into it, and the confirm
         * path saves it and returns it to the caller.
         */
        private Position position;
        /**
         * INTENT_TRIGGER extra, or -1 when the intent has no extras at all; onBackPressed treats
         * the value 1 specially.
         */
        private int trigger;
        /**
         * Lot or serial stock from getBasicStockInfo called with true, kept from
         * onActivityCreated.
         */
        private StockInfo stockInfo;
        private boolean productsPresent;
        private DbComm db;
        /**
         * The flag is put back to false whenever a save fails or does not happen, so the user can
         * correct the input and try again.
         */
        private boolean btnOdpdConfirmClicked = false;         // Ensures that confirm button click happens only once (to prevent multiple input of data)
        /**
         * When set by the PROCESSED_AMOUNT_FOR_PACKAGE extra, the starting amount is read from
         * shared preferences in onActivityCreated instead of starting at zero.
         */
        private boolean include_package = false;
        /**
         * Set once the previous amounts have been copied. Because the instance is retained,
         * onActivityCreated can run again after the activity is recreated, and this flag keeps the
         * first snapshot instead of overwriting it with edited amounts.
         */
        private boolean prevAmountsSnapshotTaken = false;
        /**
         * Checked by the Set and Add paths, which go ahead only while it is null or not showing.
         */
        private AlertDialog alrtDialog;

        /**
         * View references bound in onCreateView. The fields starting with ias are add/subtract
         * inputs whose getText returns a BigDecimal; the fields starting with ii are info rows
         * whose getText returns a String.
         */
        private CustomItemInfoView iiSdpdObjectSerialStockState;
        private CustomItemInfoView iiOdpdPositionState;
        private CustomItemInfoView iiOdpdExpectedAmount;
        /**
         * Piece amount entered in this session, not the running total; Add adds it to prevAmount1.
         */
        private CustomItemAddSubtractView iasOdpdAmountInput;
        /**
         * Pack count input, kept consistent with the piece amount by calculateAmounts.
         */
        private CustomItemAddSubtractView iasOdpdPackInput;
        private CustomItemInfoView iiOdpdPrice;
        private CustomItemInfoView iiOdpdDiscount;
        private CustomItemInfoView iiOdpdDiscount2;
        private CustomItemInfoView iiOdpdDiscount3;
        private CustomItemInfoView iiOdpdDiscount4;
        private CustomItemInfoView iiWorkOrder;
        private CustomItemInfoView iiOdpdDiscount5;
        private CustomItemInfoView iiOdpdNote;
        private CustomItemInfoView iiObjectLotDate;
        private CustomItemInfoView iiHistory;
        private CustomItemInfoView iiNumberOfScans;
        /**
         * Add button; it is also clicked from code by a lone Enter key and by the
         * one-scan-one-piece option.
         */
        private Button btnOdpdAdd;
        private Button btnOdpdCancel;
        /**
         * Set button: it saves the amount that calculateAmounts last stored instead of adding it
         * to the previous amount.
         */
        private Button btnOdpdSet;
        private CustomItemInfoView iiOdaiPackAmount;
        private CustomItemInfoView iiSdpdObjectSerial;

        /**
         * Second pack input, made visible only when the product has a distinct second pack size
         * greater than one.
         */
        private CustomItemAddSubtractView iasOdpdPack2Input;
        private CustomItemInfoView iiOdaiPack2Amount;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Reads the extras only while head is still null. Because setRetainInstance(true)
            // keeps this object across configuration changes, a recreated activity does not reset
            // edited fields from the intent.
            super.onCreate(savedInstanceState);
            // activity is assigned first because getProductPack may need it to create DbComm,
            // which does not exist yet at this point.
            activity = getActivity();

            if (head == null) {
                // Get extras from intent
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null) {
                    head = (Head) extras.getSerializable("HEAD");
                    docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    position = (Position) extras.getSerializable("POSITION");

                    // Pack sizes are looked up in the database and stored on the product, so later
                    // reads of get_productPack and get_productPack2 in onCreateView and
                    // calculateAmounts see the database values.
                    if(position != null && position.get_product() != null) {
                        position.get_product().set_productPack(getProductPack(position.get_product()));
                        position.get_product().set_productPack2(getProductPack2(position.get_product()));
                    }

                    // getInt returns 0 when INTENT_TRIGGER is missing from otherwise present
                    // extras; -1 is used only when there are no extras at all.
                    trigger = extras.getInt("INTENT_TRIGGER");
                    productsPresent = extras.getBoolean("PRODUCT_PRESENT");
                    include_package = extras.getBoolean("PROCESSED_AMOUNT_FOR_PACKAGE");
                    actionViaScanner = extras.getBoolean("ACTION_VIA_SCANNER");
                } else {
                    head = null;
                    docInfo = null;
                    position = null;
                    trigger = -1;
                    productsPresent = false;
                }
            }

            if (getActivity() != null) {
                // The toolbar title and subtitle come from the product and are set only when
                // docInfo is present; in that case position and its product must be present too,
                // since they are read without a check.
                if (docInfo != null) {
                    // Set title
                    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), position.get_product().get_name_full());

                        // Fixed assets show the code followed by the serial in parentheses, with
                        // an empty string for a null serial: code A1 and serial 77 give "A1 (77)",
                        // and a null serial gives "A1 ()".
                        if(position.get_product().get_fixedAsset() == 1) { // For fixed assets we will use subtitle in a diferent way then normally
                            ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                    (position.get_product().get_code() + (" (" + (position.get_product().get_fixedAssetSerial() == null ? "" : position.get_product().get_fixedAssetSerial()) + ")")));
                        } else {
                            ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar)).setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), position.get_product().get_code());
                        }
                    }
                }
            }

            // Keeps this instance, with position and its edited amounts, across configuration
            // changes; the head check in onCreate and prevAmountsSnapshotTaken in
            // onActivityCreated stop the extras and snapshots from being applied twice.
            setRetainInstance(true);
        }

        private ImageButton ibPhotoGallery;
        private LinearLayout llObjectSerial;

        /**
         * Host activity, cached because the click lambdas, dialogs and DbComm need a Context.
         */
        private Activity activity;
        /**
         * The single MultiInput dialog of this screen. Every editor below creates a new one only
         * when none is showing, so two editors are not open at once, and dispatchKeyEvent checks
         * it before Enter clicks Add.
         */
        private MultiInput multiInput;
        /**
         * Created in onActivityCreated; it supplies the permission check that must pass before the
         * position is saved.
         */
        private PosDocPositionCommon posCommon;

        /**
         * Sales price list for the current amount, reloaded by getPosMpcPrice whenever the price
         * has not been manually modified.
         */
        private PriceListTransfer priceList = null;
        /**
         * Price list fetched once with the "Purchase" mode for the expected amount and passed to
         * SetRvc for the RVC display.
         */
        private PriceListTransfer priceListPurchase = null;

        /**
         * ACTION_VIA_SCANNER extra; together with the one_scan_one_piece preference it makes the
         * screen add one piece and confirm immediately.
         */
        private boolean actionViaScanner;
        /**
         * RVC display, shown only when SHOW_RVC is 1 and updated by every SetRvc call.
         */
        private CustomEditTextPasswordWithIcon btnShowRvc;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // get the view from the fragment (xml)
            View v = inflater.inflate(R.layout.fragment_pos_doc_position_details, container, false);

            activity = getActivity();
            // db may already exist from getProductPack in onCreate; it is replaced here with a new
            // instance that all later setting reads use.
            db = new DbComm(activity);
            ibPhotoGallery = v.findViewById(R.id.pos_doc_position_details_ib_photos);

            iiSdpdObjectSerial = v.findViewById(R.id.pos_doc_position_details_ii_object_serial_title);
            iiObjectLotDate = v.findViewById(R.id.pos_doc_position_details_ii_object_serial);
            iiOdaiStockState = v.findViewById(R.id.pos_doc_position_details_ii_stock_state);
            iiSdpdObjectSerialStockState = v.findViewById(R.id.pos_doc_position_details_ii_object_serial_stock_state);
            iiOdpdPositionState= v.findViewById(R.id.pos_doc_position_details_ii_position_state);
            iiOdpdExpectedAmount = v.findViewById(R.id.pos_doc_position_details_ii_expected_amount);
            iasOdpdAmountInput = v.findViewById(R.id.pos_doc_position_details_add_subtract_amount_input);
            iasOdpdPackInput = v.findViewById(R.id.pos_doc_position_details_add_subtract_pack_input);
            iiOdaiPackAmount = v.findViewById(R.id.pos_doc_position_details_ii_sum);
            iasOdpdPack2Input = v.findViewById(R.id.pos_doc_position_details_add_subtract_pack2_input);
            iiOdaiPack2Amount = v.findViewById(R.id.pos_doc_position_details_ii_sum2);
            iiNumberOfScans = v.findViewById(R.id.pos_doc_position_details_ii_number_of_scans);
            iiOdpdPrice = v.findViewById(R.id.pos_doc_position_details_ii_price);
            iiOdpdDiscount = v.findViewById(R.id.pos_doc_position_details_ii_discount);
            iiOdpdDiscount2 = v.findViewById(R.id.pos_doc_position_details_ii_discount2);
            iiOdpdDiscount3 = v.findViewById(R.id.pos_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = v.findViewById(R.id.pos_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = v.findViewById(R.id.pos_doc_position_details_ii_discount5);
            iiOdpdNote = v.findViewById(R.id.pos_doc_position_details_ii_note);
            llObjectSerial = v.findViewById(R.id.pos_doc_position_details_ll_object_serial);
            btnOdpdSet = v.findViewById(R.id.pos_doc_position_details_btn_set);
            btnOdpdAdd = v.findViewById(R.id.pos_doc_position_details_btn_add);
            btnOdpdCancel = v.findViewById(R.id.pos_doc_position_details_btn_cancel);
            iiHistory = v.findViewById(R.id.pos_doc_position_details_ii_sale_history);
            btnShowRvc = v.findViewById(R.id.pos_doc_position_details_ii_rvc);
            iiWorkOrder = v.findViewById(R.id.pos_doc_position_details_ii_work_order);


            btnOdpdSet.setOnClickListener(this::setClicked);

            btnOdpdAdd.setOnClickListener(this::addClicked);

            btnOdpdCancel.setOnClickListener(view -> {
                if(activity != null) {
                    activity.onBackPressed();
                }
            });

            // Input amount one packet less or optional manual entry
            iasOdpdAmountInput.setOnValueAddedListener(newValue -> calculateAmounts(iasOdpdAmountInput.getText(), null, null));
            iasOdpdAmountInput.setOnValueSubtractedListener(newValue -> calculateAmounts(iasOdpdAmountInput.getText(), null, null));
            // Tapping the number opens a numeric MultiInput seeded with the current amount, and
            // its confirmed value goes through the same calculateAmounts path.
            iasOdpdAmountInput.setOnValueClickedListener(newValue -> {
                if(multiInput == null || !multiInput.isShowing()) {

                    BigDecimal startAmount = BigDecimal.ZERO;
                    if (iasOdpdAmountInput.getText() != null) {
                        startAmount = CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString());
                    }

                    multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(value, null, null));
                    multiInput.show();
                }
            });

            //this is for packages. Its same as for the first pack btw.
            // Input amount one packet less or optional manual entry
            iasOdpdPackInput.setOnValueAddedListener(newValue -> calculateAmounts(null, newValue, null));
            iasOdpdPackInput.setOnValueSubtractedListener(newValue -> calculateAmounts(null, newValue, null));
            iasOdpdPackInput.setOnValueClickedListener(newValue -> {
                if(multiInput == null || !multiInput.isShowing()) {
                    BigDecimal startAmount = BigDecimal.ZERO;
                    if (iasOdpdPackInput.getText() != null) {
                        startAmount = CommonFunctions.newBigDecimal(iasOdpdPackInput.getText().toString());
                    }

                    multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(null, value, null));
                    multiInput.show();
                }
            });

            // The second pack input is offered only for a real second pack size: larger than one,
            // with a first pack present and different from it. Example: pack 12 with pack2 6 shows
            // it, while pack2 12 or pack2 1 hides it.
            if(position.get_product().get_productPack2() != null &&
                    position.get_product().get_productPack2().compareTo(BigDecimal.ONE) > 0 &&
                    position.get_product().get_productPack() != null &&
                    position.get_product().get_productPack2().compareTo(position.get_product().get_productPack()) != 0) {

                iasOdpdPack2Input.setVisibility(View.VISIBLE);
                iiOdaiPack2Amount.setVisibility(View.VISIBLE);

                // this is the second package that needs to be sold.
                // Input amount one packet less or optional manual entry
                iasOdpdPack2Input.setOnValueAddedListener(newValue -> calculateAmounts(null, null, newValue));
                iasOdpdPack2Input.setOnValueSubtractedListener(newValue -> calculateAmounts(null, null, newValue));
                iasOdpdPack2Input.setOnValueClickedListener(newValue -> {
                    if (multiInput == null || !multiInput.isShowing()) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iasOdpdPack2Input.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iasOdpdPack2Input.getText().toString());
                        }

                        multiInput = new MultiInput(activity, startAmount, value -> calculateAmounts(null, null, value));
                        multiInput.show();
                    }
                });
            }
            else {
                iasOdpdPack2Input.setVisibility(View.GONE);
                iiOdaiPack2Amount.setVisibility(View.GONE);
            }




            // Editing rights and additional info on price


            // Catch the price
            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setEnabled(false);
            } else {
                iiOdpdPrice.setOnClickListener(view -> {

                    if (multiInput == null || !multiInput.isShowing()) {

                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iiOdpdPrice.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());
                        }

                        multiInput = new MultiInput(activity, startAmount, value -> {
                            // Marks the price as manual so recalculatePrice and getPosMpcPrice
                            // stop overwriting it when the amount changes, and the RVC is then
                            // recomputed from the new price.
                            position.set_priceManuallyModified(1);
                            // A null value clears the field rather than writing the text "null".
                            iiOdpdPrice.setText(value != null ? value.toPlainString() : "");
                            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

                        });

                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });
            }


            // Catch the discounts
            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);

            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            // Show RVC button only if the setting allows it
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RVC, docInfo).getIValue() == 1) {
                btnShowRvc.setVisibility(View.VISIBLE);
            } else {
                btnShowRvc.setVisibility(View.GONE);
            }

            // The work order row is shown only when SHOW_WORK_ORDER is 1.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_WORK_ORDER, docInfo).getIValue() == 1) {
                iiWorkOrder.setVisibility(View.VISIBLE);
            } else {
                iiWorkOrder.setVisibility(View.GONE);
            }

            // Catch the note
            iiOdpdNote.setOnClickListener(view -> {
                if(multiInput == null || !multiInput.isShowing()) {


                    String text = "";
                    if (iiOdpdNote.getText() != null && !iiOdpdNote.isHintShown()) {
                        text = iiOdpdNote.getText();
                    }

                    multiInput = new MultiInput(activity, getString(R.string.order_doc_position_details_note_on_position), text, 250, value -> iiOdpdNote.setText(value));
                    multiInput.show();

                }
            });

            // Pick the lot date
            iiObjectLotDate.setOnClickListener(view -> showDatePicker(iiObjectLotDate));

                // Show sales history
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_HISTORY, docInfo).getIValue() == 1) {

                    Data.Builder searchData = new Data.Builder();
                    searchData.putString("PRODUCT_CODE", position.get_product().get_code());
                    searchData.putString("CUSTOMER_CODE", head.get_customer().get_code());
                    searchData.putInt("TERMINALIDX", docInfo.get_terminalIdx());

                    final OneTimeWorkRequest customerSaleHistoryRequest = new OneTimeWorkRequest.Builder(CustomerHistoryWorker.class)
                            .setInputData(searchData.build())
                            .build();
                    WorkManager.getInstance().enqueue(customerSaleHistoryRequest);
                    WorkManager.getInstance().getWorkInfoByIdLiveData(customerSaleHistoryRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
                        // RUNNING shows a spinner on the row. Any other reported state hides it;
                        // SUCCEEDED shows the result, and the remaining states show a warning icon
                        // whose click displays the worker's message.
                        if (workInfo.getState() == WorkInfo.State.RUNNING) {
                            iiHistory.setIconVisibility(false);
                            iiHistory.showProgressBar(true);
                        } else {
                            iiHistory.showProgressBar(false);
                            boolean showPriceAndDiscounts = false;
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_PRICE_AND_DISCOUNT_ON_DOCUMENT_HISTORY, docInfo).getIValue() == 1) {
                                    showPriceAndDiscounts = true;
                                }
                                // The worker returns the history as a JSON array string; "[]"
                                // means there is no history, so the row stays visible with an
                                // empty-result title but cannot be clicked.
                                String jsonResult = workInfo.getOutputData().getString("CUSTOMER_SALE_HISTORY");
                                if(jsonResult.equals("[]")){
                                    iiHistory.setEnabled(false); // if the list is empty, just don't enable onclick
                                }
                                iiHistory.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_done_black_36));
                                iiHistory.setIconVisibility(true);
                                iiHistory.setTitle(jsonResult.equals("[]")?getActivity().getString(R.string.customer_history_retrieval_success_but_empty):getActivity().getString(R.string.customer_history_retrieval_success));
                                // A final copy is needed for capture in the click lambda, because
                                // showPriceAndDiscounts is reassigned above.
                                boolean finalShowPriceAndDiscounts = showPriceAndDiscounts;
                                iiHistory.setOnClickListener(view -> {
                                    boolean showHeadDiscount1 = false;
                                    boolean showHeadDiscount2 = false;
                                    boolean showHeadDiscount3 = false;
                                    boolean showHeadDiscount4 = false;
                                    boolean showHeadDiscount5 = false;
                                    boolean showPositionDiscount1 = false;
                                    boolean showPositionDiscount2 = false;
                                    boolean showPositionDiscount3 = false;
                                    boolean showPositionDiscount4 = false;
                                    boolean showPositionDiscount5 = false;
                                    // The head and position discount columns are read from their
                                    // own settings only when price and discount display is
                                    // allowed; otherwise every column flag stays false.
                                    if (finalShowPriceAndDiscounts) {
                                        showHeadDiscount1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, docInfo).getIValue() == 1;
                                        showHeadDiscount2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, docInfo).getIValue() == 1;
                                        showHeadDiscount3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, docInfo).getIValue() == 1;
                                        showHeadDiscount4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, docInfo).getIValue() == 1;
                                        showHeadDiscount5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5, docInfo).getIValue() == 1;
                                        showPositionDiscount1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, docInfo).getIValue() == 1;
                                        showPositionDiscount2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, docInfo).getIValue() == 1;
                                        showPositionDiscount3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, docInfo).getIValue() == 1;
                                        showPositionDiscount4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, docInfo).getIValue() == 1;
                                        showPositionDiscount5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, docInfo).getIValue() == 1;
                                    }
                                    // Parsing happens on each click. If Gson throws, the error is
                                    // logged and the dialog opens with the empty list created
                                    // here.
                                    List<CustomerSaleHistory> historyList = new ArrayList<>();
                                    try {
                                        // Dates in the JSON are read with the pattern
                                        // yyyy-MM-dd'T'HH:mm:ss.
                                        Gson gson =
                                                new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                                        Type documentType = new TypeToken<List<CustomerSaleHistory>>() {
                                        }.getType();

                                        historyList = gson.fromJson(jsonResult, documentType);

                                    } catch (Exception e) {
                                        CommonFunctions.crashlyticsLog(e, "iiHistory.setOnClickListener");
                                    }
                                    CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(historyList, finalShowPriceAndDiscounts, showHeadDiscount1,
                                            showHeadDiscount2,
                                            showHeadDiscount3,
                                            showHeadDiscount4,
                                            showHeadDiscount5,
                                            showPositionDiscount1,
                                            showPositionDiscount2,
                                            showPositionDiscount3,
                                            showPositionDiscount4,
                                            showPositionDiscount5, getActivity());
                                    // The list dialog needs an accept callback; this one does
                                    // nothing.
                                    CommonFunctions.AlertDialogMessageInterface iAccept = scanCode -> {};

                                    AlertDialogWithAdapter alertDialogWithAdapter = new AlertDialogWithAdapter();
                                    // The title format receives the customer name, the product
                                    // name and the product code, in that order.
                                    alertDialogWithAdapter.getAlertWithMessage(String.format(activity.getString(R.string.customer_product_history_title), head.get_customer().get_name_full(), position.get_product().get_name_full(), position.get_product().get_code()), getActivity(), iAccept,null,0,
                                            adapter).show();
                                });
                            } else {
                                // Retrieval failed: show the error on click
                                String error = workInfo.getOutputData().getString("CUSTOMER_SALE_HISTORY");
                                iiHistory.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_warning_black_36));
                                iiHistory.setIconVisibility(true);
                                iiHistory.setTitle(getActivity().getString(R.string.customer_history_retrieval_failure));
                                iiHistory.setOnClickListener(view -> {
                                    CommonFunctions.ShowAlertDialogWithMessage(getActivity(), IFC.SOUND_TYPES.WARNING, R.string.warning_with_message, error);
                                });
                            }
                        }
                    });
                } else {
                    // Without SHOW_DOCUMENT_HISTORY no work is enqueued and the row is hidden.
                    iiHistory.setVisibility(View.GONE);
                }
            return v;
        }

        private void setDiscountVisibilityAndPermissions(CustomItemInfoView discountView, int showRabateSettingId, int allowToChangeDiscountSettingId) {
            // Configures one discount row from two settings. When changing is not allowed, the row
            // is disabled and unfocusable. Otherwise a tap opens a non-negative numeric editor,
            // and every text change caps the value at 100 and refreshes the RVC. The show setting
            // is applied last and hides the row when 0, independently of whether it is editable.
            if (db.getDocSetting(allowToChangeDiscountSettingId, docInfo).getIValue() == 0) {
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
                            // Editing a discount also marks the price as manual, so later amount
                            // changes stop replacing the price and discounts with price-list
                            // values.
                            position.set_priceManuallyModified(1);

                            discountView.setText(value != null ? value.toPlainString() : "");
                        });

                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });

                // Runs on every text change, including changes made from code such as in
                // onActivityCreated and recalculatePrice.
                discountView.addTextChangedListener(value -> {
                    if (discountView.getText() != null && !discountView.getText().trim().isEmpty()) {
                        BigDecimal tempDiscount = CommonFunctions.newBigDecimal(discountView.getText().trim());
                        if (tempDiscount != null) {
                            // Values above 100 are rewritten to 100, so 150 becomes "100"; setting
                            // the text fires this listener again, but 100 does not pass the check,
                            // so the loop stops there.
                            if (tempDiscount.compareTo(new BigDecimal("100")) == 1) {
                                discountView.setText(String.valueOf(100));
                            }
                        }
                        CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc,db, head, activity);
                    }
                });

            }

            if (db.getDocSetting(showRabateSettingId, docInfo).getIValue() == 0) {
                discountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Fills the views from position after onCreateView has bound them and created db: unit
            // titles, the previous-amount snapshot, stock figures, lot or serial data, the start
            // amount, the note, price and discounts. It then presets the amount still expected and
            // creates posCommon for the save path.
            super.onActivityCreated(savedInstanceState);

            posCommon = new PosDocPositionCommon(activity, head, docInfo);

            iiOdaiStockState.setAdditionalInfo(position.get_product().get_unitTitle());
            iiSdpdObjectSerialStockState.setAdditionalInfo(position.get_product().get_unitTitle());

            iiOdpdPositionState.setAdditionalInfo(position.get_product().get_unitTitle());
            iiOdpdExpectedAmount.setAdditionalInfo(position.get_product().get_unitTitle());


            if (position.get_product().get_packUnitTitle() != null && position.get_product().get_packUnitTitle().length() > 0) {
                iasOdpdPackInput.setText(String.format("%s%s", getString(R.string.doc_position_details_in_pack_title), position.get_product().get_packUnitTitle()));
            } else {
                iasOdpdPackInput.setText(getString(R.string.packageNumber));
            }

            //If product is non-split, don't show pack calculation
            if (position.get_product().get_productPack() != null && position.get_product().get_productPack().scale() > 0) {
                iiOdaiPackAmount.setVisibility(View.GONE);
            }

            // prevAmount1 and prevAmount2 hold the amounts the position had on entry, with null
            // taken as 0. Add adds to them, onSetClicked compares with them, and calculateAmounts
            // adds the new amount to prevAmount1 for the price lookup.
            if (!prevAmountsSnapshotTaken) {
                position.set_prevAmount1(position.get_amount1() == null ? BigDecimal.ZERO : position.get_amount1());
                position.set_prevAmount2(position.get_amount2() == null ? BigDecimal.ZERO : position.get_amount2());
                prevAmountsSnapshotTaken = true;
            }

            // Fills position state and expected amount
            iiOdpdPositionState.setText(String.valueOf(position.get_amount1() == null ? BigDecimal.ZERO : position.get_amount1().toPlainString()));
            iiOdpdExpectedAmount.setText(String.valueOf(position.get_expectedAmount() == null ? BigDecimal.ZERO : position.get_expectedAmount().toPlainString()));

            // get two different stock infos as from this section onway we are filling two separate places. We can use one if we handle stock properly, but since we do not we need two
            StockInfo stockSumSerial = db.getBasicStockInfo(position, head, docInfo, false);
            stockInfo = db.getBasicStockInfo(position, head, docInfo, true);
            BigDecimal tempStockObjectSerialStock = BigDecimal.ZERO;

            if (head.get_destinationWarehouseCode() != null) {
                iiOdaiStockState.setText(String.valueOf(stockSumSerial.get_destinationStockInfo().get_objectAmount1().toPlainString()));
                tempStockObjectSerialStock = stockInfo.get_destinationStockInfo().get_objectAmount1();
            }
            if (head.get_sourceWarehouseCode() != null) {
                iiOdaiStockState.setText(String.valueOf(stockSumSerial.get_sourceStockInfo().get_objectAmount1().toPlainString()));
                tempStockObjectSerialStock = stockInfo.get_sourceStockInfo().get_objectAmount1();
            }

            // Traceability comes from addParam1. LOT shows the serial, the lot date and the lot
            // stock with lot titles; SERIAL shows the serial with serial titles and hides the
            // date; any other value hides the whole serial block.
            if (position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString())) {
                if (position.get_stock() != null) {
                    // Serial and date are filled only when the position already carries a stock
                    // record.
                    iiSdpdObjectSerial.setText(position.get_stock().get_objectSerial());
                    iiObjectLotDate.setText(CommonFunctions.dateToTextViewString(position.get_stock().get_objectDateTime()));
                }
                iiSdpdObjectSerialStockState.setText(tempStockObjectSerialStock.toPlainString());
                iiSdpdObjectSerial.setTitle(getString(R.string.doc_position_details_tv_object_serial_lot_title));
                iiSdpdObjectSerialStockState.setTitle(getString(R.string.doc_position_details_tv_object_serial_stock_state_lot_title));
            } else if (position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                if (position.get_stock() != null) {
                    iiSdpdObjectSerial.setText(position.get_stock().get_objectSerial());
                    iiObjectLotDate.setText(CommonFunctions.dateToTextViewString(position.get_stock().get_objectDateTime()));
                }
                iiSdpdObjectSerial.setTitle(getString(R.string.doc_position_details_tv_object_serial_serial_title));
                iiSdpdObjectSerialStockState.setTitle(getString(R.string.doc_position_details_tv_object_serial_stock_state_serial_title));
                iiObjectLotDate.setVisibility(View.GONE);
            } else {
                llObjectSerial.setVisibility(View.GONE);
                iiSdpdObjectSerialStockState.setVisibility(View.GONE);
                iiObjectLotDate.setVisibility(View.GONE);
            }
            // This setting disables the lot date row, so showDatePicker cannot be opened from it.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.TRACEABILITY_BY_DATE_DISABLE_TIME_INPUT, docInfo).getIValue() == 1) {
                iiObjectLotDate.setEnabled(false);
            }

            // if we sent the extra value we need to process it and set the amount field with the value of the processed amount
            if (include_package) {
                // The start amount is the float stored under PROCESSED_AMOUNT_FOR_PACKAGE in
                // shared preferences. For packs larger than one it becomes whole packs rounded up:
                // 25 with pack 12 gives ceil(25 / 12.0) = 3.0. Any exception, such as a missing
                // pack size, resets both inputs to 0.
                try {
                    SharedPreferences shared = getActivity().getSharedPreferences("PROCESSED_AMOUNT_FOR_PACKAGE", Context.MODE_PRIVATE);
                    float processed_amount_for_package = (shared.getFloat("PROCESSED_AMOUNT_FOR_PACKAGE", BigDecimal.ZERO.floatValue()));
                    int pack = position.get_product().get_productPack().intValue();
                    iasOdpdAmountInput.setText(String.valueOf(processed_amount_for_package));

                    if (pack > 1) {
                        iasOdpdAmountInput.setText(String.valueOf(Math.ceil(processed_amount_for_package / pack)));
                    } else {
                        iasOdpdAmountInput.setText(String.valueOf(processed_amount_for_package));
                    }
                } catch (Exception e) {
                    Log.e("include_package", e.getMessage());
                    iasOdpdAmountInput.setText(String.valueOf(BigDecimal.ZERO));
                    iasOdpdPackInput.setText(String.valueOf(BigDecimal.ZERO));
                }

            } else {
                // Without include_package both inputs start at 0, so the screen shows only what is
                // added in this session.
                iasOdpdAmountInput.setText(String.valueOf(BigDecimal.ZERO));
                iasOdpdPackInput.setText(String.valueOf(BigDecimal.ZERO));
            }

            iiOdpdNote.setText(position.get_notes());
            // The note row's action button offers the saved notes from db.getNotes. A chosen note
            // is appended on a new line after existing text, or becomes the note when the row is
            // empty. Nothing opens when there are no saved notes.
            iiOdpdNote.setOnActionClickedListener(() -> {
                if(multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiOdpdNote.getText() != null && !iiOdpdNote.isHintShown()) {
                        text = iiOdpdNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(false);
                    if(notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint), notesList, (MultiInput.OnConfirmTextClickListener) value -> {
                            if (iiOdpdNote.getText() != null && !iiOdpdNote.getText().equals("")) {
                                iiOdpdNote.setText(iiOdpdNote.getText() + "\n" + value);
                            } else {
                                iiOdpdNote.setText(value);
                            }
                        });
                        multiInput.show();
                    }
                }
            });

            // Show, fill and add to amount price, RVC and discounts with tax (only if parametar set to yes, if it is set to hide - in onCreateView we already hid irrelevant elements)
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdDiscount.setVisibility(View.GONE);
                iiOdpdDiscount2.setVisibility(View.GONE);
                iiOdpdDiscount3.setVisibility(View.GONE);
                iiOdpdDiscount4.setVisibility(View.GONE);
                iiOdpdDiscount5.setVisibility(View.GONE);
                iiOdpdPrice.setVisibility(View.GONE);
            }


            // The price row is also made unfocusable here, besides being disabled in onCreateView.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setFocusable(false);
            }


            // A non-empty primary currency symbol is shown next to the price.
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if(currencySymbol != null && !currencySymbol.isEmpty()) {
                iiOdpdPrice.setAdditionalInfo(currencySymbol);
            }

            // The purchase list is fetched once for the expected amount; getPosMpcPrice(null) then
            // loads the sales price list without a specific amount.
            priceListPurchase = CommonFunctions.getPriceList(head, docInfo, position.get_product(), position.get_expectedAmount(), getActivity(), "Purchase");
            getPosMpcPrice(null);

            // Without price2 the shown price comes from the price list through
            // calculateTaxBase16Digits, or else from the product's priceMpc rounded half up to the
            // position precision, so 12.345 with precision 2 gives 12.35. An existing price2 goes
            // through the same tax-base call.
            if (position.get_price2() == null) {
                if(priceList != null && priceList.get_price() != null) {
                    iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(priceList.get_price(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));
                } else if(position.get_product() != null && position.get_product().get_priceMpc() != null){
                    iiOdpdPrice.setText(String.valueOf(position.get_product().get_priceMpc().setScale(CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), RoundingMode.HALF_UP)));
                }
            } else {
                iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(position.get_price2(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));
            }

            // Editable discount rows run SetRvc again through their text listeners when they are
            // filled below.
            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc,db, head, activity);
            // With IGNORE_DISCOUNT_ON_POSITION the discounts are blanked; otherwise each row takes
            // the position's own value, then the price list's value, then 0.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                iiOdpdDiscount.setText("");
                iiOdpdDiscount2.setText("");
                iiOdpdDiscount3.setText("");
                iiOdpdDiscount4.setText("");
                iiOdpdDiscount5.setText("");
            } else {
                iiOdpdDiscount.setText(String.valueOf(position.get_discount() == null ? (priceList != null && priceList.get_discount1() != null ? priceList.get_discount1() : BigDecimal.ZERO) : position.get_discount()));
                iiOdpdDiscount2.setText(String.valueOf(position.get_discount2() == null ? (priceList != null && priceList.get_discount2() != null ? priceList.get_discount2() : BigDecimal.ZERO) : position.get_discount2()));
                iiOdpdDiscount3.setText(String.valueOf(position.get_discount3() == null ? (priceList != null && priceList.get_discount3() != null ? priceList.get_discount3() : BigDecimal.ZERO) : position.get_discount3()));
                iiOdpdDiscount4.setText(String.valueOf(position.get_discount4() == null ? (priceList != null && priceList.get_discount4() != null ? priceList.get_discount4() : BigDecimal.ZERO) : position.get_discount4()));
                iiOdpdDiscount5.setText(String.valueOf(position.get_discount5() == null ? (priceList != null && priceList.get_discount5() != null ? priceList.get_discount5() : BigDecimal.ZERO) : position.get_discount5()));
            }

            // Actual pre-calculations: autofill , recalculate, ...
            if (position.get_expectedAmount() != null && position.get_prevAmount1() != null && position.get_prevAmount1().compareTo(position.get_expectedAmount()) < 0) {
                calculateAmounts(position.get_expectedAmount().subtract(position.get_prevAmount1()), null, null);
            }

            // One scan adds one piece when the preference is set
            if (actionViaScanner && CommonFunctions.PreferencesGetBoolean(activity,"one_scan_one_piece", false)) {
                iasOdpdAmountInput.setText("1");
                btnOdpdAdd.performClick();
            }

            iiWorkOrder.setText(position.get_workOrderId());
            // The arrow and a tap on the value open the same text input, seeded with the current
            // work order unless only the hint is shown; the confirmed value goes back into the row
            // and is copied onto the position on confirm.
            iiWorkOrder.setOnActionClickedListener(() -> { //we need to add a listener on the little arrow button
                if(multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()) {
                        text = iiWorkOrder.getText();
                    }
                    //setting useSpecialInputScope = true meens, that we will listen to scans as a part of the whole code string
                    multiInput = new MultiInput(activity, getString(R.string.work_order_on_position), text, activity, true, 30, value -> iiWorkOrder.setText(value));
                    multiInput.show();
                }
            });
            iiWorkOrder.setOnClickListener(view -> { // if we just click on the value it self
                if(multiInput == null || !multiInput.isShowing()) {
                    String text = "";
                    if (iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()) {
                        text = iiWorkOrder.getText();
                    }
                    //setting useSpecialInputScope = true meens, that we will listen to scans as a part of the whole code string

                    multiInput = new MultiInput(activity, getString(R.string.work_order_on_position), text, activity, true, 30, value -> iiWorkOrder.setText(value));

                    multiInput.show();
                }
            });
            // Open the product photo view when the photo button is clicked
            ibPhotoGallery.setOnClickListener(v -> {
                SwitchToPhotoView();
            });
        }

        public void SwitchToPhotoView() {
            // Opens the photo viewer for this product and replaces the default transition with the
            // slide animations.
            Intent intent = new Intent(getActivity(), ProductPhotoViewActivity.class);
            intent.putExtra("PRODUCT", position.get_product());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        @Override
        public void onResume() {
            if(btnOdpdAdd.getVisibility() == View.INVISIBLE) { Toast.makeText(getActivity(), "invisible", Toast.LENGTH_SHORT).show(); } // Reminder in case the add button was hidden
            super.onResume();
        }

        /*
        Here we check for big number (over 100000) and ask the user if that is what the user really wants.
        If everything is ok, the result will pass through the onSetClicked method.
         */
        private void setClicked(View v) {
            // intValue truncates, so 100000.9 compares as 100000. Above
            // IFC.AMOUNT_LIMIT_BEFORE_WARNING a sound plays and a yes/no dialog appears first;
            // only yes reaches onSetClicked.
            if(iasOdpdAmountInput.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                        .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSetClicked(v);
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            } else {
                onSetClicked(v);
            }
        }

        /**
         * Happens when we click on Set Clicked
         * @param v
         */
        private void onSetClicked(View v) {
            // Set saves amount1 as calculateAmounts last stored it, without adding prevAmount1:
            // with 5 taken before and 3 entered, Set stores 3 where Add would store 8.
            // requestFocusFromTouch moves focus to the clicked button.
            if (v != null)
                v.requestFocusFromTouch();
            if ((alrtDialog == null || !alrtDialog.isShowing())) {
                boolean isAmountZero;
                if(position.get_amount1().compareTo(BigDecimal.ZERO) == 0)
                    isAmountZero = true;
                else
                    isAmountZero = false;

                // Clearing a position that previously had an amount asks for confirmation with a
                // warning sound; cancel leaves everything unchanged.
                if (position.get_prevAmount1().compareTo(BigDecimal.ZERO) != 0 && isAmountZero) {
                    CommonFunctions.playDeviceSound(getActivity(), IFC.SOUND_TYPES.WARNING);
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.doc_position_details_set_to_zero_title))
                            .setMessage(R.string.doc_position_details_set_to_zero_message)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    btnOdpdConfirmOnClick();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null).create().show();
                } else {
                    btnOdpdConfirmOnClick();
                }

            }
        }

        /*
        Here we check for big number (over 100000) and ask the user if that is what the user really wants.
        If everything is ok, the result will pass through the onAddClicked method.
        */
        private void addClicked(View v) {
            // Same large-amount guard as setClicked, leading to onAddClicked.
            if(iasOdpdAmountInput.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                        .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onAddClicked(v);
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            } else {
                onAddClicked(v);
            }
        }

        /**
         * Happens when we click on "ACTION ADD CLICKED"
         * @param v
         */
        private void onAddClicked(View v) {
            // Reads the session inputs from the views rather than the values calculateAmounts
            // stored, then makes the totals cumulative: amount1 = prevAmount1 + pieces and amount2
            // = prevAmount2 + packs. Example: 5 taken before and 3 entered save 8. An exception
            // while converting is logged and counts as 0.
            if (v != null)
                v.requestFocusFromTouch();

            if ((alrtDialog == null || !alrtDialog.isShowing())) {
                if (iasOdpdAmountInput.getText() != null) {
                    try {
                        position.set_amount1(CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString()));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "Add->etOdpdAmountInput");
                        position.set_amount1(BigDecimal.ZERO);
                    }
                } else {
                    position.set_amount1(BigDecimal.ZERO);
                }

                if (iasOdpdPackInput.getText() != null) {
                    try {
                        position.set_amount2(CommonFunctions.newBigDecimal(iasOdpdPackInput.getText().toString()));
                    } catch (Exception e) {
                        CommonFunctions.crashlyticsLog(e, "Add->etOdpdPackInput");
                        position.set_amount2(BigDecimal.ZERO);
                    }
                } else {
                    position.set_amount2(BigDecimal.ZERO);
                }

                // Nulls are replaced by 0 just before each sum, so add always has two values.
                if (position.get_prevAmount1() == null)
                    position.set_prevAmount1(BigDecimal.ZERO);
                if (position.get_amount1() == null)
                    position.set_amount1(BigDecimal.ZERO);
                position.set_amount1(position.get_prevAmount1().add(position.get_amount1()));

                if (position.get_prevAmount2() == null)
                    position.set_prevAmount2(BigDecimal.ZERO);
                if (position.get_amount2() == null)
                    position.set_amount2(BigDecimal.ZERO);
                position.set_amount2(position.get_prevAmount2().add(position.get_amount2()));

                btnOdpdConfirmOnClick();
            }
        }

        private void btnOdpdConfirmOnClick() {
            // Saves the position: the flag stops a second save while one is in progress. It
            // recalculates the price for amount1, copies price and discount texts onto the
            // position, stores note, work order and lot date, and calls updatePosLOTorSerial only
            // when posCommon.permissionChecks passes. Success returns the position with RESULT_OK
            // and finishes the activity.
            DbReturnObject retObject = null;

            try {
                if (!btnOdpdConfirmClicked) {
                    btnOdpdConfirmClicked = true;

                    if (position != null) {
                        // The price is looked up for the final amount, so quantity-dependent
                        // price-list entries apply to the total being saved.
                        recalculatePrice(position.get_amount1());

                        CommonFunctions.updatePriceAndDiscountOnPositionForPos(position, docInfo,
                                iiOdpdPrice != null ? iiOdpdPrice.getText() : null,
                                iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null,
                                iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null,
                                iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null,
                                iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null,
                                iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null,
                                db);


                        // An empty note is stored as null.
                        if (iiOdpdNote.getText() != null && !iiOdpdNote.getText().isEmpty()) {
                            position.set_notes(iiOdpdNote.getText());
                        } else {
                            position.set_notes(null);
                        }

                        if (iiWorkOrder.getText() != null && position != null) {
                            position.set_workOrderId(iiWorkOrder.getText());
                        } else {
                            position.set_workOrderId(null);
                        }

                        // The lot date text is parsed onto the position's stock before saving; an
                        // unparsable date keeps the stored value and reverts the text.
                        setObjectLotDate(iiObjectLotDate);

                        // When the checks refuse, retObject stays null, so the flag is reset below
                        // and the user can correct the input and retry.
                        if(posCommon.permissionChecks(position)) {
                            retObject = db.updatePosLOTorSerial(position, head, docInfo);
                        } else {
                            if(alrtDialog != null && !alrtDialog.isShowing())
                            iasOdpdAmountInput.requestFocusFromTouch();
                        }
                    }
                }
            } catch (Exception exNapaka) {
                // Exceptions reset the flag so the buttons work again, and the message is appended
                // to a toast.
                btnOdpdConfirmClicked = false;
                Toast.makeText(activity, getString(R.string.pos_doc_position_details_toast_confirm_error_message) + exNapaka.getMessage(), Toast.LENGTH_SHORT).show();
            }

            if (retObject != null) {
                if (retObject.is_success()) {

                    Intent _result = new Intent();
                    _result.putExtra("POSITION", position);
                    activity.setResult(Activity.RESULT_OK, _result);
                    activity.finish();
                } else {
                    // A failed save keeps the screen open and shows the database error text in a
                    // toast.
                    btnOdpdConfirmClicked = false;
                    Toast.makeText(activity, getString(R.string.doc_position_details_toast_confirm_update_error_message) + retObject.get_errorText(), Toast.LENGTH_SHORT).show();
                }
            } else {
                btnOdpdConfirmClicked = false;
            }
        }

        private void calculateAmounts(BigDecimal amount, BigDecimal pack, BigDecimal pack2) {

            // Derives the piece amount and both pack counts from whichever input changed, checking
            // amount, pack and pack2 in that order; all three null means 1 piece. Results go to
            // the three inputs, the two packs-and-pieces summaries and position, where amount1
            // holds pieces and amount2 packs, and the price is then recalculated for prevAmount1
            // plus the new amount.
            int roundingScale = 0;
            BigDecimal newAmount, newAmountFromPack, newPack, newPack2;
            BigDecimal packAmount;
            // overridePack, when set, replaces the product pack and is cut to an integer by
            // intValue, so 12.7 becomes 12.
            if(position.get_product().get_overridePack() != null) {
                packAmount = new BigDecimal(position.get_product().get_overridePack().intValue());
            }
            else
            {
                packAmount= position.get_product().get_productPack();
            }

            BigDecimal pack2Amount = position.get_product().get_productPack2();

            // A missing or zero pack is treated as 1 piece
            // per pack. The divisions below then keep the amount unchanged.
            if (packAmount == null || packAmount.compareTo(BigDecimal.ZERO) == 0)
                packAmount = BigDecimal.ONE;

            if (pack2Amount == null || pack2Amount.compareTo(BigDecimal.ZERO) == 0)
                pack2Amount = BigDecimal.ONE;

            // Decimal pack sizes switch rounding to two places, so 3 packs of 0.25 give 0.75
            // pieces instead of rounding to 1.
            if (packAmount.scale() > 0)
                roundingScale = 2;

            // Example with pack 12, no pack2 and amount 30: newPack = 2.50 and newPack2 = 30.00.
            // With 3 packs entered instead, newAmountFromPack = 36 and newPack = 3.00.
            if (amount != null) {
                newAmount = amount.setScale(amount.scale(), BigDecimal.ROUND_HALF_UP);
                newAmountFromPack = newAmount;
                // Pack counts keep two decimals, so 30 / 12 = 2.50 and partial packs stay visible.
                newPack = amount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = amount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            } else if (pack != null) {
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
                newAmount = BigDecimal.ONE;
                newAmountFromPack = BigDecimal.ONE;
                newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            }

            // Serial-tracked items hold at most one piece: negatives become 0, and anything above
            // 0 other than exactly 1 becomes 1, so both 3 and 0.5 give 1.
            if (position != null && position.get_product() != null && position.get_product().get_addParam1() != null && position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                if(newAmount.compareTo(BigDecimal.ZERO) < 0) {
                    newAmount = BigDecimal.ZERO;
                    newPack = BigDecimal.ZERO;
                } else if (newAmount.compareTo(BigDecimal.ONE) > 0 || (newAmount.compareTo(BigDecimal.ZERO) > 0 && newAmount.compareTo(BigDecimal.ONE) < 0)) {
                    newAmount = BigDecimal.ONE;
                    newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                    newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
                }
            }

            // Negative amounts are only allowed if the setting permits it
            if (newAmount.compareTo(BigDecimal.ZERO) < 0 && db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 0) {
                newAmount = BigDecimal.ZERO;
                newPack = BigDecimal.ZERO;
                newPack2 = BigDecimal.ZERO;
                newAmountFromPack = BigDecimal.ZERO;
                CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
            }


            // The summary splits the amount into whole packs and leftover pieces: with pack 12 and
            // 30 pieces, displayPack = floor(2.50) = 2 and displayAmount = 30 - 24 = 6.
            BigDecimal displayPack = newPack.setScale(roundingScale, BigDecimal.ROUND_FLOOR);
            BigDecimal displayPack2 = newPack2.setScale(roundingScale, BigDecimal.ROUND_FLOOR);

            BigDecimal displayAmount = newAmount.subtract(displayPack.multiply(packAmount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));
            BigDecimal displayAmount2 = newAmount.subtract(displayPack2.multiply(pack2Amount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));



            iiOdaiPackAmount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack), String.valueOf(displayAmount)));
            iiOdaiPack2Amount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack2), String.valueOf(displayAmount2)));

            // The piece input shows newAmountFromPack, the unrounded product of packs and pack
            // size, while position receives the rounded newAmount.
            iasOdpdAmountInput.setText(CommonFunctions.getFormatedValue(newAmountFromPack));
            iasOdpdPackInput.setText(CommonFunctions.getFormatedValue(newPack));
            iasOdpdPack2Input.setText(CommonFunctions.getFormatedValue(newPack2));

            position.set_amount1(newAmount);
            position.set_amount2(newPack);

            // The price lookup uses the total quantity, so 5 taken before plus 3 new looks up the
            // price for 8.
            BigDecimal priceForAmount = position.get_prevAmount1() != null ? position.get_prevAmount1() : BigDecimal.ZERO;
            priceForAmount = priceForAmount.add(newAmount);

            recalculatePrice(priceForAmount);
        }

        /**
         * Recalculate price for pos
         * Price is taken with by priceListEntry and if price or discounts are set, they are used instead.
         * @param forAmount amount where we have to check if there is a price or discounts associated to it
         */
        private void recalculatePrice(BigDecimal forAmount) {

            // Recalculate price if price was not manually altered
            if (position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {

                // Runs only while priceManuallyModified is not 1. It reloads priceList for
                // forAmount and shows its price through calculateTaxBase16Digits, or else the
                // product's priceMpc at the position precision. Discount rows are overwritten only
                // where the price list has a value; the others keep their current text.
                getPosMpcPrice(forAmount);

                if(priceList != null && priceList.get_price() != null) {
                    iiOdpdPrice.setText(String.valueOf(CommonFunctions.calculateTaxBase16Digits(priceList.get_price(), position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), true)));
                } else if(position.get_product() != null && position.get_product().get_priceMpc() != null){
                    iiOdpdPrice.setText(String.valueOf(position.get_product().get_priceMpc().setScale(CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), RoundingMode.HALF_UP)));
                }

                // Ignored discounts are blanked again on every recalculation.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IGNORE_DISCOUNT_ON_POSITION, docInfo).getIValue() == 1) {
                    iiOdpdDiscount.setText("");
                    iiOdpdDiscount2.setText("");
                    iiOdpdDiscount3.setText("");
                    iiOdpdDiscount4.setText("");
                    iiOdpdDiscount5.setText("");
                } else {
                    if(priceList != null && priceList.get_discount1() != null) {
                        iiOdpdDiscount.setText(String.valueOf(priceList.get_discount1()));
                    }
                    if(priceList != null && priceList.get_discount2() != null) {
                        iiOdpdDiscount2.setText(String.valueOf(priceList.get_discount2()));
                    }
                    if(priceList != null && priceList.get_discount3() != null) {
                        iiOdpdDiscount3.setText(String.valueOf(priceList.get_discount3()));
                    }
                    if(priceList != null && priceList.get_discount4() != null) {
                        iiOdpdDiscount4.setText(String.valueOf(priceList.get_discount4()));
                    }
                    if(priceList != null && priceList.get_discount5() != null) {
                        iiOdpdDiscount5.setText(String.valueOf(priceList.get_discount5()));
                    }
                }
            }
        }

        /**
         * Units per pack from the database, or 1 when there is no product; db is created on demand
         * because onCreate calls this before onCreateView builds it.
         */
        private BigDecimal getProductPack(Product prodValue) {
            if (prodValue != null) {
                if(db == null) {
                    db = new DbComm(activity);
                }
                return db.getUnitsInPack(prodValue);
            }
            else
            {
                return BigDecimal.ONE;
            }
        }

        /**
         * Same as getProductPack, for the second pack size.
         */
        private BigDecimal getProductPack2(Product prodValue) {
            if (prodValue != null) {
                if(db == null) {
                    db = new DbComm(activity);
                }
                return db.getUnitsInPack2(prodValue);
            }
            else
            {
                return BigDecimal.ONE;
            }
        }

        /**
         * Starts the image capture screen with the document info, header and position; no result
         * is read back.
         */
        public void callImageCapture() {

            Intent captureImage;
            captureImage = new Intent(getActivity(), CaptureImage.class);
            captureImage.putExtra("DOCINFO", docInfo);
            captureImage.putExtra("HEAD", head);
            captureImage.putExtra("POSITION", position);
            startActivity(captureImage);
        }

        /**
         * Opens the stock view for this product with request code RETURN_FROM_VIEW_STOCK_ACTIVITY.
         */
        public void openViewStock() {
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("PRODUCT", position.get_product());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        private void getPosMpcPrice(BigDecimal forAmount) {
            // Loads the sales price list for forAmount, where null means no specific amount,
            // unless the price is manual. With the Retail setting the list price becomes the
            // product's priceMpc through calculateTaxBase16Digits with false. A positive warehouse
            // price and discount1 from getPosMpcPriceForWarehouse then override both; nothing is
            // changed when priceList is null.
            if(position.get_priceManuallyModified() == null || position.get_priceManuallyModified() != 1) {
                priceList = CommonFunctions.getPriceList(head, docInfo, position.get_product(), forAmount != null ? forAmount : null, getActivity());

                String useRetailOrWholesale = db.getDocSetting(IFC.TYPES.DOCSETTINGS.POS_DOCUMENT_USE_RETAIL_PRICES_OR_WHOLESALE, docInfo).getCValue();
                if (useRetailOrWholesale != null && useRetailOrWholesale.equalsIgnoreCase("Retail")) {
                    if (priceList != null) {
                        priceList.set_price(CommonFunctions.calculateTaxBase16Digits(position.get_product().get_priceMpc(),
                                position.get_product().get_tax(), CommonFunctions.getPositionPriceDecimalPrecision(db, docInfo), false));
                    }
                }

                PriceListTransfer wrhPriceList = db.getPosMpcPriceForWarehouse(position.get_product(), head);
                if (wrhPriceList != null && priceList != null) {
                    if (wrhPriceList.get_price() != null && wrhPriceList.get_price().compareTo(BigDecimal.ZERO) > 0)
                        priceList.set_price(wrhPriceList.get_price());

                    if (wrhPriceList.get_discount1() != null && wrhPriceList.get_discount1().compareTo(BigDecimal.ZERO) > 0)
                        priceList.set_discount1(wrhPriceList.get_discount1());
                }
            }
        }

        /**
         * General stock row, filled from the getBasicStockInfo call with false.
         */
        private CustomItemInfoView iiOdaiStockState;

        private void showDatePicker(CustomItemInfoView iiDate) {

            // Opens a date picker at the row's dd.MM.yyyy date, or at today when the row is empty
            // or cannot be parsed, and writes the picked date back in the row's display format.
            final Calendar calendarDate = Calendar.getInstance();

            if (iiDate != null && iiDate.getText() != null && !iiDate.getText().trim().isEmpty()) {

                try {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiDate.getText().trim());
                    calendarDate.setTime(date);
                } catch (ParseException pex) {
                    Log.e("SDPD showDatePicker", CommonFunctions.getExceptionMessage(pex));
                }

            }

            // The picker's month is zero-based like Calendar's, so it passes straight through; the
            // time of day stays that of the moment the date is picked.
            DatePickerDialog.OnDateSetListener listener = (view, year, monthOfYear, dayOfMonth) -> {

                final Calendar calendarDateInner = Calendar.getInstance();
                calendarDateInner.set(year, monthOfYear, dayOfMonth);

                // Convert back to date object
                Date setDate = calendarDateInner.getTime();
                if (iiDate != null && iiDate.getText() != null) {
                    iiDate.setText(CommonFunctions.dateToTextViewString(setDate));
                }
            };

            DatePickerFragmentSupport datePickerFragmentSupport = DatePickerFragmentSupport.newInstance(listener, calendarDate);
            datePickerFragmentSupport.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /*
         * Stores the lot date from the given view on the position's stock; on a parse error the view is reset to the stored date.
         */
        private void setObjectLotDate(CustomItemInfoView tvLotDate) {
            // Does nothing when the position has no stock record. Empty text clears the stored
            // date.
            if (tvLotDate != null && tvLotDate.getText() != null && position.get_stock() != null) {
                if (tvLotDate.getText().trim().isEmpty()) {
                    position.get_stock().set_objectDateTime(null);
                } else {
                    // A fixed pattern with Locale.US keeps parsing independent of the device
                    // language; on failure the text is reset to the stored date, so the row again
                    // shows what will be saved.
                    try {
                        // We know that is dd.mm.yyyy but we canot user "SimpleDateFormat.getDateInstance()" here, because we need consitent flow here
                        position.get_stock().set_objectDateTime(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(tvLotDate.getText().trim()));
                    } catch (ParseException e) {
                        tvLotDate.setText(CommonFunctions.dateToTextViewString(position.get_stock().get_objectDateTime()));
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
