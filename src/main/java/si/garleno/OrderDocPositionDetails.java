/*
 * Shows and edits one order-document line: the amount in pieces and in one or two pack sizes, the
 * price and up to five discounts, a note, a work order, warehouse stock, and optionally the
 * customer's sale history and a stock forecast. The activity only hosts a retained
 * PlaceholderFragment, found by the tag "ORDER_DOC_POSITION_DETAILS", and forwards keys, touches,
 * back presses and menu actions to it. The fragment reads Position, Head and DocInfo from the
 * intent and shows or hides each control according to document settings read through DbComm.
 * calculateAmounts keeps pieces and packs in step and reprices the line, and btnOdpdConfirmOnClick
 * writes it and returns it to the caller.
 */
package si.garleno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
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
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.adapter.CustomerHistoryAdapter;
import si.garleno.asynctask.AsyncGetStockForecasting;
import si.garleno.customviews.CustomEditTextPasswordWithIcon;
import si.garleno.customviews.CustomItemAddSubtractView;
import si.garleno.customviews.CustomItemInfoView;
import si.garleno.database.DbComm;
import si.garleno.domain.CustomerSaleHistory;
import si.garleno.domain.DbReturnObject;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Lot;
import si.garleno.domain.MyFilter;
import si.garleno.domain.Notes;
import si.garleno.domain.Position;
import si.garleno.domain.Product;
import si.garleno.domain.StockForecasting;
import si.garleno.domain.Warehouse;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.AlertDialogWithAdapter;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.CustomerHistoryWorker;
import si.garleno.supportclasses.DetectSwipeGestureListener;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

/**
 * Thin host around PlaceholderFragment. Its own state is limited to the slide direction requested
 * by the caller and the buffer that tells scanner input apart from a manual Enter press.
 */
public class OrderDocPositionDetails extends AppCompatActivity {

    /**
     * Direction read from the "REQUEST_CHANGE_POSITION" extra. A value of 1 uses the forward slide
     * animation, -1 uses the backward one, and any other value, including the default 0 when the
     * extra is missing, keeps the platform's default transition.
     */
    int requestChangePosition = 0;
    /**
     * Printable characters collected from key-down events while the scan hook is on. A non-empty
     * buffer means the next Enter ends scanner input rather than being a manual confirm; the
     * buffer is cleared only on the Enter key-up.
     */
    String _scanBuffer = "";

    /**
     * Separates a scanner burst from a lone Enter press. Example: the scanner sends "4012" then
     * Enter, so the buffer becomes "4012", Enter key-down is consumed, and Enter key-up clears the
     * buffer and is consumed. A lone Enter key-up with an empty buffer clicks the fragment's Add
     * button instead. Every other key is still passed on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the hook off, every key event goes straight to normal dispatch and the buffer is
        // left untouched.
        if (IFC.scanDispatchHookEnabled) {
            int keyCode = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Swallows the terminating Enter of a scan so the focused view does not also
                    // act on it.
                    case KeyEvent.KEYCODE_ENTER: {
                        if (!_scanBuffer.isEmpty()) {
                            return true;
                        }
                    }
                    // With an empty buffer the Enter key-down continues to super. The break keeps
                    // it out of the default branch, so Enter itself is never buffered.
                    break;
                    default: {
                        // Only keys that map to a character are buffered. There is no return on
                        // this path, so the character also reaches the focused view through super.
                        if (event.getUnicodeChar(event.getMetaState()) != 0)
                            _scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: {
                        // The scan is complete. Clearing the buffer here makes the next bare Enter
                        // count as a manual press again.
                        if (!_scanBuffer.isEmpty()) {
                            _scanBuffer = "";
                        } else {
                            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
                            if (placeholderFragment != null) {
                                // A manual Enter adds the entered amount to the line, but not
                                // while a MultiInput dialog is open. The key-up is consumed either
                                // way.
                                if ((placeholderFragment.multiInput == null) || (!placeholderFragment.multiInput.isShowing()))
                                    placeholderFragment.btnOdpdAdd.performClick();
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * The context returned by CommonFunctions.wrapContextWithLanguage is the one passed to super,
     * so this activity's resources and strings resolve through that wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = CommonFunctions.wrapContextWithLanguage(newBase);
        MultiDex.install(this);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_doc_position_details);

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The menu is inflated on the toolbar here and again in onCreateOptionsMenu. Item
            // clicks are handled in onOptionsItemSelected, which forwards them to the fragment.
            toolbar.inflateMenu(R.menu.order_doc_position_details);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the retained fragment under the same tag, and adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            PlaceholderFragment placeholderFragment = new PlaceholderFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, placeholderFragment, "ORDER_DOC_POSITION_DETAILS")
                    .commit();

            // Lets the fragment take part in options-menu callbacks. The actual menu actions are
            // dispatched from the activity's onOptionsItemSelected.
            placeholderFragment.setHasOptionsMenu(true);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null)
            requestChangePosition = extras.getInt("REQUEST_CHANGE_POSITION", 0);

        // Picks the enter animation for stepping to the next line (1) or to the previous line
        // (-1).
        if (requestChangePosition == 1)
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        else if (requestChangePosition == -1) {
            overridePendingTransition(R.anim.slide_in_previous, R.anim.slide_out_previous);
        }

        // Keeps the soft keyboard hidden. Values in this screen are entered through MultiInput
        // dialogs and the add/subtract controls.
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Feeds each activity-level touch to the fragment's gesture detector, so a left swipe opens
     * the photo view. The detector is assigned in the fragment's onActivityCreated. The method
     * always reports the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
        if (placeholderFragment != null) {
            placeholderFragment.gestureDetectorCompat.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        // Runs before normal dispatch so the detector also sees touches that a child view, such as
        // a button or the serial list, would otherwise consume.
        onTouchEvent(e);

        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        // Back acts like Cancel. The click sets RESULT_CANCELED with the position and finishes the
        // activity, and only then does super handle the back press.
        PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
        if (placeholderFragment != null) {
            placeholderFragment.btnOdpdCancel.performClick();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_doc_position_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Home acts like Cancel. About, custom product info and the two stock items call into the
        // fragment. The stock and forecasting branches do not return true, so they also reach
        // super.
        if (id == android.R.id.home) {
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
            if (placeholderFragment != null) {
                placeholderFragment.btnOdpdCancel.performClick();
                return true;
            }
        } else if (id == R.id.action_about) {
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
            if (placeholderFragment != null) {
                placeholderFragment.ShowDocumentInfo();
                return true;
            }
        } else if (id == R.id.action_custom_product_info) {
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
            if (placeholderFragment != null) {
                placeholderFragment.ShowProductCustomInfo();
                return true;
            }
        }else if (id == R.id.action_view_stock){
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
            if (placeholderFragment != null) {
                placeholderFragment.openViewStock();
            }
        }else if (id == R.id.action_stock_forecasting){
            PlaceholderFragment placeholderFragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_POSITION_DETAILS");
            if (placeholderFragment != null) {
                placeholderFragment.openStockForecasting();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds the whole edit state for one line. It is retained across configuration changes, so
     * head, position, price lists and change flags survive a recreation. The activity reads its
     * buttons, detector and MultiInput directly because it is a nested class.
     */
    public static class PlaceholderFragment extends Fragment {

        private CustomItemInfoView iiOdaiPackAmount;
        /**
         * Checked state is loaded from position amount1_disp equal to "1". On confirm it is
         * written back to the position as "1" or "0".
         */
        CheckBox cbOdplPrisotnost;
        CheckBox cbOdplTransferDiscountToErp;
        ListView lvOdpdSerialList;
        CustomItemInfoView iiOdplIssueWarehouseStock;
        CustomItemInfoView iiOdplStockUnit;
        CustomItemInfoView iiOdplReceiveWarehouseStock;
        CustomItemInfoView iiStockForecastAvailable;
        RelativeLayout rlOdplPrisotnost;
        private LinearLayout llOdplTransferDiscountToErp;
        /**
         * Created lazily by getProductPack during onCreate when the position's product is not
         * null, and onCreateView's setting reads use that instance. onActivityCreated then assigns
         * a fresh DbComm.
         */
        DbComm db;
        Position position;
        Head head;
        DocInfo docInfo;
        /**
         * Sale price list from the most recent recalculatePrice. It supplies default discounts and
         * is passed to updatePriceAndDiscountOnPosition on confirm.
         */
        PriceListTransfer priceList = null;
        /**
         * Purchase price list loaded once in onActivityCreated from the line's expected amount. It
         * is used only by CommonFunctions.SetRvc.
         */
        private PriceListTransfer priceListPurchase = null;
        private CustomEditTextPasswordWithIcon btnShowRvc;
        /**
         * Taken from the "NEW_POSITION" extra and returned unchanged in both the OK and the cancel
         * results.
         */
        private boolean newPosition = false;
        /**
         * Read from the extras but not used by the confirm path, which takes its own
         * requestChangePosition parameter; callers in this class pass 0.
         */
        public int requestChangePosition;
        /**
         * Set to true whenever a confirm attempt sees a difference and never reset in this class.
         * A line rejected once is therefore still treated as changed on the next attempt, even if
         * the fields were restored.
         */
        boolean positionChanged = false;
        private boolean showPresenceCheckBox = false;
        /**
         * Set when the presence checkbox is clicked. Confirm then writes the checkbox state
         * through updatePrisotnost, independently of whether the line itself changed.
         */
        private boolean presenceChanged = false;
        /**
         * Same as presenceChanged, but for the transfer-discount checkbox, which is saved through
         * updateTransferDiscountToErp.
         */
        private boolean transferDiscountToErpChanged = false;

