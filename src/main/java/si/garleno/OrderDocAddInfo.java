/*
 * Hosts the screen where the header (`Head`) of an order document is created or edited before the
 * user moves on to the position list. `onCreate` adds one retained `PlaceholderFragment` under the
 * tag "ORDER_DOC_ADD_INFO". Menu actions and `continueToPositions` look the fragment up by that
 * tag and delegate to it. The fragment takes `Head` and `DocInfo` from the intent, or builds a new
 * head from database defaults, and fills and wires the controls. Document settings read as 0/1
 * flags through `DbComm.getDocSetting` decide which fields show, lock or are obligatory.
 * `saveHeadData` validates, inserts or updates the head, may copy positions from a chosen customer
 * history head kept in the static `customerHistoryHead`, and then opens `OrderDocPositionList`.
 */
package si.garleno;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.multidex.MultiDex;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.customviews.CustomItemInfoView;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.CostUnit;
import si.garleno.domain.Customer;
import si.garleno.domain.DeliveryMethod;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Notes;
import si.garleno.domain.PaymentMethod;
import si.garleno.domain.Product;
import si.garleno.domain.Warehouse;
import si.garleno.pricelist.PriceListTransfer;
import si.garleno.supportclasses.CommonFunctions;
import si.garleno.supportclasses.DatePickerFragmentSupport;
import si.garleno.supportclasses.IFC;
import si.garleno.supportclasses.GarlenoToolbar;
import si.garleno.supportclasses.MultiInput;

public class OrderDocAddInfo extends AppCompatActivity
{

    /**
     * Static, so one value is shared by every instance of this activity and its fragment.
     * `onCreate` resets it to "". The customer-details result in the fragment fills it, and
     * `saveHeadData` reads it to decide whether to copy history positions into an empty document.
     */
    public static String customerHistoryHead;