        private ImageButton ibPhotoGallery;
        /**
         * Built in onActivityCreated and null before that. The activity's touch handler calls it
         * on every touch.
         */
        private GestureDetectorCompat gestureDetectorCompat = null;
        private CustomItemInfoView iiOdplPositionState;

        private CustomItemAddSubtractView iasOdpdAmountInput;
        private CustomItemAddSubtractView iasOdpdPackInput;
        private CustomItemAddSubtractView iasOdpdPack2Input;


        private CustomItemInfoView iiOdaiPack2Amount;
        private CustomItemInfoView iiOdpdPrice;
        private CustomItemInfoView iiOdpdDiscount;
        private CustomItemInfoView iiOdpdDiscount2;

        private CustomItemInfoView iiOdpdDiscount3;
        private CustomItemInfoView iiOdpdDiscount4;
        private CustomItemInfoView iiOdpdDiscount5;
        private CustomItemInfoView iiOdpdNote;
        private CustomItemInfoView iiHistory;

        private CustomItemInfoView iiWorkOrder;

        private Activity activity;

        private OrderDocPositionCommon orderCommon;
        /**
         * The single input dialog shared by every editable field. Each opener checks isShowing
         * first, so at most one dialog opened from here is shown at a time, and the Enter key in
         * the activity skips Add while it is shown.
         */
        private MultiInput multiInput;

        /**
         * Text of the amount field captured when Set or Add is pressed, before Add writes its sum.
         * A changed amount that fails the checks is restored from this text.
         */
        private String etOdpdAmountInputText;
        private Button btnOdpdSet;
        private Button btnOdpdAdd;
        private Button btnOdpdCancel;

        /**
         * Set from the "ACTION_VIA_SCANNER" extra. Together with the one_scan_one_piece
         * preference, it makes the screen add one piece and confirm without user input.
         */
        private boolean actionViaScanner;

        public PlaceholderFragment() {
        }

        /**
         * Loads the line, head and document info from the intent and titles the toolbar. The pack
         * sizes are resolved here so that later steps can read them from the product.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            activity = getActivity();

            if (null != activity) {
                // Extras are read only while head is still null, so values the instance already
                // holds are not overwritten by the intent.
                if (head == null) {
                    Bundle extras = getActivity().getIntent().getExtras();

                    if (extras != null) {
                        position = (Position) extras.getSerializable("POSITION");
                        if (position != null) {
                            // Pack sizes are looked up once and stored on the product.
                            // calculateAmounts and the pack2 visibility check then read them from
                            // position rather than the database.
                            position.get_product().set_productPack(getProductPack(position.get_product()));
                            position.get_product().set_productPack2(getProductPack2(position.get_product()));
                        }
                        head = (Head) extras.getSerializable("HEAD");
                        docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                        newPosition = false;
                        // getBoolean yields false when the extra is absent, so a missing flag
                        // means an existing line.
                        newPosition = extras.getBoolean("NEW_POSITION");
                        requestChangePosition = extras.getInt("REQUEST_CHANGE_POSITION", 0);
                        actionViaScanner = extras.getBoolean("ACTION_VIA_SCANNER");
                    } else {
                        position = null;
                        head = null;
                        docInfo = null;
                    }
                }
            }

            // Title is the product's full name. The subtitle is the code followed either by the
            // fixed-asset serial in parentheses or by the formatted default barcode. Example: a
            // fixed asset with code "A1" and no serial gets "A1 ()".
            if (getActivity() != null && docInfo != null)
            {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {

                    ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                            .setTitle((TextView) getActivity().findViewById(R.id.toolbar_title), position.get_product().get_name_full());

                    if (position.get_product().get_fixedAsset() == 1) {
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                                .setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), position.get_product().get_code() + " (" + (position.get_product().get_fixedAssetSerial() == null ? "" : position.get_product().get_fixedAssetSerial()) + ")");
                    } else {
                        String defaultBarcode = "";
                        if (position.get_product().get_defaultBarcode() != null) {
                            defaultBarcode = String.format(activity.getResources().getString(R.string.lv_order_doc_position_list_ean), position.get_product().get_defaultBarcode());
                        }
                        ((GarlenoToolbar) getActivity().findViewById(R.id.top_toolbar))
                                .setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle), position.get_product().get_code() + " " + defaultBarcode);
                    }
                }
            }

            // The activity adds this fragment only when savedInstanceState is null, so keeping the
            // instance across recreation is what preserves the edit state.
            setRetainInstance(true);
        }

        /**
         * Binds the views and applies the visibility settings that do not depend on db being
         * replaced in onActivityCreated. When SHOW_DOCUMENT_HISTORY is on, it also starts the
         * background history load.
         */
        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_order_doc_position_details, container, false);

            ibPhotoGallery = rootView.findViewById(R.id.order_doc_position_details_ib_photos);
            iiOdplPositionState = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_position_state);

            iasOdpdAmountInput = (CustomItemAddSubtractView) rootView.findViewById(R.id.order_doc_position_details_add_subtract_amount_input);
            iasOdpdPackInput = (CustomItemAddSubtractView) rootView.findViewById(R.id.order_doc_position_details_add_subtract_pack_input);
            iiOdaiPackAmount = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_sum);

            iasOdpdPack2Input = (CustomItemAddSubtractView) rootView.findViewById(R.id.order_doc_position_details_add_subtract_pack2_input);
            iiOdaiPack2Amount = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_sum2);


            iiOdpdPrice = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_price);
            iiOdpdDiscount = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_discount);
            iiOdpdDiscount2 = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_discount2);

            iiOdpdDiscount3 = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_discount3);
            iiOdpdDiscount4 = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_discount4);
            iiOdpdDiscount5 = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_discount5);
            llOdplTransferDiscountToErp = (LinearLayout) rootView.findViewById(R.id.llOdplTransferDiscountToErp);

            iiOdpdNote = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_note);
            iiHistory = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_sale_history);
            btnShowRvc = (CustomEditTextPasswordWithIcon) rootView.findViewById(R.id.order_doc_position_details_ii_rvc);

            iiWorkOrder = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_work_order);

            lvOdpdSerialList = (ListView) rootView.findViewById(R.id.order_doc_position_details_lv_stock_serial_details);

            btnOdpdSet = (Button) rootView.findViewById(R.id.order_doc_position_details_btn_set);
            btnOdpdAdd = (Button) rootView.findViewById(R.id.order_doc_position_details_btn_add);
            btnOdpdCancel = (Button) rootView.findViewById(R.id.add_info_position_details_btn_cancel);

            rlOdplPrisotnost = (RelativeLayout) rootView.findViewById(R.id.rlOdplPrisotnost);
            cbOdplPrisotnost = (CheckBox) rootView.findViewById(R.id.cbOdplPrisotnost);
            cbOdplTransferDiscountToErp = (CheckBox) rootView.findViewById(R.id.cbOdplTransferDiscountToErp);
            iiOdplStockUnit = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_enm_stock);
            iiOdplIssueWarehouseStock = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_source_warehouse_enm_stock);
            iiOdplReceiveWarehouseStock = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_destination_warehouse_enm_stock);

            iiStockForecastAvailable = (CustomItemInfoView) rootView.findViewById(R.id.order_doc_position_details_ii_stock_forecast_available);

            // Each call hides a discount field when its SHOW_RABATE setting is 0. It makes the
            // field editable, with clamping and a SetRvc refresh on every change, only when the
            // matching ALLOW_TO_CHANGE setting is not 0.
            setDiscountVisibilityAndPermissions(iiOdpdDiscount, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_3);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_4);
            setDiscountVisibilityAndPermissions(iiOdpdDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_5);

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RVC, docInfo).getIValue() == 1) {//Displays "Rvc" when there is a rebate for a product
                btnShowRvc.setVisibility(View.VISIBLE);
            } else {
                btnShowRvc.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_WORK_ORDER, docInfo).getIValue() == 1) { //Displays work order of the position
                iiWorkOrder.setVisibility(View.VISIBLE);
            } else {
                iiWorkOrder.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_DOCUMENT_HISTORY, docInfo).getIValue() == 1) {

                // Customer history
                Data.Builder data = new Data.Builder();
                // The worker is keyed by product code, customer code and terminal index. It
                // reports back through the output key "CUSTOMER_SALE_HISTORY", which holds JSON on
                // success and error text otherwise.
                data.putString("PRODUCT_CODE", position.get_product().get_code());
                data.putString("CUSTOMER_CODE", head.get_customer().get_code());
                data.putInt("TERMINALIDX", docInfo.get_terminalIdx());


                OneTimeWorkRequest customerSaleHistoryRequest =
                        new OneTimeWorkRequest.Builder(CustomerHistoryWorker.class)
                                .setInputData(data.build())
                                .build();
                WorkManager.getInstance()
                        .enqueue(customerSaleHistoryRequest);


                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed. RUNNING shows the progress bar. Every other state hides it; SUCCEEDED
                // takes the success branch, and all remaining states, including ENQUEUED, BLOCKED,
                // FAILED and CANCELLED, take the failure branch.
                WorkManager.getInstance().getWorkInfoByIdLiveData(customerSaleHistoryRequest.getId())
                        .observe(getViewLifecycleOwner(), workInfo -> {
                            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                iiHistory.setIconVisibility(false);
                                iiHistory.showProgressBar(true);
                            } else {
                                iiHistory.showProgressBar(false);

                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {

                                    // The price-and-discount flag is read once when the work
                                    // succeeds and captured by the click handler. The individual
                                    // column settings are read again on each click.
                                    final boolean showPriceAndDiscounts;
                                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_PRICE_AND_DISCOUNT_ON_DOCUMENT_HISTORY, docInfo).getIValue() == 1) { //Show price and discounts
                                        showPriceAndDiscounts = true;
                                    } else {
                                        showPriceAndDiscounts = false;
                                    }

                                    String jsonResult =
                                            workInfo.getOutputData().getString("CUSTOMER_SALE_HISTORY");

                                    // An empty JSON array still counts as success: the row is
                                    // disabled and given the "empty" title, but keeps the done
                                    // icon.
                                    if (jsonResult.equals("[]")) {
                                        iiHistory.setEnabled(false);
                                    }

                                    iiHistory.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.baseline_done_black_36));
                                    iiHistory.setIconVisibility(true);
                                    iiHistory.setTitle((jsonResult.equals("[]") ?
                                            getActivity().getString(R.string.customer_history_retrieval_success_but_empty) :
                                            getActivity().getString(R.string.customer_history_retrieval_success)));

                                    // display history on click
                                    iiHistory.setOnClickListener(view -> {
                                        boolean showDis1 = false;
                                        boolean showDis2 = false;
                                        boolean showDis3 = false;
                                        boolean showDis4 = false;
                                        boolean showDis5 = false;

                                        boolean showDisPos1 = false;
                                        boolean showDisPos2 = false;
                                        boolean showDisPos3 = false;
                                        boolean showDisPos4 = false;
                                        boolean showDisPos5 = false;

                                        // Head-discount and position-discount columns can only be
                                        // shown when price display is on. Each column then follows
                                        // its own SHOW_HEAD_DISCOUNT or SHOW_RABATE setting equal
                                        // to 1.
                                        if (showPriceAndDiscounts) {

                                            showDis1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1, docInfo).getIValue() == 1 ? true : false;
                                            showDis2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2, docInfo).getIValue() == 1 ? true : false;
                                            showDis3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3, docInfo).getIValue() == 1 ? true : false;
                                            showDis4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4, docInfo).getIValue() == 1 ? true : false;
                                            showDis5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5, docInfo).getIValue() == 1 ? true : false;

                                            showDisPos1 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_1, docInfo).getIValue() == 1 ? true : false;
                                            showDisPos2 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, docInfo).getIValue() == 1 ? true : false;
                                            showDisPos3 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_3, docInfo).getIValue() == 1 ? true : false;
                                            showDisPos4 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_4, docInfo).getIValue() == 1 ? true : false;
                                            showDisPos5 = db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_5, docInfo).getIValue() == 1 ? true : false;
                                        }

                                        List<CustomerSaleHistory> dataList = new ArrayList<>();

                                        // Dates in the JSON use "yyyy-MM-dd'T'HH:mm:ss". A parse
                                        // failure is logged, and the dialog still opens with the
                                        // empty list created above.
                                        try {
                                            Gson gson = new GsonBuilder()
                                                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                                    .create();

                                            java.lang.reflect.Type documentType = new TypeToken<List<CustomerSaleHistory>>() {
                                            }.getType();

                                            dataList = gson.fromJson(jsonResult, documentType);

                                        } catch (Exception ex) {
                                            CommonFunctions.crashlyticsLog(ex, "iiHistory.setOnClickListener");
                                        }

                                        CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(dataList, showPriceAndDiscounts, showDis1, showDis2, showDis3, showDis4, showDis5, showDisPos1, showDisPos2, showDisPos3, showDisPos4, showDisPos5, getActivity());

                                        // The accept callback does nothing, so the dialog only
                                        // displays the history.
                                        CommonFunctions.AlertDialogMessageInterface iAccept = scanCode -> {
                                        };

                                        // create alert dialog with custom array adapter
                                        AlertDialogWithAdapter alertDialog = new AlertDialogWithAdapter();
                                        // The title is filled with the customer's full name, the
                                        // product's full name and the product code, in that order.
                                        alertDialog.getAlertWithMessage(String.format(activity.getString(R.string.customer_product_history_title), head.get_customer().get_name_full(), position.get_product().get_name_full(), position.get_product().get_code()), getActivity(), iAccept, null, 0, adapter).show();
                                    });

                                } else {

                                    // On any non-success state the output string is kept and shown
                                    // as the warning text when the row is tapped.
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
                iiHistory.setVisibility(View.GONE);
            }

            return rootView;
        }

        /**
         * settingId controls visibility and settingAllowedToChangeId controls editing. A value of
         * 0 in either hides or locks the field; any other value leaves it shown or editable.
         * Editing marks the price as manually modified.
         */
        private void setDiscountVisibilityAndPermissions(CustomItemInfoView customItemInfoView, int settingId, int settingAllowedToChangeId) {

            if (db.getDocSetting(settingAllowedToChangeId, docInfo).getIValue() == 0) {
                customItemInfoView.setEnabled(false);
                customItemInfoView.setFocusable(false);
            } else {
                // Tapping opens a numeric MultiInput seeded from the current text, or zero when
                // there is none, with negatives blocked. Confirming marks the line's price as
                // manually modified and writes the value, or a blank when it is null.
                customItemInfoView.setOnClickListener(view -> {
                    if ((multiInput == null) || (!multiInput.isShowing())) {

                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (customItemInfoView.getText() != null)
                            startAmount = CommonFunctions.newBigDecimal(customItemInfoView.getText());

                        multiInput = new MultiInput(activity,
                                startAmount,
                                value -> {
                                    position.set_priceManuallyModified(1);//Mark price/discount as manually modified
                                    customItemInfoView.setText((value != null) ? value.toPlainString() : "");
                                });
                        multiInput.setAllowNegative(false);
                        multiInput.show();

                    }
                });

                // Every non-blank change clamps values above 100 and then recomputes through
                // SetRvc with the current price and all five discounts. Example: "120" becomes
                // "100", while "100" stays because compareTo returns 0 rather than 1. Blank text
                // is left alone.
                customItemInfoView.addTextChangedListener(value -> {
                    if (customItemInfoView.getText() != null) {
                        if (!customItemInfoView.getText().trim().isEmpty()) {
                            BigDecimal tempDiscount = CommonFunctions.newBigDecimal(customItemInfoView.getText().trim());
                            if (tempDiscount != null) {
                                if (tempDiscount.compareTo(new BigDecimal("100")) == 1) {
                                    customItemInfoView.setText(String.valueOf(100));
                                }
                            }
                            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                        }
                    }
                });
            }

            if (db.getDocSetting(settingId, docInfo).getIValue() == 0) {
                customItemInfoView.setVisibility(View.GONE);
            }
        }

        /**
         * Wires up every control once db and orderCommon exist. Both must be created first,
         * because everything below reads settings or prices through them.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            db = new DbComm(activity);
            orderCommon = new OrderDocPositionCommon(activity, head, docInfo);


            // Only decides whether the presence row is shown. The checkbox state is still loaded
            // and saved when the row is hidden.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PRESENCE_ON_SHELF_CHECK, docInfo).getIValue() == 1) { // Prisotnost
                showPresenceCheckBox = true;
            }

            iiOdplPositionState.setAdditionalInfo(position.get_product().get_unitTitle()); // Order position state
            iiOdplStockUnit.setAdditionalInfo(position.get_product().get_unitTitle()); // EnM stock
            iiOdplIssueWarehouseStock.setAdditionalInfo(position.get_product().get_unitTitle()); //EnM stock for the initial wharehouse
            iiOdplReceiveWarehouseStock.setAdditionalInfo(position.get_product().get_unitTitle()); //EnM stock for the destination wharehouse

            // With auto-load off, the forecast row is hidden. The tap handler set further down is
            // then never reachable from the screen.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.STOCK_FORECAST_AUTO_LOAD_AVAILABLE, docInfo).getIValue() == 1) { //Stock forecasting
                startForecasting();
            } else {
                iiStockForecastAvailable.setVisibility(View.GONE);
            }


            // Set replaces the line's amount with the entered value. An amount whose intValue
            // exceeds IFC.AMOUNT_LIMIT_BEFORE_WARNING first asks for confirmation; "No" leaves
            // everything unchanged.
            btnOdpdSet.setOnClickListener(view -> {
                if (iasOdpdAmountInput != null) {

                    etOdpdAmountInputText = iasOdpdAmountInput.getText().toString();

                    if (iasOdpdAmountInput.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                        CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                                .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        btnOdpdConfirmOnClick(0);
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    } else {
                        btnOdpdConfirmOnClick(0);
                    }
                }
            });


            // Add sums the entered value onto the line's current amount. Example: amount1 4 and
            // input 2 give a field of 6, which confirm then compares with 4. If the input does not
            // parse or amount1 is null, confirm runs with the field as entered.
            btnOdpdAdd.setOnClickListener(view -> {

                if (iasOdpdAmountInput != null) {

                    if (iasOdpdAmountInput.getText().intValue() > IFC.AMOUNT_LIMIT_BEFORE_WARNING && activity != null) {
                        CommonFunctions.playDeviceSound(activity, IFC.SOUND_TYPES.NOTIFICATION);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_title)
                                .setMessage(R.string.alert_box_inputed_amount_is_over_one_hundred_thousand_question)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        BigDecimal temp = CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString());
                                        if (temp != null) {
                                            if ((position != null) && (position.get_amount1() != null)) {
                                                temp = position.get_amount1().add(temp);
                                                // The raw entry, here the 2 rather than the sum of
                                                // 6, is what a rejected confirm puts back into the
                                                // field.
                                                etOdpdAmountInputText = iasOdpdAmountInput.getText().toString();
                                                iasOdpdAmountInput.setText(temp.toPlainString());
                                                // Because the amount argument is not null,
                                                // calculateAmounts takes its first branch, and the
                                                // pack value passed as the third argument has no
                                                // effect.
                                                calculateAmounts(temp, null, position.get_product().get_productPack());
                                            }
                                        }
                                        btnOdpdConfirmOnClick(0);
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    } else {

                        BigDecimal temp = CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString());
                        if (temp != null) {
                            if ((position != null) && (position.get_amount1() != null)) {
                                temp = position.get_amount1().add(temp);
                                etOdpdAmountInputText = iasOdpdAmountInput.getText().toString();
                                iasOdpdAmountInput.setText(temp.toPlainString());
                                calculateAmounts(temp, null, position.get_product().get_productPack());
                            }
                        }
                        btnOdpdConfirmOnClick(0);
                    }
                }
            });

            // Cancel returns the current position object with the newPosition flag. Nothing is
            // written to the database on this path.
            btnOdpdCancel.setOnClickListener(view -> {
                Intent _result = new Intent();
                _result.putExtra("POSITION", position);
                _result.putExtra("NEW_POSITION", newPosition);
                activity.setResult(Activity.RESULT_CANCELED, _result);
                activity.finish();
            });

            // The add and subtract handlers ignore newValue and reread the field, so packs are
            // derived from the updated piece count.
            iasOdpdAmountInput.setOnValueAddedListener(newValue -> calculateAmounts(iasOdpdAmountInput.getText(), null, null));

            iasOdpdAmountInput.setOnValueSubtractedListener(newValue -> calculateAmounts(iasOdpdAmountInput.getText(), null, null));

            // Tapping the amount opens a MultiInput seeded with the field and treats the confirmed
            // value as pieces. Negatives are not blocked in the dialog; calculateAmounts handles
            // them according to ALLOW_NEGATIVE_AMOUNT_INPUT.
            iasOdpdAmountInput.setOnValueClickedListener(newValue -> {
                if ((multiInput == null) || (!multiInput.isShowing())) {
                    BigDecimal startAmount = BigDecimal.ZERO;
                    if (iasOdpdAmountInput.getText() != null)
                        startAmount = CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString());

                    multiInput = new MultiInput(activity,
                            startAmount,
                            value -> calculateAmounts(value, null, null));
                    multiInput.show();
                }
            });

            //Add subtract packaging amount
            iasOdpdPackInput.setOnValueAddedListener(newValue -> calculateAmounts(null, newValue, null));

            // Pack controls pass the new pack count, so calculateAmounts derives pieces from
            // packs.
            iasOdpdPackInput.setOnValueSubtractedListener(newValue -> calculateAmounts(null, newValue, null));

            iasOdpdPackInput.setOnValueClickedListener(newValue -> {
                if ((multiInput == null) || (!multiInput.isShowing())) {
                    BigDecimal startAmount = BigDecimal.ZERO;
                    if (iasOdpdPackInput.getText() != null)
                        startAmount = CommonFunctions.newBigDecimal(iasOdpdPackInput.getText().toString());

                    multiInput = new MultiInput(activity,
                            startAmount,
                            value -> calculateAmounts(null, value, null));
                    multiInput.show();
                }
            });

            //Add subtract packaging amount 2
            if ((position.get_product().get_productPack2() != null) && (position.get_product().get_productPack2().compareTo(BigDecimal.ONE) > 0) &&
                    (position.get_product().get_productPack() != null) && (position.get_product().get_productPack2().compareTo(position.get_product().get_productPack()) != 0)) {

                // The second pack row appears only when pack2 is over one, pack is set, and pack2
                // differs from pack. Example: pack 6 with pack2 24 is shown, while pack2 of 6 or 1
                // is hidden.
                iasOdpdPack2Input.setVisibility(View.VISIBLE);
                iiOdaiPack2Amount.setVisibility(View.VISIBLE);

                iasOdpdPack2Input.setOnValueAddedListener(newValue -> calculateAmounts(null, null, newValue));

                iasOdpdPack2Input.setOnValueSubtractedListener(newValue -> calculateAmounts(null, null, newValue));

                iasOdpdPack2Input.setOnValueClickedListener(newValue -> {
                    if ((multiInput == null) || (!multiInput.isShowing())) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iasOdpdPack2Input.getText() != null)
                            startAmount = CommonFunctions.newBigDecimal(iasOdpdPack2Input.getText().toString());

                        multiInput = new MultiInput(activity,
                                startAmount,
                                value -> calculateAmounts(null, null, value));
                        multiInput.show();
                    }
                });
            }else {
                iasOdpdPack2Input.setVisibility(View.GONE);
                iiOdaiPack2Amount.setVisibility(View.GONE);
            }


            cbOdplPrisotnost.setOnClickListener(view -> {
                presenceChanged = true;
            });

            cbOdplTransferDiscountToErp.setOnClickListener(view -> {
                transferDiscountToErpChanged = true;
            });

            // The state row shows the line's current amount1, while the input field below starts
            // from the initial-amount setting. A zero amount is shown as "0".
            iiOdplPositionState.setText(
                    position.get_amount1().compareTo(BigDecimal.ZERO) != 0 ?
                            String.valueOf(IFC.ROUND_DOUBLE_0.format(position.get_amount1())) :
                            "0");


            iiOdpdNote.setText(position.get_notes());
            // The input field starts from the NEW_POSITION_INITIAL_AMOUNT text value, or 0 when
            // that is blank, not from the existing amount1. Set then replaces amount1 with this
            // field, and Add adds it to amount1.
            String initialPositionAmountString = db.getDocSetting(IFC.TYPES.DOCSETTINGS.NEW_POSITION_INITIAL_AMOUNT, docInfo).getCValue();
            BigDecimal initialPositionAmount = BigDecimal.ZERO;
            if (initialPositionAmountString != null && !initialPositionAmountString.isEmpty()) {
                initialPositionAmount = CommonFunctions.newBigDecimal(initialPositionAmountString);
            }
            iasOdpdAmountInput.setText(initialPositionAmount.toPlainString());

            // The action icon picks from the stored notes. The choice is appended on a new line,
            // or used as the whole note when the note is empty. Nothing opens when there are no
            // stored notes.
            iiOdpdNote.setOnActionClickedListener(() -> {
                if ((multiInput == null) || (!multiInput.isShowing())) {
                    String text = "";
                    if (iiOdpdNote.getText() != null && !iiOdpdNote.isHintShown()) {
                        text = iiOdpdNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(false);
                    if (notesList != null && notesList.size() > 0) {
                        multiInput = new MultiInput(
                                requireActivity(),
                                getString(R.string.capture_signature_input_name_hint),
                                notesList,
                                (MultiInput.OnConfirmTextClickListener) value -> {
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

            // Hides both the row and the checkbox. The checked state is still loaded below and
            // written back on confirm.
            if (!showPresenceCheckBox) {
                rlOdplPrisotnost.setVisibility(View.GONE);
                cbOdplPrisotnost.setVisibility(View.GONE);
            }

            if ("1".equals(position.get_amount1_disp())) {
                cbOdplPrisotnost.setChecked(true);
            } else {
                cbOdplPrisotnost.setChecked(false);
            }

            if (position.get_transferDiscountToErp() != null && position.get_transferDiscountToErp() == 1) {
                cbOdplTransferDiscountToErp.setChecked(true);
            } else {
                cbOdplTransferDiscountToErp.setChecked(false);
            }

            // When SHOW_RETAIL_PRICE is 0, the price and all five discount fields are hidden,
            // regardless of the per-discount settings applied in onCreateView.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdDiscount.setVisibility(View.GONE);
                iiOdpdDiscount2.setVisibility(View.GONE);
                iiOdpdDiscount3.setVisibility(View.GONE);
                iiOdpdDiscount4.setVisibility(View.GONE);
                iiOdpdDiscount5.setVisibility(View.GONE);
                iiOdpdPrice.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_POSITION_TRANSFER_DISCOUNT_TO_ERP, docInfo).getIValue() == 0) {
                llOdplTransferDiscountToErp.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RETAIL_PRICE, docInfo).getIValue() == 0) {
                iiOdpdPrice.setEnabled(false);
            } else {
                // A manual price marks the line as manually priced and refreshes the SetRvc
                // display straight away.
                iiOdpdPrice.setOnClickListener(view -> {
                    if ((multiInput == null) || (!multiInput.isShowing())) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iiOdpdPrice.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iiOdpdPrice.getText());
                        }
                        multiInput = new MultiInput(activity,
                                startAmount,
                                value -> {
                                    position.set_priceManuallyModified(1);//Mark price/discount as manually modified
                                    iiOdpdPrice.setText((value != null) ? value.toPlainString() : "");
                                    CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);
                                });
                        multiInput.setAllowNegative(false);
                        multiInput.show();
                    }
                });
            }
            // Discount 1, and discount 2 below, get a click handler here as well, driven by the
            // same ALLOW_TO_CHANGE settings used in setDiscountVisibilityAndPermissions.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_1, docInfo).getIValue() == 0) {
                iiOdpdDiscount.setEnabled(false);
            } else {
                iiOdpdDiscount.setOnClickListener(view -> {
                    if ((multiInput == null) || (!multiInput.isShowing())) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iiOdpdDiscount.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iiOdpdDiscount.getText());
                        }
                        multiInput = new MultiInput(activity,
                                startAmount,
                                value -> {
                                    position.set_priceManuallyModified(1);//Mark price/discount as manually modified
                                    iiOdpdDiscount.setText((value != null) ? value.toPlainString() : "");
                                });
                        multiInput.setAllowNegative(false); //Blocks input for negative values on multiInput view
                        multiInput.show();
                    }
                });
            }
            // A line that carries an SAP discount type keeps discount 1 unfocusable.
            if ((position != null) && position.get_sAPDiscountType() != null) {
                iiOdpdDiscount.setFocusable(false);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_RABATE_2, docInfo).getIValue() == 0) {
                iiOdpdDiscount2.setVisibility(View.GONE);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_DISCOUNT_2, docInfo).getIValue() == 0) {
                iiOdpdDiscount2.setEnabled(false);
            } else {
                iiOdpdDiscount2.setOnClickListener(view -> {
                    if ((multiInput == null) || (!multiInput.isShowing())) {
                        BigDecimal startAmount = BigDecimal.ZERO;
                        if (iiOdpdDiscount2.getText() != null) {
                            startAmount = CommonFunctions.newBigDecimal(iiOdpdDiscount2.getText());
                        }
                        multiInput = new MultiInput(activity,
                                startAmount,
                                value -> {
                                    position.set_priceManuallyModified(1);//Mark price/discount as manually modified
                                    iiOdpdDiscount2.setText((value != null) ? value.toPlainString() : "");
                                });
                        multiInput.setAllowNegative(false); //Blocks input for negative values on multiInput view
                        multiInput.show();
                    }
                });
            }

            // The price field starts from the line's own price2. When that is null it is left
            // blank here and filled from the recalculated price below.
            iiOdpdPrice.setText(position.get_price2() == null ? "" : String.valueOf(position.get_price2()));
            // Tapping the note opens a free-text MultiInput seeded with the current note; the hint
            // text is not treated as a note. The confirmed text replaces the note.
            iiOdpdNote.setOnClickListener(view -> {
                if ((multiInput == null) || (!multiInput.isShowing())) {
                    String text = "";
                    if (iiOdpdNote.getText() != null && !iiOdpdNote.isHintShown()) {
                        text = iiOdpdNote.getText();
                    }
                    multiInput = new MultiInput(activity,
                            getString(R.string.order_doc_position_details_note_on_position),
                            text,
                            250,
                            value -> iiOdpdNote.setText(value));
                    multiInput.show();
                }
            });
            // The primary currency symbol, when set, is shown beside the price.
            String currencySymbol = db.getDocSetting(IFC.TYPES.DOCSETTINGS.CURRENCY_SYMBOL_PRIMARY, docInfo).getCValue();
            if (currencySymbol != null && !currencySymbol.isEmpty()) {
                iiOdpdPrice.setAdditionalInfo(currencySymbol);
            }

            // The initial price lookup passes a null amount. The purchase list is keyed by the
            // line's expected amount.
            OrderDocPositionCommon.RecalculatedPrice recalculatedPrice = orderCommon.recalculatePrice(position, null);
            priceListPurchase = CommonFunctions.getPriceList(head, docInfo, position.get_product(), position.get_expectedAmount(), getActivity(), "Purchase");

            priceList = recalculatedPrice.get_priceList();
            // A price already stored on the line wins over the recalculated one.
            if (position.get_price2() == null && recalculatedPrice.get_price() != null)
                iiOdpdPrice.setText(recalculatedPrice.get_price());
            CommonFunctions.SetRvc(priceListPurchase, position, docInfo, iiOdpdPrice, iiOdpdDiscount, iiOdpdDiscount2, iiOdpdDiscount3, iiOdpdDiscount4, iiOdpdDiscount5, btnShowRvc, db, head, activity);

            // With IGNORE_DISCOUNT_ON_POSITION, all discounts start blank. Otherwise each one
            // falls back from the line's value to the price-list value and then to 0. Example:
            // line discount null and list discount 5 give "5"; both null give "0".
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

            //Product enm stock
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.SHOW_STOCK_FOR_SELECTED_WAREHOUSE_ON_DOCUMENT, docInfo).getIValue() == 1) {
                // Stock is summed for the warehouse the order looks up from docInfo. When none is
                // found, a message replaces the number.
                Warehouse custWh = db.getOrder().getWarehouseForOrderLookup(docInfo);
                if (custWh != null) {
                    BigDecimal stockSumAmount = db.getSumStockForProductOnWarehouse(position.get_product(), custWh);
                    iiOdplStockUnit.setText(stockSumAmount.toPlainString());
                } else {
                    iiOdplStockUnit.setText(getString(R.string.order_doc_position_details_sum_stock_amount_warehouse_not_defined));
                }

                //Display lot/serial information
                lvOdpdSerialList.setVisibility(View.INVISIBLE);

                // For LOT or SERIAL products, tapping the stock row toggles the lot list, which is
                // reloaded from the database each time it opens. It starts INVISIBLE, which is not
                // VISIBLE, so the first tap shows it. An empty result keeps any earlier adapter.
                iiOdplStockUnit.setOnClickListener(view -> {
                            if (IFC.PRODUCT_TRACEABILITY_TYPE.LOT.toString().equals(position.get_product().get_addParam1()) ||
                                    IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString().equals(position.get_product().get_addParam1())) {

                                //Toggle serial list
                                if (lvOdpdSerialList.getVisibility() == View.VISIBLE) {
                                    lvOdpdSerialList.setVisibility(View.GONE);
                                } else {
                                    lvOdpdSerialList.setVisibility(View.VISIBLE);

                                    //Get lot info and populate list
                                    ArrayList<Lot> lotInfo = db.getStockSerialDataForProductOnWarehouse(position.get_product(), custWh);

                                    if (lotInfo != null && lotInfo.size() > 0) {
                                        OrderDocPositionDetailsSerialArrayAdapter odpdSerialArrayAdapter =
                                                new OrderDocPositionDetailsSerialArrayAdapter(activity, lotInfo);
                                        lvOdpdSerialList.setAdapter(odpdSerialArrayAdapter);
                                    }
                                }
                            }
                        }
                );


                // The issue warehouse is built from the head's source code, firm and type. The row
                // is hidden when there is no source code.
                if (head.get_sourceWarehouseCode() != null && !head.get_sourceWarehouseCode().equals("")
                ) {
                    Warehouse issueWarehouse = new Warehouse();
                    issueWarehouse.set_code(head.get_sourceWarehouseCode());
                    issueWarehouse.set_firm(head.get_firm());
                    issueWarehouse.set_type(head.get_sourceWarehouseType());

                    BigDecimal stockSumAmount = db.getSumStockForProductOnWarehouse(position.get_product(), issueWarehouse);
                    iiOdplIssueWarehouseStock.setText(stockSumAmount.toPlainString());
                } else {
                    iiOdplIssueWarehouseStock.setVisibility(View.GONE);
                }

                // Also hidden when the source warehouse is the lookup warehouse, since that stock
                // already appears in iiOdplStockUnit.
                if ((head.get_sourceWarehouseCode() != null) && (custWh != null && custWh.get_code() != null &&
                        custWh.get_code().equals(head.get_sourceWarehouseCode()))) {
                    iiOdplIssueWarehouseStock.setVisibility(View.GONE);
                }

                if (head.get_destinationWarehouseCode() != null && !head.get_destinationWarehouseCode().equals("")
                ) {
                    // The receive warehouse is built the same way from the destination code and
                    // type.
                    Warehouse receiveWarehouse = new Warehouse();
                    receiveWarehouse.set_code(head.get_destinationWarehouseCode());
                    receiveWarehouse.set_firm(head.get_firm());
                    receiveWarehouse.set_type(head.get_destinationWarehouseType());

                    BigDecimal stockSumAmount = db.getSumStockForProductOnWarehouse(position.get_product(), receiveWarehouse);
                    iiOdplReceiveWarehouseStock.setText(stockSumAmount.toPlainString());
                } else {
                    iiOdplReceiveWarehouseStock.setVisibility(View.GONE);
                }

                // Hidden when the destination equals the lookup warehouse or the source, so each
                // warehouse's stock appears only once.
                if ((head.get_destinationWarehouseCode() != null) && ((custWh != null && custWh.get_code() != null &&
                        custWh.get_code().equals(head.get_destinationWarehouseCode())) || head.get_destinationWarehouseCode().equals(head.get_sourceWarehouseCode()))) {
                    iiOdplReceiveWarehouseStock.setVisibility(View.GONE);
                }
            } else {
                iiOdplStockUnit.setVisibility(View.GONE);
                iiOdplReceiveWarehouseStock.setVisibility(View.GONE);
                iiOdplIssueWarehouseStock.setVisibility(View.GONE);
            }

            // Taps closer than 1000 ms to the previous accepted tap are ignored, so a double tap
            // starts only one forecast request.
            iiStockForecastAvailable.setOnClickListener(view -> {
                if (SystemClock.elapsedRealtime() - mLastStockForecastClickTime < 1000) {
                    return;
                }
                mLastStockForecastClickTime = SystemClock.elapsedRealtime();
                startForecasting();
            });

            //If "One scan is one piece" is turned on, and scanner action is detected, automatically add the position
            if (actionViaScanner && CommonFunctions.PreferencesGetBoolean(activity, "one_scan_one_piece", false)) {
                iasOdpdAmountInput.setText("1");
                btnOdpdAdd.performClick();
            }

            ibPhotoGallery.setOnClickListener(view -> {
                SwitchToPhotoView();
            });

            // A left swipe opens the product photos; all other gestures do nothing. The activity
            // feeds touches to the detector built from this listener.
            DetectSwipeGestureListener gestureListener = new DetectSwipeGestureListener(new DetectSwipeGestureListener.GestureListener() {
                @Override
                public void onSwipeLeft() {
                    SwitchToPhotoView();
                }

                @Override
                public void onSwipeRight() {
                }

                @Override
                public void onSwipeUp() {
                }

                @Override
                public void onSwipeDown() {
                }

                @Override
                public void onSingleTap() {
                }

                @Override
                public void onDoubleTap() {
                }
            });

            gestureDetectorCompat = new GestureDetectorCompat(getContext(), gestureListener);

            // The work order is shown from the line. Both the action icon and a tap open the same
            // text input seeded with it, and the confirmed text replaces it.
            iiWorkOrder.setText(position.get_workOrderId()); // Work order
            iiWorkOrder.setOnActionClickedListener(() -> {

                if ((multiInput == null) || (!multiInput.isShowing())) {
                    String text = "";
                    if (iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()) {
                        text = iiWorkOrder.getText();
                    }
                    multiInput = new MultiInput(activity,
                            getString(R.string.work_order_on_position),
                            text,
                            activity,
                            true,
                            30,
                            value -> iiWorkOrder.setText(value));
                    multiInput.show();
                }
            });

            iiWorkOrder.setOnClickListener(view -> {
                if ((multiInput == null) || (!multiInput.isShowing())) {
                    String text = "";
                    if (iiWorkOrder.getText() != null && !iiWorkOrder.isHintShown()) {
                        text = iiWorkOrder.getText();
                    }
                    multiInput = new MultiInput(activity,
                            getString(R.string.work_order_on_position),
                            text,
                            activity,
                            true,
                            30,
                            value -> iiWorkOrder.setText(value));
                    multiInput.show();
                }
            });
        }

        /**
         * A head status above 1 locks editing. The pack and amount texts are then recomputed from
         * the current amount field, which also reprices the line.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (head.get_status() > 1) {
                disableDocumentChanges();
            }

            BigDecimal amount = BigDecimal.ZERO;

            if (iasOdpdAmountInput.getText() != null) {

                // The amount field text is parsed directly as a BigDecimal, without
                // CommonFunctions.newBigDecimal.
                amount = new BigDecimal(iasOdpdAmountInput.getText().toString());

            }

            calculateAmounts(amount, null, null);
        }

        /**
         * Exactly one of amount, pack or pack2 drives the calculation, checked in that order, and
         * the others are derived from it; all null means one piece. Example with a pack of 12 at
         * scale 0 and pack2 defaulting to 1: amount 30 gives newPack 2.50, the pack row reads 2
         * packs and 6 pieces, and the pack2 field shows 30.
         */
        private void calculateAmounts(BigDecimal amount, BigDecimal pack, BigDecimal pack2) {

            BigDecimal packAmount;
            BigDecimal pack2Amount;

            // overridePack takes precedence over the looked-up pack size.
            if (position.get_product().get_overridePack() != null) {
                packAmount = new BigDecimal(position.get_product().get_overridePack());
            } else {
                packAmount = position.get_product().get_productPack();
            }
            pack2Amount = position.get_product().get_productPack2();

            //Doing this for the case if component has no packaging set
            if (packAmount == null || packAmount.equals(BigDecimal.ZERO)) {
                packAmount = BigDecimal.ONE;
            }

            if (pack2Amount == null || pack2Amount.equals(BigDecimal.ZERO)) {
                pack2Amount = BigDecimal.ONE;
            }

            //This will make sure that for products with no decimals, only scale of 0 is taken into account
            int roundingScale = 0;

            // A fractional pack size, such as 0.5, switches piece rounding to two decimals.
            // Example: amount 3 with pack 0.5 gives newPack 6.00 and a remainder of 0.
            if (packAmount.scale() > 0) {
                roundingScale = 2;
            }

            BigDecimal newAmount;
            BigDecimal newAmountFromPack;
            BigDecimal newPack;
            BigDecimal newPack2;

            if (amount != null) {
                // The scale is left unchanged, so the typed amount keeps its own decimals.
                newAmount = amount.setScale(amount.scale(), BigDecimal.ROUND_HALF_UP);
                newAmountFromPack = newAmount;
                newPack = amount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = amount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            } else if (pack != null) {
                // Pieces from packs. Example: 2.5 packs of 12 give 30.0 in the amount field, and
                // 30 after rounding to scale 0 for the display and checks.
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
                // No input at all defaults to one piece.
                newAmount = BigDecimal.ONE;
                newAmountFromPack = BigDecimal.ONE;
                newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
            }

            //This is used specifically for serial products: it will disable adding amount over 1 and negative values
            if (position != null && position.get_product() != null && position.get_product().get_addParam1() != null) {
                // Serial products are held to 0 or 1. Negatives become 0, and anything else above
                // zero becomes 1. Example: 0.5 or 3 both become 1.
                if (position.get_product().get_addParam1().equals(IFC.PRODUCT_TRACEABILITY_TYPE.SERIAL.toString())) {
                    if (newAmount.compareTo(BigDecimal.ZERO) < 0) {
                        newAmount = BigDecimal.ZERO;
                        newAmountFromPack = BigDecimal.ZERO;
                        newPack = BigDecimal.ZERO;
                    } else if (newAmount.compareTo(BigDecimal.ONE) > 0 || newAmount.compareTo(BigDecimal.ZERO) > 0 && newAmount.compareTo(BigDecimal.ONE) < 0) {
                        newAmount = BigDecimal.ONE;
                        newAmountFromPack = BigDecimal.ONE;
                        newPack = newAmount.divide(packAmount, 2, BigDecimal.ROUND_HALF_UP);
                        newPack2 = newAmount.divide(pack2Amount, 2, BigDecimal.ROUND_HALF_UP);
                    }
                }
            }

            if (newAmount.compareTo(BigDecimal.ZERO) < 0) {
                // With ALLOW_NEGATIVE_AMOUNT_INPUT equal to 0, a negative amount resets every
                // field to zero and shows the not-allowed dialog.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 0) {
                    newAmount = BigDecimal.ZERO;
                    newPack = BigDecimal.ZERO;
                    newPack2 = BigDecimal.ZERO;
                    newAmountFromPack = BigDecimal.ZERO;
                    CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
                }
            }

            // Whole packs are floored and the remainder is shown in pieces. Example: newPack 2.50
            // with pack 12 gives displayPack 2 and displayAmount 30 − 24 = 6.
            BigDecimal displayPack = newPack.setScale(roundingScale, BigDecimal.ROUND_FLOOR);
            BigDecimal displayPack2 = newPack2.setScale(roundingScale, BigDecimal.ROUND_FLOOR);

            BigDecimal displayAmount = newAmount.subtract(displayPack.multiply(packAmount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));
            BigDecimal displayAmount2 = newAmount.subtract(displayPack2.multiply(pack2Amount).setScale(roundingScale, BigDecimal.ROUND_HALF_UP));

            iiOdaiPackAmount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack), String.valueOf(displayAmount)));

            iiOdaiPack2Amount.setText(MessageFormat.format(getString(R.string.doc_position_details_packets_and_pieces_overview), String.valueOf(displayPack2), String.valueOf(displayAmount2)));

            // All three inputs are rewritten, so editing one of them updates the other two.
            iasOdpdAmountInput.setText(CommonFunctions.getFormatedValue(newAmountFromPack));
            iasOdpdPackInput.setText(CommonFunctions.getFormatedValue(newPack));
            iasOdpdPack2Input.setText(CommonFunctions.getFormatedValue(newPack2));

            BigDecimal priceForAmount;

            // The price is looked up for the earlier amount plus the new one. Example: prevAmount1
            // 10 and newAmount 5 reprice at 15.
            if (position.get_prevAmount1() != null) {
                priceForAmount = position.get_prevAmount1();
            } else {
                priceForAmount = BigDecimal.ZERO;
            }

            priceForAmount = priceForAmount.add(newAmount);
            recalculatePrice(priceForAmount);
        }

        /**
         * Locks the controls that change the line or its flags, for heads whose status is above 1.
         */
        private void disableDocumentChanges() {
            btnOdpdSet.setEnabled(false);
            btnOdpdAdd.setEnabled(false);
            iasOdpdAmountInput.setEnabled(false);
            iasOdpdPackInput.setEnabled(false);
            iiOdpdNote.setEnabled(false);
            cbOdplPrisotnost.setEnabled(false);
            cbOdplTransferDiscountToErp.setEnabled(false);
            iiOdpdPrice.setEnabled(false);
            iiOdpdDiscount.setEnabled(false);
            iiOdpdDiscount2.setEnabled(false);
        }

        /**
         * Checks the note, work order, amount, price and discounts 1 and 2 against the line and
         * marks any difference. A changed line must pass the negative-amount rule and the
         * permission check before it is repriced and written. The screen closes with RESULT_OK
         * when nothing changed, or when the write ran and succeeded.
         */
        private void btnOdpdConfirmOnClick(int requestChangePosition) {

            DbReturnObject retObject = null;
            boolean allowAmount = false;

            try {

                BigDecimal prevAmount = null;

                // A null stored note with an empty field counts as unchanged; any other mismatch
                // marks the line as changed. The work order below is treated the same way.
                if ((((this.position.get_notes() == null) && (!iiOdpdNote.getText().equals(""))) || ((this.position.get_notes() != null) && (!iiOdpdNote.getText().equals(this.position.get_notes()))))) {
                    positionChanged = true;
                }
                if ((((this.position.get_workOrderId() == null) && (!iiWorkOrder.getText().equals(""))) || ((this.position.get_workOrderId() != null) && (!iiWorkOrder.getText().equals(this.position.get_workOrderId()))))) {
                    positionChanged = true;
                }


                if (iasOdpdAmountInput.getText() != null) {
                    if (this.position != null) {
                        // An empty field sets the amount to zero and counts as a change only if
                        // the old amount was non-zero. A differing amount saves the old value in
                        // prevAmount so that a rejection can restore it.
                        if (iasOdpdAmountInput.getText().toString().isEmpty()) {
                            if (this.position.get_amount1() != null && this.position.get_amount1().compareTo(BigDecimal.ZERO) != 0) {
                                positionChanged = true;
                            }
                            this.position.set_amount1(BigDecimal.ZERO);
                        } else {
                            if (this.position.get_amount1().compareTo(CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString())) != 0) {
                                prevAmount = this.position.get_amount1();
                                this.position.set_amount1(CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString()));
                                positionChanged = true;
                            }
                        }
                    }
                }

                // An empty price or discount field with a non-zero stored value is rewritten as
                // "0" and counts as a change. A non-empty field counts as changed when the stored
                // value is null or different.
                if (this.position != null) {
                    if (iiOdpdPrice != null && iiOdpdPrice.getText() != null) {
                        if (iiOdpdPrice.getText().isEmpty()) {
                            if (this.position.get_price2() != null && this.position.get_price2().compareTo(BigDecimal.ZERO) != 0) {
                                iiOdpdPrice.setText("0");
                                positionChanged = true;
                            }
                        } else {
                            if (this.position.get_price2() == null ||
                                    this.position.get_price2().compareTo(CommonFunctions.newBigDecimal(iiOdpdPrice.getText())) != 0) {
                                positionChanged = true;
                            }
                        }
                    }
                    if (iiOdpdDiscount != null && iiOdpdDiscount.getText() != null) {
                        if (iiOdpdDiscount.getText().isEmpty()) {
                            if (this.position.get_discount() != null && this.position.get_discount().compareTo(BigDecimal.ZERO) != 0) {
                                iiOdpdDiscount.setText("0");
                                positionChanged = true;
                            }
                        } else {
                            if (this.position.get_discount() == null
                                    || this.position.get_discount().compareTo(CommonFunctions.newBigDecimal(iiOdpdDiscount.getText())) != 0) {
                                positionChanged = true;
                            }
                        }
                    }
                    if (iiOdpdDiscount2 != null && iiOdpdDiscount2.getText() != null) {
                        if (iiOdpdDiscount2.getText().isEmpty()) {
                            if (this.position.get_discount2() != null && this.position.get_discount2().compareTo(BigDecimal.ZERO) != 0) {
                                iiOdpdDiscount2.setText("0");
                                positionChanged = true;
                            }
                        } else {
                            if (this.position.get_discount2() == null
                                    || this.position.get_discount2().compareTo(CommonFunctions.newBigDecimal(iiOdpdDiscount2.getText().toString())) != 0) {
                                positionChanged = true;
                            }
                        }
                    }
                }
                // The note and work order are copied onto the position object whatever the outcome
                // of the checks below.
                if ((iiOdpdNote.getText() != null) && (this.position != null)) {
                    this.position.set_notes(iiOdpdNote.getText());
                }
                if ((iiWorkOrder.getText() != null) && (this.position != null)) {
                    this.position.set_workOrderId(iiWorkOrder.getText());
                }

                // non-negative amount always allowed
                if (this.position.get_amount1().compareTo(BigDecimal.ZERO) >= 0) {
                    allowAmount = true;
                }
                // negative amount allowed if setting says so
                else if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_AMOUNT_INPUT, docInfo).getIValue() == 1) {

                    allowAmount = true;
                }
                // alert dialog for negative amount
                else {
                    CommonFunctions.ShowAlertDialogNegativeAmountNotAllowed(getActivity());
                }
                boolean forward = false;
                if (allowAmount) {

                    // Only changed lines go through orderCommon.permissionChecks. When it fails,
                    // retObject stays null, so the screen stays open.
                    if (positionChanged) {
                        forward = orderCommon.permissionChecks(this.position);
                        if (forward) {
                            // Repricing here uses amount1 on its own, not prevAmount1 plus the
                            // amount as calculateAmounts does. The field values are then applied
                            // to the line before it is written.
                            recalculatePrice(this.position.get_amount1());
                            CommonFunctions.updatePriceAndDiscountOnPosition(this.position, docInfo, priceList, iiOdpdPrice != null ? iiOdpdPrice.getText() : null, iiOdpdDiscount != null ? iiOdpdDiscount.getText() : null, iiOdpdDiscount2 != null ? iiOdpdDiscount2.getText() : null, iiOdpdDiscount3 != null ? iiOdpdDiscount3.getText() : null, iiOdpdDiscount4 != null ? iiOdpdDiscount4.getText() : null, iiOdpdDiscount5 != null ? iiOdpdDiscount5.getText() : null, db);
                            retObject = db.getOrder().updateOrderPosition(head, this.position);
                        }

                    }
                }

                if (this.position != null) {
                    // A changed amount that did not get through is put back on the position, and
                    // the field shows the captured entry again with packs recomputed.
                    if (positionChanged && prevAmount != null) {
                        if (!forward) {
                            this.position.set_amount1(prevAmount);
                            iasOdpdAmountInput.setText(etOdpdAmountInputText);
                            calculateAmounts(CommonFunctions.newBigDecimal(iasOdpdAmountInput.getText().toString()), null, null);
                        }
                    }
                }
                // Presence is stored as "1" or "0". The transfer flag is stored as 1, or null when
                // unchecked.
                this.position.set_amount1_disp(cbOdplPrisotnost.isChecked() ? "1" : "0");
                this.position.set_transferDiscountToErp(cbOdplTransferDiscountToErp.isChecked() ? 1 : null);


                // The checkbox writes happen whenever a box was clicked, even if the line update
                // was skipped or refused.
                if (presenceChanged) {
                    db.getOrder().updatePrisotnost(cbOdplPrisotnost.isChecked(), this.position, head.get_head());
                }

                if (transferDiscountToErpChanged) {
                    db.getOrder().updateTransferDiscountToErp(cbOdplTransferDiscountToErp.isChecked(), this.position, head.get_head());
                }

            } catch (Exception exNapaka) {
                // Any failure above shows a toast with its message, and the closing decision below
                // still runs.
                Toast.makeText(activity, getString(R.string.sale_doc_position_details_toast_confirm_error_message) + exNapaka.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // The screen closes when nothing changed, or when a database result exists and the
            // amount was allowed. A failed write shows its error text and stays open. Example: a
            // changed amount refused by the permission check leaves retObject null, so the screen
            // stays.
            if ((!positionChanged) || ((retObject != null) && allowAmount)) {
                if ((retObject != null) && (!retObject.is_success())) {
                    Toast.makeText(activity, getString(R.string.doc_position_details_toast_confirm_update_error_message) + retObject.get_errorText(), Toast.LENGTH_SHORT).show();
                } else {
                    Intent _result = new Intent();
                    _result.putExtra("POSITION", this.position);
                    _result.putExtra("NEW_POSITION", newPosition);
                    _result.putExtra("REQUEST_CHANGE_POSITION", requestChangePosition);
                    activity.setResult(Activity.RESULT_OK, _result);
                    activity.finish();
                }
            }
        }

        /**
         * Asks orderCommon for the price of the given amount and always keeps the returned price
         * list. Only the price and discount values it returns non-null overwrite the fields, so a
         * null keeps what the user typed.
         */
        private void recalculatePrice(BigDecimal forAmount) {
            OrderDocPositionCommon.RecalculatedPrice recalculatedPrice = orderCommon.recalculatePrice(position, forAmount);
            priceList = recalculatedPrice.get_priceList();
            if (recalculatedPrice.get_price() != null) {
                iiOdpdPrice.setText(recalculatedPrice.get_price());
            }

            if ((recalculatedPrice.get_discount1() != null)) {
                iiOdpdDiscount.setText(recalculatedPrice.get_discount1());
            }
            if (recalculatedPrice.get_discount2() != null) {
                iiOdpdDiscount2.setText(recalculatedPrice.get_discount2());
            }

            if ((recalculatedPrice.get_discount3() != null)) {
                iiOdpdDiscount3.setText(recalculatedPrice.get_discount3());
            }
            if (recalculatedPrice.get_discount4() != null) {
                iiOdpdDiscount4.setText(recalculatedPrice.get_discount4());
            }

            if ((recalculatedPrice.get_discount5() != null)) {
                iiOdpdDiscount5.setText(recalculatedPrice.get_discount5());
            }
        }

        /**
         * Vrne Vrednost Pakiranja
         *
         * @param prodValue Spremenljivka produkta
         * @return Povratna vrednost vrednosti pakiranja
         */
        private BigDecimal getProductPack(Product prodValue) {
            // db may still be null during onCreate, so it is created here on demand. A null
            // product counts as one unit per pack.
            if (prodValue != null) {
                if (db == null)
                    db = new DbComm(activity);

                return db.getUnitsInPack(prodValue);
            }

            return BigDecimal.ONE;
        }

        /**
         * Same lazy db creation as getProductPack, but for the second pack size.
         */
        private BigDecimal getProductPack2(Product prodValue) {
            if (prodValue != null) {
                if (db == null)
                    db = new DbComm(activity);

                return db.getUnitsInPack2(prodValue);
            }

            return BigDecimal.ONE;
        }

        /**
         * Builds the document info lines from docInfo, head and the position, and shows them in
         * ViewDocumentInfo. db is created if onActivityCreated has not run yet.
         */
        public void ShowDocumentInfo() {
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null) {
                db = new DbComm(getActivity());
            }
            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, position);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);

        }

        /**
         * Opens the custom product info screen for this line's product in the document's context.
         */
        public void ShowProductCustomInfo() {
            Intent intent = new Intent(getActivity(), ViewCustomProductInfo.class);
            intent.putExtra("PRODUCT", position.get_product());
            intent.putExtra("DOCINFO", docInfo);
            startActivity(intent);
        }

        /**
         * Opens the stock view for the product. The request code is
         * IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY; no result handler for it appears in
         * this class.
         */
        public void openViewStock(){
            Intent intent = new Intent(getActivity(), ViewStockActivity_v2.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("PRODUCT", position.get_product());
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.RETURN_FROM_VIEW_STOCK_ACTIVITY);
        }

        /**
         * Passes the document, head and product to StockForecast. The warehouse is added only when
         * the order lookup finds one.
         */
        public void openStockForecasting(){
            Intent intent = new Intent(getActivity(), StockForecast.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            intent.putExtra("PRODUCT", position.get_product());
            Warehouse _openWarehouse = db.getOrder().getWarehouseForOrderLookup(docInfo);
            if (_openWarehouse != null) intent.putExtra("WAREHOUSE", _openWarehouse);
            startActivity(intent);
        }

        /**
         * Time of the last accepted forecast tap, from SystemClock.elapsedRealtime, which does not
         * jump when the wall clock changes.
         */
        private long mLastStockForecastClickTime = 0;

        /**
         * Needs a network connection, otherwise the row shows a no-connection text. The warehouse
         * and date come from the last values used in the forecast screen's preferences. The row
         * shows the available stock from the last forecast entry.
         */
        public void startForecasting() {
            if (!CommonFunctions.isNetworkAvailable(activity)) {
                iiStockForecastAvailable.setText(getString(R.string.stock_forecast_available_no_connection));
                return;
            }

            Warehouse mWarehouse = null;
            Date mDate = new Date();

            String settWarehouse = CommonFunctions.PreferencesGetString(activity, "stock_forecast_last_used_warehouse", null);
            if ((settWarehouse != null) && (!settWarehouse.isEmpty())) {
                MyFilter myFilter = new MyFilter();
                myFilter.set_firm(docInfo.get_firm());
                myFilter.set_searchText(settWarehouse);
                List<Warehouse> warehouseList = db.getWarehouse(myFilter);

                // A remembered warehouse is used only when the search finds exactly one match.
                // Otherwise an empty code is sent.
                if (warehouseList != null && warehouseList.size() == 1) {
                    mWarehouse = warehouseList.get(0);
                }
            }

            String settDate = CommonFunctions.PreferencesGetString(activity, "stock_forecast_last_used_date", null);

            if ((settDate != null) && (!settDate.isEmpty())) {
                try {
                    // The remembered date is parsed as "dd.MM.yyyy"; an unparsable value falls
                    // back to today.
                    mDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(settDate);
                } catch (ParseException e) {
                    mDate = new Date();
                }
            }


            AsyncGetStockForecasting.AsyncGetStockForecastingListener stockForecastListener = response -> {
                try {
                    // Results arriving after the activity is gone or finishing are dropped.
                    if ((activity == null) || (activity.isFinishing()))
                        return;

                    if (!response.is_error()) {
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                .create();

                        Type collectionType = new TypeToken<List<StockForecasting>>() {
                        }.getType();
                        List<StockForecasting> stockProductPairList = gson.fromJson(response.get_response_string(), collectionType);

                        BigDecimal available = BigDecimal.ZERO;
                        if (stockProductPairList != null) {
                            if (stockProductPairList.size() > 0) {
                                // The last list entry's AvailableStock is shown. An empty or null
                                // list shows 0.
                                available = stockProductPairList.get(stockProductPairList.size() - 1).AvailableStock;
                            }
                        }
                        iiStockForecastAvailable.setText(String.valueOf(available));
                        iiStockForecastAvailable.setAdditionalInfo(position.get_product().get_unitTitle());
                    } else {
                        iiStockForecastAvailable.setText(getString(R.string.stock_forecast_available_data_not_received));
                    }
                } catch (Exception ex) {
                    CommonFunctions.crashlyticsLog(ex, "AsyncGetStockForecasting");
                }
            };

            // The loading text is shown and the unit is cleared until the response arrives and
            // sets both again.
            iiStockForecastAvailable.setText(getString(R.string.dialog_loading));
            iiStockForecastAvailable.setAdditionalInfo(null);

            AsyncGetStockForecasting AsyncStockForecast = new AsyncGetStockForecasting(
                    stockForecastListener,
                    docInfo.get_firm(),
                    mDate,
                    position.get_product().get_code(),
                    mWarehouse != null ? mWarehouse.get_code() : "");

            AsyncStockForecast.execute(getContext());
        }

        /**
         * Opens the product photos with the forward slide animation. It is reached by the photo
         * button or a left swipe.
         */
        public void SwitchToPhotoView() {
            Intent intent = new Intent(getActivity(), ProductPhotoViewActivity.class);
            intent.putExtra("PRODUCT", position.get_product());

            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }


    /**
     * Caches a serial row's views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class OrderDocPositionDetailsSerialViewHolder {
        private LinearLayout llRowContainer;
        private TextView tvSerial;
        private TextView tvStock;

        public TextView getTvSerial() {
            return tvSerial;
        }

        public void setTvSerial(TextView tvSerial) {
            this.tvSerial = tvSerial;
        }

        public TextView getTvStock() {
            return tvStock;
        }

        public void setTvStock(TextView tvStock) {
            this.tvStock = tvStock;
        }

        public LinearLayout getLlRowContainer() {
            return llRowContainer;
        }

        public void setLlRowContainer(LinearLayout llRowContainer) {
            this.llRowContainer = llRowContainer;
        }
    }

    /**
     * Lists lot or serial numbers with their stock for the product on the lookup warehouse. It is
     * shown below the stock row.
     */
    private static class OrderDocPositionDetailsSerialArrayAdapter extends ArrayAdapter<Lot> {
        private Activity activity;
        private LayoutInflater inflater;

        public OrderDocPositionDetailsSerialArrayAdapter(Activity AddInfoLVAdapterContext, ArrayList<Lot> lotArrayList) {
            // The layout and text view ids are passed to ArrayAdapter as well, but getView below
            // inflates and fills rows itself.
            super(AddInfoLVAdapterContext, R.layout.lv_order_doc_position_details_serial, R.id.lv_order_doc_position_details_serial_tv_serial, lotArrayList);

            inflater = LayoutInflater.from(AddInfoLVAdapterContext);
            activity = AddInfoLVAdapterContext;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tvSerial, tvStock;
            LinearLayout llRowContainer;

            Lot currLot = getItem(position);

            // A new row inflates the layout and stores a holder in its tag. A recycled row reads
            // its views back from that holder.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lv_order_doc_position_details_serial, parent, false);
                tvSerial = convertView.findViewById(R.id.lv_order_doc_position_details_serial_tv_serial);
                tvStock = convertView.findViewById(R.id.lv_order_doc_position_details_serial_tv_serial_amount);
                llRowContainer = convertView.findViewById(R.id.lv_order_doc_position_details_serial_ll_container);


                OrderDocPositionDetailsSerialViewHolder docPositionDetailsSerialViewHolder = new OrderDocPositionDetailsSerialViewHolder();

                docPositionDetailsSerialViewHolder.setTvSerial(tvSerial);
                docPositionDetailsSerialViewHolder.setTvStock(tvStock);
                docPositionDetailsSerialViewHolder.setLlRowContainer(llRowContainer);

                convertView.setTag(docPositionDetailsSerialViewHolder);
            } else {
                OrderDocPositionDetailsSerialViewHolder viewHolder = (OrderDocPositionDetailsSerialViewHolder) convertView.getTag();
                tvSerial = viewHolder.getTvSerial();
                tvStock = viewHolder.getTvStock();
                llRowContainer = viewHolder.getLlRowContainer();
            }

            // A null lot shows blank serial and stock texts rather than failing.
            tvSerial.setText(currLot != null ? currLot.get_lot() : "");
            tvStock.setText(currLot != null ? String.valueOf(currLot.get_stock()) : "");

            // The row container carries its Lot as a tag.
            llRowContainer.setTag(currLot);

            return convertView;
        }
    }
}