    /**
     * The language-wrapped context is what reaches `super.attachBaseContext`. Resources resolved
     * later by this activity and its fragment therefore use that language.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        base = CommonFunctions.wrapContextWithLanguage(base);
        MultiDex.install(this);
        super.attachBaseContext(base);

    }
    /**
     * Builds the toolbar and adds the form fragment only on a fresh start. A restored activity
     * gets back the fragment the fragment manager kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_doc_add_info);

        // Cleared on each creation so a history head chosen for an earlier document does not make
        // `saveHeadData` copy its positions into this one.
        customerHistoryHead = "";

        GarlenoToolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the fragment writes the document title into the
        // toolbar's own title view.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.inflateMenu(R.menu.order_doc_add_info);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On a restore the tagged fragment already exists in the fragment manager. Adding it again
        // here would put two fragments with the same tag into the container.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    new PlaceholderFragment(), "ORDER_DOC_ADD_INFO").commit();
        }

        // Keeps the soft keyboard closed when the screen opens. The form is filled through dialogs
        // and search screens, not typed into directly.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Detaching and re-attaching the same instance makes the fragment rebuild its views through
     * `onCreateView` and `onViewCreated`. Its fields, such as `head`, `docInfo` and `isInsert`,
     * stay as they are. With no fragment given, a fresh one replaces the container content under
     * the same tag.
     */
    private void recreateFragment(PlaceholderFragment _fragment)
    {
        if (_fragment != null)
        {
            getSupportFragmentManager().beginTransaction().detach(_fragment).attach(_fragment)
                    .commit();
        }
        else
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    new PlaceholderFragment(), "ORDER_DOC_ADD_INFO").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_doc_add_info, menu);
        // Returning true keeps the inflated menu visible.
        return true;
    }

    /**
     * Runs again each time the fragment's `onResume` calls `invalidateOptionsMenu`. Returning true
     * keeps the menu shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        PlaceholderFragment fragment =
                (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_ADD_INFO");
        return true;
    }

    /**
     * Each branch finds the form fragment by its tag and does nothing when it is absent. After
     * `continueToPositions` runs, control still reaches the super call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_forward)
        {
            continueToPositions();
        }
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_about)
        {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_ADD_INFO");
            if (fragment != null)
            {
                fragment.showDocumentInfo();
            }
            return true;
        }
        else if (id == R.id.action_reopen_document)
        {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_ADD_INFO");
            if (fragment != null)
            {
                // Reopening needs both a CLOSED status and the `DOCUMENT_CHANGES_AFTER_CLOSING`
                // setting equal to 1. CLOSED, ACTIVE and SENT without that setting each get their
                // own explanatory dialog. Any other status gets no reaction.
                if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED &&
                        fragment.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DOCUMENT_CHANGES_AFTER_CLOSING, fragment.docInfo).getIValue() == 1)
                {
                    fragment.reopenDocument();
                }
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.CLOSED)
                {
                    CommonFunctions.ShowAlertDialogWithMessage(this,
                            IFC.SOUND_TYPES.NOTIFICATION,
                            R.string.doc_add_info_reopen_document_not_enabled);
                }
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.ACTIVE)
                {
                    CommonFunctions.ShowAlertDialogWithMessage(this,
                            IFC.SOUND_TYPES.NOTIFICATION,
                            R.string.doc_add_info_reopen_document_document_is_active);
                }
                else if (fragment.head.get_status() == IFC.DOCUMENT_STATUS.SENT)
                {
                    CommonFunctions.ShowAlertDialogWithMessage(this, IFC.SOUND_TYPES.NOTIFICATION,
                            R.string.doc_add_info_reopen_document_document_already_sent);
                }
            }
        }
        else if (id == R.id.action_navigation)
        {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_ADD_INFO");
            if (fragment != null)
            {
                // Passes the head's customer to the helper that offers navigation to that
                // customer's address.
                CommonFunctions.ShowAlertDialogNavigationToCustomerAddress(this, fragment.head.get_customer());
            }
        }
        else if (id == R.id.action_customer_contacts)
        {
            PlaceholderFragment fragment =
                    (PlaceholderFragment) getSupportFragmentManager().findFragmentByTag("ORDER_DOC_ADD_INFO");
            if (fragment != null)
            {
                // Opens customer details for result. That screen can return a history head, which
                // lands in `customerHistoryHead`.
                fragment.showCustomerDetails();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for both the forward menu action and the fragment's continue button. For a head
     * whose status is at most 1, saving needs either an existing GPS fix (`checkHeadForGPSFix`) or
     * `turnGPSOn` returning true. Otherwise nothing is saved. Heads with a higher status skip the
     * GPS check and go straight to `saveHeadData`, which still validates and opens the position
     * list.
     */
    public void continueToPositions()
    {
        PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentByTag("ORDER_DOC_ADD_INFO");
        if (fragment != null)
        {
            if (fragment.head.get_status() <= 1)
            {
                if (fragment.db.checkHeadForGPSFix(fragment.head, fragment.docInfo, null, this))
                {
                    fragment.saveHeadData();
                }
                else
                {
                    if (CommonFunctions.turnGPSOn(this, fragment.db, fragment.docInfo, fragment.head))
                    {
                        fragment.saveHeadData();
                    }

                }
            }
            else
            {
                fragment.saveHeadData();
            }
        }

    }


    @Override
    public void finish()
    {
        super.finish();

    }

    /**
     * Form fragment that owns the document header being edited. It reads and writes it through
     * `DbComm` and launches the search screens whose results come back in `onActivityResult`.
     * Because the instance is retained, its fields outlive configuration changes while its views
     * are rebuilt.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * Item info views for the header fields. Several of them offer a separate action button,
         * used here to clear a value or open predefined notes.
         */
        private CustomItemInfoView iiCustomer, iiCustomerHistory, iiExpectedDate, iiSourceWarehouse,
               iiDestinationWarehouse, iiDepartment, iiNote, iiInternalNote, iiPurchaseOrder, iiDtPurchaseOrderDate, iiDtDueDurationDate;

        /**
         * Show the head's five discount percentages. Each can be hidden by its own
         * `SHOW_HEAD_DISCOUNT` setting.
         */
        private TextView tvDiscount1,tvDiscount2,tvDiscount3,tvDiscount4,tvDiscount5;

        private CustomItemSpinnerView spnPaymentMethod, spnDeliveryMethod;

        private Button btnCancel, btnContinue;
        private CustomItemInfoView iiCostUnit;

        /**
         * The one header object that every listener mutates in place. It is persisted through
         * `db.updateHead` or, for a new document, `db.insertNewHead` in `saveHeadData`, and handed
         * to the position list.
         */
        private Head head;
        /**
         * True when a retained `head` already exists at `onCreateView`. In that case intent extras
         * are not read again and cannot overwrite edits made before a configuration change.
         */
        private Boolean isCustomerSelected = false;
        /**
         * True only for a head built fresh in `onActivityCreated`. `saveHeadData` then inserts
         * instead of updating, and clears the flag once the insert succeeds, so later saves
         * update.
         */
        private Boolean isInsert = false;

        /**
         * Spinner positions index straight into these lists. The adapters are built from the same
         * lists in the same order, so position `n` in the spinner is element `n` here.
         */
        private ArrayList<PaymentMethod> paymentMethods;
        private ArrayList<DeliveryMethod> deliveryMethods;

        /**
         * Payment method id as it was when the form loaded, or -1 when the head had none.
         * `saveHeadData` compares it with the head's current value to detect a change.
         */
        int _paymentMethod = -1;
        DbComm db;
        /**
         * Delivery code as loaded from the head (may be null). `saveHeadData` compares it with the
         * head's current delivery code to detect a change.
         */
        String _deliveryMethod = "";
        /**
         * Cost unit code as loaded in `onActivityCreated`. `saveHeadData` compares it with the
         * head's current cost unit to decide whether an update is needed.
         */
        private String _costUnitCode;
        private DocInfo docInfo;

        /**
         * Context captured in `onViewCreated`. It is used to load the discount text pattern when
         * the discount views are refreshed.
         */
        private Context activity;

        /**
         * The single text-input dialog in use. Every click handler checks `isShowing` first, so a
         * repeated tap does not stack a second dialog over the first.
         */
        private MultiInput multiInput;

        /**
         * Listener for the expected delivery date picker. It is also re-attached to a picker
         * restored after a configuration change.
         */
        private DatePickerDialog.OnDateSetListener mOds = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar tempCalendar = Calendar.getInstance();
                // The calendar keeps the current time of day. `compareDatePart` compares only the
                // date part, so choosing today is allowed and only earlier days count as past.
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                Date setDate = tempCalendar.getTime();
                // A past day is rejected with a toast unless
                // `ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE` is 1. A rejected choice leaves both the
                // field and the head unchanged.
                if (CommonFunctions.compareDatePart(setDate, new Date()) < 0 &&
                        db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_NEGATIVE_EXPECTED_DELIVERY_DATE, docInfo).getIValue() != 1)
                {
                    Toast.makeText(view.getContext(),
                            PlaceholderFragment.this.getString(R.string.validate_delivery_date_invalid_date),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Day and month are written without padding, and the month gets +1 because the
                    // picker's months start at 0. Example: day 5 with `monthOfYear` 2 gives the
                    // text "5.3." followed by the year.
                    iiExpectedDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));

                    // The text just written is parsed back with `DATE_MASK_UI` into `dTAdd1` and
                    // saved immediately. If parsing fails, the previous date is put back and
                    // saved, so the stored head never holds a half-set value.
                    Date previous = head.get_dTAdd1();
                    try
                    {
                        head.set_dTAdd1(iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()
                                ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText())
                                : null);
                        db.updateHead(head);
                    }
                    catch (ParseException e)
                    {
                        head.set_dTAdd1(previous);
                        db.updateHead(head);
                    }
                }
            }
        };

        /**
         * Listener for the purchase order date picker. The parsed date is set on the head in
         * memory only; it reaches the database when `saveHeadData` runs.
         */
        private DatePickerDialog.OnDateSetListener mOdsPurchaseOrder = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                iiDtPurchaseOrderDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));

                Date previous = head.get_dTAdv();
                try
                {
                    head.set_dTAdv(iiDtPurchaseOrderDate.getText() != null && !iiDtPurchaseOrderDate.getText().isEmpty()
                            ? IFC.DATE_MASK_UI.parse(iiDtPurchaseOrderDate.getText())
                            : null);
                }
                catch (ParseException e)
                {
                    head.set_dTAdd1(previous);
                }
            }
        };

        /**
         * Listener for the due duration date picker. If the field text cannot be parsed, the
         * head's earlier due date is restored. Like the purchase order date, it is written to the
         * database only by `saveHeadData`.
         */
        private DatePickerDialog.OnDateSetListener mOdsDueDuration = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(year, monthOfYear, dayOfMonth);
                iiDtDueDurationDate.setText(String.format("%s.%s.%s", String.valueOf(dayOfMonth), String.valueOf(monthOfYear + 1), String.valueOf(year)));
                Date previous = head.get_dTDueDuration();
                try
                {
                    head.set_dTDueDuration(iiDtDueDurationDate.getText() != null && !iiDtDueDurationDate.getText().isEmpty()
                            ? IFC.DATE_MASK_UI.parse(iiDtDueDurationDate.getText())
                            : null);
                }
                catch (ParseException e)
                {
                    head.set_dTDueDuration(previous);
                }
            }
        };

        /**
         * Fragments must keep a public no-argument constructor so the framework can re-create them
         * from saved state.
         */
        public PlaceholderFragment()
        {
        }


        /**
         * After a restore, a date picker dialog may still be open under one of the three tags.
         * Giving it this instance's listener makes the chosen date reach the current fields. The
         * tags must match the ones used by the `show...DateDialog` methods.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null && getActivity().getSupportFragmentManager() != null)
            {

                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePicker");
                if (dpf != null)
                {
                    dpf.setListener(mOds);
                }
                DatePickerFragmentSupport dpfPurchaseOrder = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePickerPurchaseOrder");
                if (dpfPurchaseOrder != null)
                {
                    dpfPurchaseOrder.setListener(mOdsPurchaseOrder);
                }
                DatePickerFragmentSupport dpfDueDuration = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePickerDueDuration");
                if (dpfDueDuration != null)
                {
                    dpfDueDuration.setListener(mOdsDueDuration);
                }
            }
            // A retained instance keeps `head`, `docInfo`, `isInsert` and the snapshots across
            // rotation. `onCreateView` then finds `head` set and skips the intent extras.
            setRetainInstance(true);
        }


        /**
         * Inflates the form and settles where the head comes from before any view is filled. It
         * also writes the document title from `docInfo` into the toolbar.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_order_doc_add_info, container, false);

            // A non-null `head` at this point is the retained one from before a configuration
            // change.
            if (head != null)
            {
                isCustomerSelected = true;
            }

            // Head and document info come from the intent only when no head is retained yet
            if (!isCustomerSelected)
            {
                // Reset first so a missing or empty extras bundle leaves `head` null.
                // `onActivityCreated` then builds a new document header.
                head = null;
                if (getActivity() != null)
                {
                    Bundle extras = getActivity().getIntent().getExtras();
                    if (extras != null)
                    {
                        head = (Head) extras.getSerializable("HEAD");
                        docInfo = (DocInfo) extras.getSerializable("DOCINFO");
                    }
                }
            }

            // The document title is written into the toolbar's own title view, because the
            // activity hides the built-in title.
            if (getActivity() != null && docInfo != null)
            {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null)
                {
                    GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                    toolbar.setTitle((TextView) getActivity().findViewById(R.id.toolbar_title),
                            String.valueOf(docInfo.get_docTitle()));
                }
            }

            return rootView;
        }

        /**
         * Binds every view, creates the database helper and hides the discount rows whose settings
         * are 0. It then re-attaches any open date pickers to this instance's listeners. Filling
         * values and wiring click handlers happens later, in `onActivityCreated`.
         */
        @Override
        public void onViewCreated(View v, Bundle savedInstanceState)
        {
            super.onViewCreated(v, savedInstanceState);

            activity = getActivity();
            // A new `DbComm` is created every time the view is rebuilt. Most lookups and saves in
            // this fragment go through this field.
            db = new DbComm(activity);

            iiCustomer = v.findViewById(R.id.order_doc_add_info_ii_document_customer);
            iiCustomerHistory = v.findViewById(R.id.order_doc_add_info_history_head);
            iiSourceWarehouse = v.findViewById(R.id.order_doc_add_info_issuing_warehouse);
            iiDestinationWarehouse = v.findViewById(R.id.order_doc_add_info_receiving_warehouse);
            iiCostUnit = v.findViewById(R.id.order_doc_add_info_cost_unit);
            iiDepartment = v.findViewById(R.id.order_doc_add_info_ii_document_department);
            tvDiscount1 = v.findViewById(R.id.order_doc_add_info_tv_head_discount_1);
            tvDiscount2 = v.findViewById(R.id.order_doc_add_info_tv_head_discount_2);
            tvDiscount3 = v.findViewById(R.id.order_doc_add_info_tv_head_discount_3);
            tvDiscount4 = v.findViewById(R.id.order_doc_add_info_tv_head_discount_4);
            tvDiscount5 = v.findViewById(R.id.order_doc_add_info_tv_head_discount_5);


            iiExpectedDate = v.findViewById(R.id.order_doc_add_info_expected_delivery_date);
            spnDeliveryMethod = v.findViewById(R.id.order_doc_add_info_spn_delivery_method);
            spnPaymentMethod = v.findViewById(R.id.order_doc_add_info_spn_payment_method);

            iiDtDueDurationDate = v.findViewById(R.id.order_doc_add_info_due_duration_date);
            iiDtPurchaseOrderDate = v.findViewById(R.id.order_doc_add_info_due_purchase_order_date);
            iiPurchaseOrder = v.findViewById(R.id.order_doc_add_info_tv_purchase_order);
            iiNote = v.findViewById(R.id.order_doc_add_info_note);
            iiInternalNote = v.findViewById(R.id.order_doc_add_info_internal_note);


            btnCancel = v.findViewById(R.id.add_info_position_details_btn_cancel);
            btnContinue = v.findViewById(R.id.add_info_position_details_btn_close);

            // These calls need both `db`, created just above, and `docInfo`, set in
            // `onCreateView`. They have to stay after both.
            setHeadDiscountVisibility(tvDiscount1, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_1);
            setHeadDiscountVisibility(tvDiscount2, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_2);
            setHeadDiscountVisibility(tvDiscount3, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_3);
            setHeadDiscountVisibility(tvDiscount4, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_4);
            setHeadDiscountVisibility(tvDiscount5, IFC.TYPES.DOCSETTINGS.SHOW_HEAD_DISCOUNT_5);

            // Same listener re-binding as in `onCreate`, repeated once the views exist, for any
            // picker found under the three tags.
            if (getActivity().getSupportFragmentManager() != null)
            {

                DatePickerFragmentSupport dpf = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePicker");
                if (dpf != null)
                {
                    dpf.setListener(mOds);
                }
                DatePickerFragmentSupport dpfPurchaseOrder = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePickerPurchaseOrder");
                if (dpfPurchaseOrder != null)
                {
                    dpfPurchaseOrder.setListener(mOdsPurchaseOrder);
                }
                DatePickerFragmentSupport dpfDueDuration = (DatePickerFragmentSupport) getActivity().getSupportFragmentManager()
                        .findFragmentByTag("datePickerDueDuration");
                if (dpfDueDuration != null)
                {
                    dpfDueDuration.setListener(mOdsDueDuration);
                }
            }
        }


        /**
         * Writes the head's five discounts into the discount pattern string, showing 0 for any
         * that is null. Each value goes in as a string, so `MessageFormat` applies no number
         * formatting of its own. Called from `onResume`, after `onActivityCreated` has made sure
         * `head` is set.
         */
        private void setCustomerDiscountViews(Head _head){
            tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                    String.valueOf(_head.get_discount() == null ? BigDecimal.ZERO : _head.get_discount())));
            tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                    String.valueOf(_head.get_discount2() == null ? BigDecimal.ZERO : _head.get_discount2())));
            tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                    String.valueOf(_head.get_discount3() == null ? BigDecimal.ZERO : _head.get_discount3())));
            tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                    String.valueOf(_head.get_discount4() == null ? BigDecimal.ZERO : _head.get_discount4())));
            tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                    String.valueOf(_head.get_discount5() == null ? BigDecimal.ZERO : _head.get_discount5())));
        }

        /**
         * Only hides a row when its setting is 0. Any other value leaves the visibility defined in
         * the layout.
         */
        private void setHeadDiscountVisibility(TextView _tvDiscount, int _showRabateSettingId)
        {
            if (db.getDocSetting(_showRabateSettingId, docInfo).getIValue() == 0)
            {
                _tvDiscount.setVisibility(View.GONE);
            }
        }

        /**
         * Runs after `onViewCreated`, so views and `db` exist. Here the head is either loaded into
         * the controls or created from defaults, and every listener is wired.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // When the purchase order is displayed, its date field starts at today. For an
            // existing head, `fillControlsWithHeadValues` later replaces this with the stored date
            // or clears it. For a new head, today's date stays and `saveHeadData` parses it into
            // `dTAdv`.
            if(this.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PURCHASE_ORDER, docInfo).getIValue() == 0){
                iiDtPurchaseOrderDate.setVisibility(View.GONE);
                iiPurchaseOrder.setVisibility(View.GONE);
            }else{
                iiDtPurchaseOrderDate.setText(IFC.DATE_MASK_UI.format(new Date()));
            }

            // Same rule for the due duration date. It is hidden when the setting is 0, otherwise
            // prefilled with today until head values or a customer choice replace it.
            if(this.db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DUE_DURATION, docInfo).getIValue() == 0){
                iiDtDueDurationDate.setVisibility(View.GONE);
            }else{
                iiDtDueDurationDate.setText(IFC.DATE_MASK_UI.format(new Date()));
            }

            if (head != null)
            {
                // An existing head takes over the ERP document id from `docInfo` when one is
                // present. The head then carries the current document type's id.
                if (docInfo != null && docInfo.get_erpDocIdd() != null)
                {
                    head.set_erpDocIdd(docInfo.get_erpDocIdd());
                }

                fillControlsWithHeadValues(head, docInfo);

            }
            else
            {
                // Get Next Document ID
                head = new Head();
                // The next document number is fetched first because `getNewHead` builds the head
                // key from it. The ERP number, type, firm, user and ACTIVE status follow from
                // `docInfo`.
                head.set_nextId(db.getNextDocNumber(docInfo));
                head.set_nextErpId(db.getNextErpDocNumber(docInfo));
                head.set_head(db.getNewHead(docInfo, head.get_nextId()));
                head.set_erpDocIdd(docInfo.get_erpDocIdd());
                head.set_docType(docInfo.get_docType());
                head.set_firm(docInfo.get_firm());
                head.set_userIdx(docInfo.get_userIdx());
                head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);


                // Shows the new head key as the toolbar subtitle, or a placeholder text when no
                // key was produced.
                if (getActivity() != null && docInfo != null)
                {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null)
                    {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                head.get_head() != null
                                        ? head.get_head()
                                        : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }
                /**
                 * Set Expected Date Of Delivery
                 */
                iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(
                        docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                // The default expected date from the settings is parsed into `dTAdd1`. Empty or
                // unparseable text leaves the head without an expected date.
                try
                {
                    head.set_dTAdd1(iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()
                            ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText())
                            : null);
                }
                catch (ParseException e1)
                {
                    head.set_dTAdd1(null);
                }

                /**
                 * Set warehouse for document if already defined.
                 */
                Warehouse sourceWarehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE,
                        head, docInfo, getActivity());
                // A default source warehouse is copied into the head only when it has a code. It
                // is locked when `ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE` is 0, so the user cannot
                // change it.
                if (sourceWarehouse != null && sourceWarehouse.get_code() != null)
                {
                    head.set_sourceWarehouseCode(sourceWarehouse.get_code());
                    head.set_sourceWarehouseType(sourceWarehouse.get_type());
                    head.set_sourceWarehouseName(sourceWarehouse.get_nameFull());
                    iiSourceWarehouse.setText(sourceWarehouse.get_nameFull());
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() == 0)
                    {
                        iiSourceWarehouse.setEnabled(false);
                    }
                }
                /**
                 * Set Destination warehouse for document if already defined and visibility enabled.
                 */
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IS_ORDER_FOR_WAREHOUSE_TRANSFER, docInfo).getIValue() == 1)
                {
                    // The destination warehouse exists only for warehouse-transfer orders. The
                    // lock setting is applied even when no default destination was found.
                    Warehouse destinationWarehouse = db.getWarehouseFromSettings(IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION,
                            head, docInfo, getActivity());
                    if (destinationWarehouse != null && destinationWarehouse.get_code() != null)
                    {
                        head.set_destinationWarehouseCode(destinationWarehouse.get_code());
                        head.set_destinationWarehouseType(destinationWarehouse.get_type());
                        head.set_destinationWarehouseName(destinationWarehouse.get_nameFull());
                        iiDestinationWarehouse.setText(destinationWarehouse.get_nameFull());
                    }
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() == 0)
                    {
                        iiDestinationWarehouse.setEnabled(false);
                    }
                }
                else
                {
                    iiDestinationWarehouse.setVisibility(View.GONE);
                }

                // Preselect the first not yet visited customer of the selected route.
                if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ROUTE_OBLIGATORY, docInfo).getIValue() == 1 &&
                        db.getDocSetting(IFC.TYPES.DOCSETTINGS.JUMP_TO_NEXT_SUBJECT_ON_ROUTE, docInfo).getIValue() == 1)
                {
                    // With an obligatory route and jumping to the next subject enabled, the first
                    // customer on the route stored under "selected_route" that is not yet visited
                    // is preselected. If every route customer is visited, nothing is chosen here.
                    List<Customer> tempCustomerList = db.getCustomerByRoute(null,
                            new CommonFunctions().PreferencesGetString(getActivity().getApplicationContext(),
                                    "selected_route", null), docInfo);
                    for (Customer tempCustomer : tempCustomerList)
                    {
                        if (!tempCustomer.is_visited())
                        {
                            head.set_customer(tempCustomer);
                            iiCustomer.setCode(tempCustomer.get_code());
                            iiCustomer.setText(String.format("%s\n%s",
                                    tempCustomer.get_name_full().trim(),
                                    CommonFunctions.getReadableAddress(tempCustomer).trim()));
                            break;
                        }
                    }
                }

                // If the customer is already defined in db.
                Customer tempCustomer = db.getCustomerForUserAndDocument(docInfo);
                // A customer bound to the user and document wins over the route choice. Only when
                // there is none is the fixed customer tried, and it replaces the route customer if
                // it exists. Priority: user/document customer, then fixed customer, then route
                // customer.
                if (tempCustomer != null)
                {
                    head.set_customer(tempCustomer);
                    iiCustomer.setCode(tempCustomer.get_code());
                    iiCustomer.setText(String.format("%s\n%s",
                            tempCustomer.get_name_full().trim(),
                            CommonFunctions.getReadableAddress(tempCustomer).trim()));
                }
                else
                {
                    tempCustomer = db.getFixedCustomer(docInfo);
                    if (tempCustomer != null && tempCustomer != null)
                    {
                        head.set_customer(tempCustomer);
                        iiCustomer.setCode(tempCustomer.get_code());
                        iiCustomer.setText(String.format("%s\n%s",
                                tempCustomer.get_name_full().trim(),
                                CommonFunctions.getReadableAddress(tempCustomer).trim()));
                    }
                }

                // Marks this head as not yet in the database, so the first save inserts it.
                isInsert = true;
            }

            // Snapshot taken for both loaded and new heads. A cost unit picked or cleared later
            // differs from it and forces an update on save.
            _costUnitCode = head.get_costUnit();
            // The clear button removes the expected date from the view and the head and saves at
            // once, unlike the other date fields, which wait for `saveHeadData`.
            iiExpectedDate.setOnActionClickedListener(() ->
            {
                iiExpectedDate.setText(null);
                head.set_dTAdd1(null);
                db.updateHead(head);
            });

            iiExpectedDate.setOnClickListener((V) ->
            {
                showDateDialog();
            });

            iiDtPurchaseOrderDate.setOnActionClickedListener(() ->
            {
                iiDtPurchaseOrderDate.setText(null);
                head.set_dTAdv(null);
                db.updateHead(head);
            });

            // Edits the purchase order text in a dialog limited to 50 characters. The hint text is
            // not passed as the starting value. The head field itself is set only in
            // `saveHeadData`.
            iiPurchaseOrder.setOnClickListener((V) ->
            {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String text = "";
                    if (iiPurchaseOrder.getText() != null && !iiPurchaseOrder.isHintShown())
                    {
                        text = iiPurchaseOrder.getText();
                    }

                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentPurchaseOrderHint),
                            text, 50, value ->
                    {
                        iiPurchaseOrder.setText(value);
                    });
                    multiInput.show();
                }
            });

            // Clearing the due duration date also saves the head immediately.
            iiDtDueDurationDate.setOnActionClickedListener(() ->
            {
                iiDtDueDurationDate.setText(null);
                head.set_dTDueDuration(null);
                db.updateHead(head);
            });

            // Clearing the delivery method only changes the head in memory. The mismatch with
            // `_deliveryMethod` then makes `saveHeadData` write the update.
            spnDeliveryMethod.setOnActionClickedListener(() ->
            {
                spnDeliveryMethod.clearSelection();
                head.set_deliveryName(null);
                head.set_deliveryFullName(null);
            });

            // Clearing the payment method also changes only the head in memory. The mismatch with
            // `_paymentMethod` later makes `saveHeadData` write it.
            spnPaymentMethod.setOnActionClickedListener(() ->
            {
                spnPaymentMethod.clearSelection();
                head.set_paymentMethod(null);
                head.set_paymentMethodName(null);
            });

            iiDtPurchaseOrderDate.setOnClickListener((v) -> showPurchaseOrderDateDialog());
            iiDtDueDurationDate.setOnClickListener((v) -> showDueDurationDateDialog());

            // A tap opens the customer search, and the action button opens the details of the
            // current customer.
            iiCustomer.setOnClickListener((v) -> btnOdaiCustSearchOnClick());
            iiCustomer.setOnActionClickedListener(this::showCustomerDetails);

            iiDepartment.setOnClickListener((v) -> btnOdaiDepartmentSearchOnClick());

            if(db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DEPARTMENT, docInfo).getIValue() == 0){
                iiDepartment.setVisibility(View.GONE);
            }

            iiSourceWarehouse.setOnClickListener((v) -> ibOdaiSourceStockSearchOnClick());
            iiDestinationWarehouse.setOnClickListener((v) -> ibOdaiDestinationStockSearchOnClick());
            iiCostUnit.setOnClickListener((v) -> btnCostUnitSearchOnClick());
            // The action button removes the cost unit through `changeCostUnit(null)`, which also
            // saves the head.
            iiCostUnit.setOnActionClickedListener(() -> changeCostUnit(null));

            //Set document settings - visibility
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DELIVERY_METHOD, docInfo).getIValue() == 0) //Show delivery method
            {
                spnDeliveryMethod.setVisibility(View.GONE);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 0) //Show payment method
            {
                spnPaymentMethod.setVisibility(View.GONE);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_INTERNAL_NOTE, docInfo).getIValue() == 0) //Show internal note
            {
                iiInternalNote.setVisibility(View.GONE);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISABLE_CUSTOMER_CHOOSING, docInfo).getIValue() == 1) //Customer cannot be changed
            {
                iiCustomer.setEnabled(false);
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_COST_UNIT, docInfo).getIValue() == 0) //Show cost unit on document
            {
                iiCostUnit.setVisibility(View.GONE);
            }
            // Repeats the transfer-order check for loaded heads. For new heads the warehouse
            // branch above has already done it.
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IS_ORDER_FOR_WAREHOUSE_TRANSFER, docInfo).getIValue() == 0) //Show destination warehouse on document
            {
                iiDestinationWarehouse.setVisibility(View.GONE);
            }

            // The warehouse used for stock views comes from the order lookup when the database has
            // one. Otherwise a warehouse carrying only the head's source code is used. `docInfo`
            // is changed in place and travels with it to the position list.
            Warehouse warehouseForViewStock = db.getOrder().getWarehouseForOrderLookup(docInfo);
            if (warehouseForViewStock != null)
            {
                docInfo.set_warehouseForViewStock(warehouseForViewStock);
            }
            else if (head != null && head.get_sourceWarehouseCode() != null)
            {
                Warehouse warehouse = new Warehouse();
                warehouse.set_code(head.get_sourceWarehouseCode());
                docInfo.set_warehouseForViewStock(warehouse);
            }

            // Spinners are filled before a selection is restored, because `setSelection` needs the
            // adapter items.
            paymentMethods = db.getPaymentMethodsForDocument(docInfo);
            fillPaymentMethodsSpinner(spnPaymentMethod, paymentMethods);

            deliveryMethods = db.getDeliveryMethods(docInfo);
            fillDeliveryMethodsSpinner(spnDeliveryMethod, deliveryMethods);

            // Looks up the head's payment id in the list and selects its position. Example: ids
            // `[3, 7]` with head id 7 gives selection 1 and copies that method's name into the
            // head. With no match the spinner keeps its default.
            _paymentMethod = head.get_paymentMethod() == null
                    ? -1
                    : head.get_paymentMethod();
            int i = 0;
            if (paymentMethods != null)
            {
                for (PaymentMethod pm : paymentMethods)
                {
                    if (pm.get_methodIdx() == _paymentMethod)
                    {
                        spnPaymentMethod.setSelection(i);
                        head.set_paymentMethodName(pm.get_methodName());
                        break;
                    }
                    i++;
                }
            }

            // The delivery method is matched by code. A code missing from the list leaves the
            // spinner as it is while the head keeps its code.
            _deliveryMethod = head.get_deliveryName();
            i = 0;
            if (deliveryMethods != null && _deliveryMethod != null)
            {
                for (DeliveryMethod dm : deliveryMethods)
                {
                    if (dm.get_code() != null && dm.get_code().equals(_deliveryMethod))
                    {
                        spnDeliveryMethod.setSelection(i);
                        head.set_deliveryName(dm.get_code());
                        head.set_deliveryFullName(dm.get_deliveryName());
                        break;
                    }
                    i++;
                }
            }

            // Positions reported by the spinners index the same lists the adapters were built
            // from, and the choice is copied into the head in memory.
            spnPaymentMethod.setOnItemSelectedListener((position) ->
            {
                head.set_paymentMethod(paymentMethods.get(position).get_methodIdx());
                head.set_paymentMethodName(paymentMethods.get(position).get_methodName());
            });

            spnDeliveryMethod.setOnItemSelectedListener((position) ->
            {
                head.set_deliveryName(deliveryMethods.get(position).get_code());
                head.set_deliveryFullName(deliveryMethods.get(position).get_deliveryName());

            });


            // Free-text note capped at `HEAD_NOTES` characters. The result is cut again with
            // `substringString` to the same length before it is shown.
            iiNote.setOnClickListener((V) ->
            {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown())
                    {
                        text = iiNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentNoteHint),
                            text, IFC.COLUMN_LENGTH.HEAD_NOTES, value ->
                    {
                        iiNote.setText(CommonFunctions.substringString(value, IFC.COLUMN_LENGTH.HEAD_NOTES));
                    });
                    multiInput.show();
                }
            });

            // The action button offers the stored predefined notes from `getNotes(true)`. A chosen
            // note replaces an empty field or is appended on a new line. When no notes exist, no
            // dialog opens.
            iiNote.setOnActionClickedListener(() ->
            {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String text = "";
                    if (iiNote.getText() != null && !iiNote.isHintShown())
                    {
                        text = iiNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(true);

                    if (notesList != null && notesList.size() > 0)
                    {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint),
                                notesList, (MultiInput.OnConfirmTextClickListener) (text1) ->
                        {
                            if (iiNote.getText() == null || iiNote.getText().equals(""))
                            {
                                iiNote.setText(text1);
                            }
                            else
                            {
                                iiNote.setText(iiNote.getText() + "\n" + text1);
                            }
                        });
                        multiInput.show();
                    }

                }
            });

            // Same predefined-note picker for the internal note, appending on a new line when text
            // is already present.
            iiInternalNote.setOnActionClickedListener(() ->
            {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String text = "";
                    if (iiInternalNote.getText() != null && !iiInternalNote.isHintShown())
                    {
                        text = iiInternalNote.getText();
                    }

                    List<Notes> notesList = db.getNotes(true);

                    if (notesList != null && notesList.size() > 0)
                    {
                        multiInput = new MultiInput(requireActivity(), getString(R.string.capture_signature_input_name_hint),
                                notesList, (MultiInput.OnConfirmTextClickListener) (text1) ->
                        {
                            if (iiInternalNote.getText() == null || iiInternalNote.getText().equals(""))
                            {
                                iiInternalNote.setText(text1);
                            }
                            else
                            {
                                iiInternalNote.setText(iiInternalNote.getText() + "\n" + text1);
                            }
                        });
                        multiInput.show();
                    }

                }
            });

            // Free-text internal note limited to 250 characters. The head is updated only when the
            // form is saved.
            iiInternalNote.setOnClickListener((V) ->
            {
                if (multiInput == null || !multiInput.isShowing())
                {
                    String text = "";
                    if (iiInternalNote.getText() != null && !iiInternalNote.isHintShown())
                    {
                        text = iiInternalNote.getText();
                    }

                    multiInput = new MultiInput(requireActivity(), getString(R.string.DocumentInternalNoteHint),
                            text, 250, value ->
                    {
                        iiInternalNote.setText(value);
                    });
                    multiInput.show();
                }
            });

            btnCancel.setOnClickListener((v) -> requireActivity().onBackPressed());
            // The cast requires this fragment to be hosted by `OrderDocAddInfo`. Continuing then
            // goes through the GPS check before saving.
            btnContinue.setOnClickListener((v) -> ((OrderDocAddInfo) requireActivity()).continueToPositions());
        }


        /**
         * A null list becomes an empty adapter, so the spinner shows no items. Items are displayed
         * by their `toString`. Nothing is set when the fragment is not attached.
         */
        private void fillPaymentMethodsSpinner(CustomItemSpinnerView _spinr, List<PaymentMethod> _paymentMethodsList)
        {

            if (getActivity() != null)
            {
                List list = _paymentMethodsList == null ? new ArrayList<>() : _paymentMethodsList;
                ArrayAdapter<Object> paymentAdapter = new ArrayAdapter(
                        getActivity(), android.R.layout.simple_spinner_dropdown_item, list.toArray());
                _spinr.setItems(paymentAdapter);
            }
        }

        /**
         * Same adapter setup for delivery methods. A null list likewise yields an empty spinner.
         */
        private void fillDeliveryMethodsSpinner(CustomItemSpinnerView _spinr, List<DeliveryMethod> _deliveryMethodsList)
        {

            if (getActivity() != null)
            {
                List list = _deliveryMethodsList == null ? new ArrayList<>() : _deliveryMethodsList;
                ArrayAdapter<Object> paymentAdapter = new ArrayAdapter(
                        getActivity(), android.R.layout.simple_spinner_dropdown_item, list.toArray());
                _spinr.setItems(paymentAdapter);
            }
        }

        /**
         * Fill Head properties into Item Info View Controls
         *
         * @param _head    Head object
         * @param _docInfo Document Info object
         */
        private void fillControlsWithHeadValues(Head _head, DocInfo _docInfo)
        {
            // Used for a loaded head and again when the position list returns a changed head.
            // Values missing from the head mostly leave the control untouched, but the two
            // secondary dates and the notes are overwritten, with null where the head has none.
            if (_head != null)
            {

                if (getActivity() != null && docInfo != null)
                {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null)
                    {
                        GarlenoToolbar toolbar = getActivity().findViewById(R.id.top_toolbar);
                        toolbar.setSubtitle((TextView) getActivity().findViewById(R.id.toolbar_subtitle),
                                _head.get_head() != null
                                        ? _head.get_head()
                                        : getString(R.string.doc_add_info_toolbar_empty_head_title));
                    }
                }

                // The customer is shown only when both code and full name are present, as name and
                // readable address on two lines.
                if (_head.get_customer() != null)
                {
                    if (_head.get_customer().get_code() != null &&
                            _head.get_customer().get_name_full() != null)
                    {
                        iiCustomer.setCode(_head.get_customer().get_code());
                        iiCustomer.setText(String.format("%s\n%s",
                                _head.get_customer().get_name_full().trim(),
                                CommonFunctions.getReadableAddress(_head.get_customer()).trim()));
                    }
                }

                if(_head.get_customerDepartment() != null){
                    if(_head.get_customerDepartment().get_name_full() != null){
                        iiDepartment.setText(_head.get_customerDepartment().get_name_full());
                    }
                }

                // A warehouse stored on the head is shown and, when its change setting is 0,
                // locked. A head without a warehouse keeps the control editable.
                if (_head.get_sourceWarehouseCode() != null && _head.get_sourceWarehouseName() != null)
                {
                    iiSourceWarehouse.setText(_head.get_sourceWarehouseName());
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_ISSUE_WAREHOUSE_CODE, docInfo).getIValue() == 0)
                    {
                        iiSourceWarehouse.setEnabled(false);
                    }
                }

                if (_head.get_destinationWarehouseCode() != null && _head.get_destinationWarehouseName() != null)
                {
                    iiDestinationWarehouse.setText(_head.get_destinationWarehouseName());
                    if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.ALLOW_TO_CHANGE_RECEIVE_WAREHOUSE_CODE, docInfo).getIValue() == 0)
                    {
                        iiDestinationWarehouse.setEnabled(false);
                    }
                }

                /**
                 * Set Expected Date Of Delivery
                 */
                if (_head.get_dTAdd1() != null)
                {
                    iiExpectedDate.setText(IFC.DATE_MASK_UI.format(_head.get_dTAdd1()));
                }
                else
                {
                    // Without a stored expected date, the default from settings is shown and
                    // parsed into the `head` field. In both callers that field is the same object
                    // as `_head`.
                    DbComm db = new DbComm(getActivity());
                    iiExpectedDate.setText(db.getExpectedDeliveryDateDependingOnSettings(
                            _docInfo, IFC.TYPES.DOCSETTINGS.EXPECTED_DATE_OF_DELIVERY_INPUT));
                    try
                    {
                        head.set_dTAdd1(iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()
                                ? IFC.DATE_MASK_UI.parse(iiExpectedDate.getText())
                                : null);
                    }
                    catch (ParseException e)
                    {
                        head.set_dTAdd1(null);
                    }
                }

                // A head without a purchase order date clears the field. That removes the "today"
                // prefill from `onActivityCreated`, so no date is saved unless the user picks one.
                if (_head.get_dTAdv() != null)
                {
                    iiDtPurchaseOrderDate.setText(IFC.DATE_MASK_UI.format(_head.get_dTAdv()));
                }
                else
                {
                    iiDtPurchaseOrderDate.setText(null);
                }

                if (_head.get_dTDueDuration() != null)
                {
                    iiDtDueDurationDate.setText(IFC.DATE_MASK_UI.format(_head.get_dTDueDuration()));
                }
                else
                {
                    iiDtDueDurationDate.setText(null);
                }

                // The cost unit code is always shown when set, but its name only when the head
                // carries the cost unit object with a name.
                if (_head.get_costUnit() != null)
                {
                    iiCostUnit.setCode(_head.get_costUnit());
                    if (_head.get_costUnitObject() != null && _head.get_costUnitObject().get_name() != null)
                    {
                        iiCostUnit.setText(_head.get_costUnitObject().get_name());
                    }
                }

                iiNote.setText(_head.get_notes());
                iiInternalNote.setText(_head.get_internalNote());
                iiPurchaseOrder.setText(_head.get_headLink());
            }
        }


        /**
         * Heads with a status above 1 lock their controls every time the screen comes back.
         * Discounts are refreshed, and the menu is rebuilt through `onPrepareOptionsMenu`.
         */
        @Override
        public void onResume()
        {
            super.onResume();
            if ((head != null) && (head.get_status() != null) && (head.get_status() > 1))
            {
                disableDocumentChanges();
            }
            setCustomerDiscountViews(head);
            getActivity().invalidateOptionsMenu();
        }

        /**
         * Locks the listed controls against editing. `reopenDocument` undoes this by having the
         * activity rebuild the views.
         */
        private void disableDocumentChanges()
        {

            iiCustomer.setEnabled(false);
            iiExpectedDate.setEnabled(false);
            iiDtPurchaseOrderDate.setEnabled(false);
            spnDeliveryMethod.setEnabled(false);
            spnPaymentMethod.setEnabled(false);
            iiNote.setEnabled(false);
            iiSourceWarehouse.setEnabled(false);
            iiDestinationWarehouse.setEnabled(false);
            iiInternalNote.setEnabled(false);
            iiPurchaseOrder.setEnabled(false);
            iiDtDueDurationDate.setEnabled(false);
            iiCostUnit.setEnabled(false);
            iiCustomerHistory.setEnabled(false);
        }

        /**
         * Date Picker Dialog
         */
        private void showDateDialog()
        {
            // The picker opens on the field's date when it parses as "dd.MM.yyyy". Unpadded text
            // such as "5.3." plus year, as written by the listener, still parses. Parse failures
            // are logged and the picker opens on today.
            Calendar calendar = Calendar.getInstance();
            if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty())
            {
                try
                {
                    Date date = new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(iiExpectedDate.getText());
                    calendar.setTime(date);
                }
                catch (ParseException pE)
                {
                    Log.e("showDateDialog", "Error: " + pE.getMessage());
                }
            }

            // The "datePicker" tag is what `onCreate` and `onViewCreated` search for to re-attach
            // `mOds` after a restore.
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOds, calendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        /**
         * Date Picker Dialog for Date of Purchase order
         */
        private void showPurchaseOrderDateDialog()
        {
            // Any non-null text is parsed with `DATE_MASK_UI`. An empty field throws
            // `ParseException`, which is logged, and the picker falls back to today.
            Calendar calendar = Calendar.getInstance();
            if (iiDtPurchaseOrderDate.getText() != null && iiDtPurchaseOrderDate.getText() != null)
            {
                try
                {
                    Date date = IFC.DATE_MASK_UI.parse(iiDtPurchaseOrderDate.getText());
                    calendar.setTime(date);
                }
                catch (ParseException pE)
                {
                    Log.e("showPurchaseOrderDate", "Error: " + pE.getMessage());
                }
            }

            // The "datePickerPurchaseOrder" tag must match the lookup that re-attaches
            // `mOdsPurchaseOrder` after a restore.
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOdsPurchaseOrder, calendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePickerPurchaseOrder");
        }

        /**
         * Date Picker Dialog for Date of Due duration
         */
        private void showDueDurationDateDialog()
        {
            // Same fallback for the due duration date: unparseable or empty text is logged and the
            // picker opens on today.
            Calendar calendar = Calendar.getInstance();
            if (iiDtDueDurationDate.getText() != null && iiDtDueDurationDate.getText() != null)
            {
                try
                {
                    Date date = IFC.DATE_MASK_UI.parse(iiDtDueDurationDate.getText());
                    calendar.setTime(date);
                }
                catch (ParseException pE)
                {
                    Log.e("showDueDurationDateDial", "Error: " + pE.getMessage());
                }
            }

            // The "datePickerDueDuration" tag must match the lookup that re-attaches
            // `mOdsDueDuration` after a restore.
            DialogFragment newFragment = DatePickerFragmentSupport.newInstance(mOdsDueDuration, calendar);
            newFragment.show(getActivity().getSupportFragmentManager(), "datePickerDueDuration");
        }


        /**
         * Change cost unit for document
         *
         * @param _costUnit New cost unit (if null, the cost unit is removed from document, other wise it
         *                  is set to new value)
         */
        private void changeCostUnit(CostUnit _costUnit)
        {
            // Updates the control and the head's cost unit code and object together, and saves at
            // once. A null argument clears all four values.
            if (_costUnit != null)
            {
                iiCostUnit.setCode(_costUnit.get_code());
                iiCostUnit.setText(_costUnit.get_name());
                head.set_costUnit(_costUnit.get_code());
                head.set_costUnitObject(_costUnit);
            }
            else
            {
                iiCostUnit.setCode(null);
                iiCostUnit.setText(null);
                head.set_costUnit(null);
                head.set_costUnitObject(null);
            }

            db.updateHead(head);
        }

        /**
         * Save Head Data to database
         */
        protected void saveHeadData()
        {
            // Obligatory values are checked first, and the first failure is shown as a toast
            // without saving. After that, a new head is inserted or a loaded head updated. Then
            // history positions may be copied, and only a successful save opens the position list.
            boolean success = false;
            String error = "";

            String obligatoryValuesMessage = areAllObligatoryValuesFilled();
            if (obligatoryValuesMessage == null)
            {
                if (isInsert)
                {
                    try
                    {
                        // A new document needs a customer. Without one, a toast asks for it and
                        // the method returns before anything is written.
                        if (head.get_customer() == null)
                        {
                            Toast.makeText(getActivity(), getString(R.string.order_doc_add_info_select_customer), Toast.LENGTH_LONG).show();
                            return;
                        }

                        /**
                         * Set data from this form
                         */
                        head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                        // Blank internal note and purchase order texts are stored as null, while
                        // an absent note becomes "".
                        head.set_internalNote(iiInternalNote.getText() != null && !iiInternalNote.getText().trim().equals("")
                                ? iiInternalNote.getText()
                                : null);
                        head.set_headLink(iiPurchaseOrder.getText() != null && !iiPurchaseOrder.getText().trim().equals("")
                                ? iiPurchaseOrder.getText()
                                : null);
                        head.set_dTCreation(new Date());
                        head.set_userIdx(docInfo.get_userIdx());
                        // Dates are parsed from the field texts. Any `ParseException` jumps to the
                        // catch below and cancels the insert with the wrong-date message.
                        if (iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty())
                        {
                            head.set_dTAdd1(IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                        }
                        else
                        {
                            head.set_dTAdd1(null);
                        }
                        if (iiDtPurchaseOrderDate.getText() != null && !iiDtPurchaseOrderDate.getText().isEmpty())
                        {
                            head.set_dTAdv(IFC.DATE_MASK_UI.parse(iiDtPurchaseOrderDate.getText()));
                        }
                        else
                        {
                            head.set_dTAdv(null);
                        }

                        if (iiDtDueDurationDate.getText() != null && !iiDtDueDurationDate.getText().isEmpty())
                        {
                            head.set_dTDueDuration(IFC.DATE_MASK_UI.parse(iiDtDueDurationDate.getText()));
                        }
                        else
                        {
                            head.set_dTDueDuration(null);
                        }
                        head.set_status(IFC.DOCUMENT_STATUS.ACTIVE); //New status
                        head.set_dt2_idd(docInfo.get_dt2Idd());
                        // A new head takes its five discounts from the chosen customer at insert
                        // time.
                        head.set_discount(head.get_customer().get_discount());
                        head.set_discount2(head.get_customer().get_discount2());
                        head.set_discount3(head.get_customer().get_discount3());
                        head.set_discount4(head.get_customer().get_discount4());
                        head.set_discount5(head.get_customer().get_discount5());
                        // The system password and e-mail come from the customer only when the head
                        // has none yet.
                        if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null)
                        {
                            head.set_systemPassword(head.get_customer().get_systemPassword());
                        }
                        if (head.get_email() == null && head.get_customer().get_email() != null)
                        {
                            head.set_email(head.get_customer().get_email());
                        }

                        // On success the flag flips, so pressing continue again updates the same
                        // document instead of inserting a second one.
                        success = db.insertNewHead(docInfo, head);
                        if (success)
                        {
                            isInsert = false;
                        }
                    }
                    catch (ParseException e)
                    {
                        error = (getString(R.string.order_doc_add_info_error_wrong_date_entry));
                        success = false;
                    }

                }
                else
                {
                    //doc update mode
                    try
                    {
                        // The head is written only when something differs. Each date is compared
                        // after its field text is parsed and reformatted with `DATE_MASK_UI`, so
                        // differently padded text for the same day counts as equal. Delivery,
                        // payment and cost unit are compared with the snapshots taken at load.
                        if (head.get_notes() != null && !head.get_notes().equals(String.valueOf(iiNote.getText())) ||
                                head.get_internalNote() != null && !head.get_internalNote().equals(String.valueOf(iiInternalNote.getText())) ||
                                head.get_headLink() != null && !head.get_headLink().equals(String.valueOf(iiPurchaseOrder.getText())) ||
                                !(head.get_dTAdd1() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdd1())).equals(
                                        iiExpectedDate.getText() != null && !iiExpectedDate.getText().isEmpty()
                                                ? IFC.DATE_MASK_UI.format(
                                                IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()))
                                                : "")
                                || !(head.get_dTAdv() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTAdv())).equals(
                                iiDtPurchaseOrderDate.getText() != null && !iiDtPurchaseOrderDate.getText().isEmpty()
                                        ? IFC.DATE_MASK_UI.format(
                                        IFC.DATE_MASK_UI.parse(iiDtPurchaseOrderDate.getText()))
                                        : "")
                                || !(head.get_dTDueDuration() == null ? "" : IFC.DATE_MASK_UI.format(head.get_dTDueDuration())).equals(
                                iiDtDueDurationDate.getText() != null && !iiDtDueDurationDate.getText().isEmpty()
                                        ? IFC.DATE_MASK_UI.format(
                                        IFC.DATE_MASK_UI.parse(iiDtDueDurationDate.getText())) : "")
                                ||
                                !CommonFunctions.equals(_deliveryMethod, head.get_deliveryName()) ||
                                !CommonFunctions.equals(Integer.valueOf(_paymentMethod), head.get_paymentMethod()) || !CommonFunctions.equals(_costUnitCode, head.get_costUnit()))
                        {
                            // Get data from user inputs.
                            head.set_notes(iiNote.getText() != null ? iiNote.getText() : "");
                            head.set_internalNote(iiInternalNote.getText() != null && !iiInternalNote.getText().trim().equals("")
                                    ? iiInternalNote.getText()
                                    : null);
                            head.set_headLink(iiPurchaseOrder.getText() != null && !iiPurchaseOrder.getText().trim().equals("")
                                    ? iiPurchaseOrder.getText()
                                    : null);
                            // In update mode empty date texts become null and the others are
                            // parsed. A parse failure here also lands in the catch below.
                            head.set_dTAdd1(iiExpectedDate.getText().isEmpty()
                                    ? null
                                    : IFC.DATE_MASK_UI.parse(iiExpectedDate.getText()));
                            head.set_dTAdv(iiDtPurchaseOrderDate.getText().isEmpty()
                                    ? null
                                    : IFC.DATE_MASK_UI.parse(iiDtPurchaseOrderDate.getText()));
                            head.set_dTDueDuration(!iiDtDueDurationDate.getText().isEmpty()
                                    ? IFC.DATE_MASK_UI.parse(iiDtDueDurationDate.getText())
                                    : null);
                            if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null)
                            {
                                head.set_systemPassword(head.get_customer().get_systemPassword());
                            }
                            if (head.get_email() == null && head.get_customer().get_email() != null)
                            {
                                head.set_email(head.get_customer().get_email());
                            }

                            // Persistency operation
                            int rowsUpdated = db.updateHead(head);
                            // Success needs at least one updated row. When nothing changed, the
                            // branch below counts as success without touching the database.
                            if (rowsUpdated > 0)
                            {
                                success = true;
                            }
                        }
                        else
                        {
                            success = true;
                        }
                    }
                    catch (ParseException e)
                    {
                        error = (getString(R.string.order_doc_add_info_error_wrong_date_entry));
                        success = false;
                    }
                }



                // A history head picked in customer details supplies products. They are copied
                // only while this head still has no positions, so pressing continue again does not
                // add duplicates. This step runs before the success check.
                if (customerHistoryHead != null && !customerHistoryHead.equals(""))
                {
                    List<Product> products = db.getPositionHistory(customerHistoryHead);

                    if (products != null && products.size() > 0 &&
                            db.getPositionsCountForHead(head) == 0)
                    {
                        for (Product product : products)
                        {
                            CommonFunctions.addPositionsFromCustomerHistory(head, docInfo, product, db, getActivity());
                        }
                    }
                }


                // On success the system password is taken from the customer if the head lacks one
                // and the customer has one. Otherwise, even when the head already has a password,
                // it is replaced by the value the database returns for the head key.
                if (success)
                {
                    CommonFunctions.ClearNewProductCardViewPreferences(getContext());
                    if (head.get_systemPassword() == null && head.get_customer().get_systemPassword() != null)
                    {
                        head.set_systemPassword(head.get_customer().get_systemPassword());
                    }
                    else
                    {
                        head.set_systemPassword(BigDecimal.valueOf(db.getSystemPassword(head.get_head())));
                    }
                    // Default and mandatory assortments are attached to the customer before the
                    // head is serialized into the intent, so the position list receives them.
                    head.get_customer().set_defaultAssortment(db.getDefaultAssortmentForCustomer(
                            head.get_customer().get_code(), head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));
                    head.get_customer().set_mandatoryAssortment(db.getMandatoryAssortmentForCustomer(
                            head.get_customer().get_code(), head.get_customer().get_firm(), head.get_customer().get_type(), docInfo));
                    Intent orderDocPositionList = new Intent(getActivity(), OrderDocPositionList.class);
                    orderDocPositionList.putExtra("DOCINFO", docInfo);
                    orderDocPositionList.putExtra("HEAD", head);
                    // Started for result, so the updated `DocInfo` and `Head` come back in
                    // `onActivityResult` under `ORDER_DOC_POSITION_LIST`.
                    startActivityForResult(orderDocPositionList, IFC.ACTIVITY_RESULT.ORDER_DOC_POSITION_LIST);
                }
                else
                {
                    // `error` holds the wrong-date text only after a parse failure. A failed
                    // insert or an update with no rows shows just the general message.
                    Toast.makeText(getActivity(), getString(R.string.order_doc_add_info_general_error) + error, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getActivity(), obligatoryValuesMessage, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Function checks if all obligatory values were defined before next activity can be launched
         *
         * @return Returns String description if Obligatory values were not defined properly
         * If every obligatory value was defined properly function returns null
         */
        private String areAllObligatoryValuesFilled()
        {

            // Checks run in a fixed order and the first failing one returns its message. A source
            // warehouse is always required. The others depend on their settings, and
            // `PURCHASE_ORDER_OBLIGATORY` governs both the purchase order text and its date.
            if (head.get_sourceWarehouseCode() == null || head.get_sourceWarehouseCode().isEmpty())
            {
                return getString(R.string.order_doc_add_info_source_warehouse_is_requiered_message);
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.IS_ORDER_FOR_WAREHOUSE_TRANSFER, docInfo).getIValue() == 1) //Show destination warehouse on document
            {
                if (head.get_destinationWarehouseCode() == null || head.get_destinationWarehouseCode().isEmpty())
                {
                    return getString(R.string.order_doc_add_info_destination_warehouse_is_requiered);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DELIVERY_METHOD_OBLIGATORY, docInfo).getIValue() == 1)
            { //Delivery method obligatory

                // The delivery and payment methods count as missing when their spinner has no
                // selected item text.
                if (spnDeliveryMethod.getSelectedItemText() == null)
                {
                    return getString(R.string.order_doc_add_info_delivery_method_obligatory);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PAYMENT_METHOD_OBLIGATORY, docInfo).getIValue() == 1)
            { //Payment method obligatory

                if (spnPaymentMethod.getSelectedItemText() == null)
                {
                    return getString(R.string.order_doc_add_info_payment_method_obligatory);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.INTERNAL_NOTE_OBLIGATORY, docInfo).getIValue() == 1)
            { //Internal note obligatory
                if (iiInternalNote.getText().trim().equals(""))
                {
                    return getString(R.string.order_doc_add_info_internal_note_obligatory);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PURCHASE_ORDER_OBLIGATORY, docInfo).getIValue() == 1)
            { //Purchase order obligatory
                if (iiPurchaseOrder.getText().trim().equals(""))
                {
                    return getString(R.string.order_doc_add_info_purchase_order_text_obligatory);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DUE_DURATION_OBLIGATORY, docInfo).getIValue() == 1)
            { //Due duration date obligatory
                if (iiDtDueDurationDate.getText() == null || (iiDtDueDurationDate.getText() != null && iiDtDueDurationDate.getText().trim().equals("")))
                {
                    return getString(R.string.order_doc_add_info_due_duration_text_obligatory);
                }
            }
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.PURCHASE_ORDER_OBLIGATORY, docInfo).getIValue() == 1)
            { //Purchase order date obligatory
                if (iiDtPurchaseOrderDate.getText() == null || (iiDtPurchaseOrderDate.getText() != null && iiDtPurchaseOrderDate.getText().trim().equals("")))
                {
                    return getString(R.string.order_doc_add_info_purchase_order_date_obligatory);
                }
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.COST_UNIT_OBLIGATORY, docInfo).getIValue() == 1)
            {
                // Cost unit and department are checked on the head rather than on the views,
                // because they are set there by the search results.
                if (head.get_costUnit() == null)
                {
                    return getString(R.string.doc_add_info_cost_unit_obligatory);
                }
            }

            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DEPARTMENT_OBLIGATORY, docInfo).getIValue() == 1)
            {
                if (head.get_customerDepartment() == null)
                {
                    return getString(R.string.add_info_department_obligatory);
                }
            }

            return null;
        }

        private void btnOdaiCustSearchOnClick()
        {
            // `db` is created on demand in case this is reached before `onViewCreated` has set it.
            if (db == null)
            {
                db = new DbComm(getActivity());
            }

            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUSTOMER);
        }


        private void btnOdaiDepartmentSearchOnClick()
        {
            if (db == null)
            {
                db = new DbComm(getActivity());
            }

            // The same customer search screen is reused, with `SHOW_ONLY_DEPARTMENTS` set so that
            // it returns a department.
            Intent intent = new Intent(getActivity(), SearchCustomer.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("SHOW_ONLY_DEPARTMENTS", true);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DEPARTMENT);
        }

        private void btnCostUnitSearchOnClick()
        {
            // The head is sent along with `DocInfo`, so the cost unit search gets both.
            Intent intent = new Intent(getActivity(), SearchCostUnit.class);
            intent.putExtra("DOCINFO", docInfo);
            intent.putExtra("HEAD", head);
            startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_COST_UNIT);
        }

        private void ibOdaiSourceStockSearchOnClick()
        {
            if (db == null)
            {
                db = new DbComm(getActivity());
            }

            // The source warehouse can be changed only while the document has no positions.
            // Otherwise a warning toast is shown and no search opens.
            if (db.isDocumentEmpty(head, getActivity()))
            {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_SOURCE);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE);
            }
            else
            {
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), getString(R.string.order_doc_add_info_change_source_warehouse_warning),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        private void ibOdaiDestinationStockSearchOnClick()
        {
            if (db == null)
            {
                db = new DbComm(getActivity());
            }

            // The destination warehouse follows the same rule: changeable only while the document
            // is empty.
            if (db.isDocumentEmpty(head, getActivity()))
            {
                Intent intent = new Intent(getActivity(), SearchWarehouse.class);
                intent.putExtra("DOCINFO", docInfo);
                intent.putExtra("WAREHOUSE_TYPE", IFC.WAREHOUSE_TYPE.DEFAULT_DESTINATION);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE);
            }
            else
            {
                if (getActivity() != null)
                {
                    Toast.makeText(getActivity(), getString(R.string.doc_add_info_change_destination_warehouse_warning),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Applies the results of the screens launched above. Most results are written into the
         * head and saved immediately. A changed customer can also trigger repricing of existing
         * positions.
         */
        @Override
        public void onActivityResult(int _requestCode, int _resultCode, Intent _intent)
        {
            if (_requestCode == IFC.ACTIVITY_RESULT.GET_CUSTOMER)
            {    //when customer changes
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    Customer customer = (Customer) _intent.getExtras().getSerializable("CUSTOMER");
                    String systemPasswordReason = (String) _intent.getExtras().getSerializable("SYSTEM_PASSWORD_REASON");
                    if (customer != null)
                    {
                        // `switchCustomer` is true when the chosen customer has the same code as
                        // the one already shown. The repricing question below is asked only when
                        // it is false.
                        boolean switchCustomer = iiCustomer.getCode().equals(customer.get_code());
                        //switchCustomer is if we have a document with the same customer
                        iiCustomer.setCode(customer.get_code());
                        iiCustomer.setText(String.format("%s\n%s",
                                customer.get_name_full().trim(),
                                CommonFunctions.getReadableAddress(customer).trim()));
                        head.set_customer(customer);
                        head.set_discount(customer.get_discount());
                        head.set_discount2(customer.get_discount2());
                        head.set_discount3(customer.get_discount3());
                        head.set_discount4(customer.get_discount4());
                        head.set_discount5(customer.get_discount5());
                        if(systemPasswordReason != null){
                            head.set_systemPasswordReason(systemPasswordReason);
                        }


                        tvDiscount1.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                                String.valueOf(customer.get_discount() == null ? BigDecimal.ZERO : customer.get_discount())));
                        tvDiscount2.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                                String.valueOf(customer.get_discount2() == null ? BigDecimal.ZERO : customer.get_discount2())));
                        tvDiscount3.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                                String.valueOf(customer.get_discount3() == null ? BigDecimal.ZERO : customer.get_discount3())));
                        tvDiscount4.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                                String.valueOf(customer.get_discount4() == null ? BigDecimal.ZERO : customer.get_discount4())));
                        tvDiscount5.setText(MessageFormat.format(activity.getString(R.string.document_position_discount_percent),
                                String.valueOf(customer.get_discount5() == null ? BigDecimal.ZERO : customer.get_discount5())));

                        // A blocked customer sets the credit policy status to 1, any other
                        // customer to 0.
                        head.set_creditPolicyStatus(customer.is_blocked() ? 1 : 0);


                        // The due duration date becomes today plus the customer's due duration in
                        // days. Example: a duration of 30 gives the date 30 days from today,
                        // written as "dd.MM.yyyy".
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.add(Calendar.DATE, customer.get_dueDuration());
                        iiDtDueDurationDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(c.getTime()));
                        fillDefaultDeliveryCode(customer);
                        fillDefaultPaymentCode(customer);

                        // update Head in SQlite
                        db.updateHead(head);

                        // The head is saved before this point. If the document already has
                        // positions and the customer really changed, the user can choose to
                        // reprice them.
                        if (!db.isDocumentEmpty(head, getActivity()) && !switchCustomer && getActivity() != null)
                        {
                            //prvo iz baze izbere products ki pripadajo glavi. Nato dobi produkt.

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.customer_change_price_conditions_title)
                                    .setMessage(R.string.customer_change_price_conditions)
                                    .setNegativeButton(R.string.no, null)
                                    .setPositiveButton(R.string.yes,
                                            (dialog, which) ->
                                            {
                                                // Each position's product gets a new price list for
                                                // the current head. For the `MALOPRODAJA` document
                                                // type the price is overridden with the product's
                                                // `price1` before the position is updated.
                                                List<Product> products = db.getProductsFromPosition(head.get_head());
                                                for (Product product : products)
                                                {
                                                    PriceListTransfer priceList = CommonFunctions.getPriceList(head, docInfo, product, null, getContext());
                                                    if (docInfo.get_docType() == IFC.TYPES.DOC_TYPES.MALOPRODAJA)
                                                    {
                                                        priceList.set_price(product.get_price1());
                                                    }
                                                    db.updatePosition(head, product, priceList);
                                                }
                                            }).show();

                        }
                    }
                }
            }
            else if (_requestCode == IFC.ACTIVITY_RESULT.GET_COST_UNIT)
            {
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    // A returned cost unit goes through `changeCostUnit`, which shows it and saves
                    // the head.
                    CostUnit costUnit = (CostUnit) _intent.getExtras().getSerializable("COST_UNIT");
                    if (costUnit != null)
                    {
                        changeCostUnit(costUnit);
                    }
                }
            }
            else if(_requestCode == IFC.ACTIVITY_RESULT.GET_DEPARTMENT){
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    // The department comes back as a `Customer` object, is shown by its full name,
                    // stored on the head and saved.
                    Customer customer = (Customer) _intent.getExtras().getSerializable("CUSTOMER");
                    if (customer != null)
                    {
                        iiDepartment.setText(customer.get_name_full());
                        head.set_customerDepartment(customer);
                        db.updateHead(head);
                    }
                }
            }
            else if (_requestCode == IFC.ACTIVITY_RESULT.ORDER_DOC_POSITION_LIST)
            {
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    // The position list hands back its `DocInfo` and `Head`, which replace the
                    // fragment's copies and refresh the controls.
                    docInfo = (DocInfo) _intent.getExtras().getSerializable("DOCINFO");
                    head = (Head) _intent.getExtras().getSerializable("HEAD");
                    fillControlsWithHeadValues(head, docInfo);
                }
            }
            else if (_requestCode == IFC.ACTIVITY_RESULT.GET_SOURCE_WAREHOUSE)
            {
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    // The new source warehouse also becomes the warehouse for stock views, so the
                    // position list shows stock for it.
                    Warehouse stock = (Warehouse) _intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null)
                    {
                        iiSourceWarehouse.setText(stock.get_nameFull());
                        head.set_sourceWarehouseCode(stock.get_code());
                        head.set_sourceWarehouseType(stock.get_type());
                        head.set_sourceWarehouseName(stock.get_nameFull());
                        db.updateHead(head);
                        docInfo.set_warehouseForViewStock(stock);
                    }
                }
            }
            else if (_requestCode == IFC.ACTIVITY_RESULT.GET_DESTINATION_WAREHOUSE)
            {
                if (_resultCode == RESULT_OK && _intent.getExtras() != null)
                {
                    Warehouse stock = (Warehouse) _intent.getExtras().getSerializable("WAREHOUSE");
                    if (stock != null)
                    {
                        iiDestinationWarehouse.setText(stock.get_nameFull());
                        head.set_destinationWarehouseCode(stock.get_code());
                        head.set_destinationWarehouseType(stock.get_type());
                        head.set_destinationWarehouseName(stock.get_nameFull());
                        db.updateHead(head);
                    }
                }
            }
            else if (_requestCode == IFC.ACTIVITY_RESULT.GET_CUTOMER_HISTORY_DATA){
                if (_resultCode == RESULT_OK && _intent.getExtras() != null) {
                   // The returned history head is kept as text in the static field and shown in
                   // its row. `saveHeadData` uses it on the next continue.
                   if(_intent.getExtras().getSerializable("CUSTOMER_HEAD_HISTORY") != null) {
                       customerHistoryHead = _intent.getExtras().getSerializable("CUSTOMER_HEAD_HISTORY").toString();
                       if(customerHistoryHead != null){

                           iiCustomerHistory.setVisibility(View.VISIBLE);
                           iiCustomerHistory.setText(customerHistoryHead);
                       }
                   }
                }
            }
        }


        /**
         * Applied only when the delivery method is displayed. The customer's default code is
         * selected if it is in the list; otherwise the selection and head values are cleared.
         * Example: three methods and no match leave `i` at 3, which triggers the clear. A match at
         * index 1 breaks with `i` at 1.
         */
        public void fillDefaultDeliveryCode(Customer customer)
        {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_DELIVERY_METHOD, docInfo).getIValue() == 1)
            {
                if (customer.get_defaultDeliveryCode() != null && deliveryMethods != null)
                {
                    int i = 0;
                    for (DeliveryMethod dm : deliveryMethods)
                    {
                        if (dm.get_code() != null && dm.get_code().equals(customer.get_defaultDeliveryCode()))
                        {
                            spnDeliveryMethod.setSelection(i);
                            head.set_deliveryName(dm.get_code());
                            head.set_deliveryFullName(dm.get_deliveryName());
                            break;
                        }
                        i++;
                    }

                    if (i >= deliveryMethods.size())
                    {
                        spnDeliveryMethod.clearSelection();
                        head.set_deliveryName(null);
                        head.set_deliveryFullName(null);
                    }

                }
                else
                {
                    spnDeliveryMethod.clearSelection();
                    head.set_deliveryName(null);
                    head.set_deliveryFullName(null);
                }
            }
        }

        /**
         * The customer's default payment method is held as a string, so each id is compared via
         * `String.valueOf`. Example: id 4 matches "4". No match, or no default, clears the
         * selection and the head's payment values.
         */
        public void fillDefaultPaymentCode(Customer customer)
        {
            if (db.getDocSetting(IFC.TYPES.DOCSETTINGS.DISPLAY_PAYMENT_METHOD, docInfo).getIValue() == 1)
            {
                if (customer.get_defaultPaymentMethod() != null && paymentMethods != null)
                {
                    int i = 0;

                    for (PaymentMethod pm : paymentMethods)
                    {
                        if ((String.valueOf(pm.get_methodIdx())).equals(customer.get_defaultPaymentMethod()))
                        {
                            spnPaymentMethod.setSelection(i);
                            head.set_paymentMethod(pm.get_methodIdx());
                            head.set_paymentMethodName(pm.get_methodName());
                            break;
                        }
                        i++;
                    }

                    if (i >= paymentMethods.size())
                    {
                        spnPaymentMethod.clearSelection();
                        head.set_paymentMethod(null);
                        head.set_paymentMethodName(null);
                    }
                }
                else
                {
                    spnPaymentMethod.clearSelection();
                    head.set_paymentMethod(null);
                    head.set_paymentMethodName(null);
                }
            }
        }

        /**
         * Sets the head to ACTIVE and keeps that only if exactly one row was updated. The activity
         * then rebuilds this fragment's views, so the locks applied in `onResume` are gone.
         * Otherwise the earlier status is restored in memory.
         */
        public void reopenDocument()
        {
            int previousStatus = head.get_status();
            head.set_status(IFC.DOCUMENT_STATUS.ACTIVE);
            if (db.updateHead(head) == 1)
            {
                if (getActivity() != null)
                {
                    ((OrderDocAddInfo) getActivity()).recreateFragment(this);
                }
            }
            else
            {
                head.set_status(previousStatus);
            }
        }

        /**
         * Opens the document info screen.
         */
        public void showDocumentInfo()
        {

            // Builds the info lines with `CommonFunctions.showDocumentInfo` from `docInfo` and the
            // head, and passes them as the "DETAILS" string list.
            Intent intent = new Intent(getActivity(), ViewDocumentInfo.class);

            if (db == null)
            {
                db = new DbComm(getActivity());
            }

            ArrayList<String> infoData = CommonFunctions.showDocumentInfo(docInfo, getActivity(), db, head, null);
            intent.putStringArrayListExtra("DETAILS", infoData);
            startActivity(intent);

        }
        public void showCustomerDetails(){

            // Opens customer details for result under `GET_CUTOMER_HISTORY_DATA`, whose reply can
            // set `customerHistoryHead`. With no customer on the head, only a toast is shown.
            if(head.get_customer()!= null){
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                intent.putExtra("CUSTOMER", head.get_customer());
                intent.putExtra("DOCINFO", docInfo);
                startActivityForResult(intent, IFC.ACTIVITY_RESULT.GET_CUTOMER_HISTORY_DATA);
            }else{
                Toast.makeText(getActivity(), getString(R.string.document_add_info_customer_info_no_customer_selected), Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * BroadCast Receiver class
     */
    public class ResponseReceiver extends BroadcastReceiver
    {
        /**
         * The action name is exposed as a constant so that intents and filters can refer to this
         * field instead of repeating the literal.
         */
        public static final String ACTION_RESP =
                "si.GARLENO.MOBOS.intent.action.MESSAGE_PROCESSED";


        /**
         * Receiving a broadcast only writes an error-level log entry. No field of the activity or
         * the fragment changes.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("GPS_OUTSIDE:", "NOT IMPLEMENTED");
        }
    }
}
